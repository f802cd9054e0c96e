/*
 * Gson target for a request to go to login, carrying an integer Type.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

// 请求跳转到登录页面
public class ToLoginBean {

    @SerializedName("Type")
    public int Type;
}
