/*
 * Holds a file's name and URL as two public string fields.
 */
package com.quaviren.cesyd.model.bean;

public class FileBean {
    public String FileName;
    public String FileUrl;
}
