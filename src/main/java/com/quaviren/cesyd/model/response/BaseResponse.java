/*
 * Status code and message shared by every response model below, all of which extend this class.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 返回体基类
 * </P>
 */
public class BaseResponse {

    @SerializedName("Code")
    public int code;
    @SerializedName("Message")
    public String message;
}
