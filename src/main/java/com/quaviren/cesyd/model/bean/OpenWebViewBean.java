/*
 * Gson target carrying the Url to open in a new web view.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 打开新的webview
 */

public class OpenWebViewBean {
    @SerializedName("Url")
    public String Url;
}
