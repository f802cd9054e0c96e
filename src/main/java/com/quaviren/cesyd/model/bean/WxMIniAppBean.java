/*
 * Holds only the page path, with no app id or other launch data.
 */
package com.quaviren.cesyd.model.bean;

public class WxMIniAppBean {
    public String wxPageUrl; // 小程序页面路径
}
