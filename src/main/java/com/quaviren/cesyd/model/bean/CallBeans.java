/*
 * Carries one phone number string in TelNo.
 */
package com.quaviren.cesyd.model.bean;

public class CallBeans {
    public String TelNo;
}
