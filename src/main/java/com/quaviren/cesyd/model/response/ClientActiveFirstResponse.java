/*
 * Gson model for a client activation response, holding an activation cookie, a timestamp and
 * several server-supplied strings mapped from underscore-prefixed JSON keys onto lowercase field
 * names.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *     激活返回 用于获取激活码
 * </P>
 */
public class ClientActiveFirstResponse extends BaseResponse{

    @SerializedName("ActivationCookie")
    public String activationCookie;
    @SerializedName("Timestamp")
    public String TimeStamp;
    @SerializedName("_SvrRandomString")
    public String svrrandomstring;
    @SerializedName("_AppRandomStringHash")
    public String apprandomstringhash;
    @SerializedName("_ResponseDigestKey")
    public String responsedigestkey;
    @SerializedName("_ResponseEncryptKey")
    public String responseencryptkey;
}
