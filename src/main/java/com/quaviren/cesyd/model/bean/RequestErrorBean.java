/*
 * Gson target that holds the integer Code of a request error.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

public class RequestErrorBean {
    @SerializedName("Code")
    public int Code;
}
