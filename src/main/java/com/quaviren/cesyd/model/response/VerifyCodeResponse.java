/*
 * Gson model for a verification code response: a timestamp, a verification serial number and a
 * boxed ShouldRegister flag that is null when absent.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *     验证码返回
 * </P>
 */
public class VerifyCodeResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("VerificationSerialNumber")
    public String verificationSerialNumber;
    @SerializedName("ShouldRegister")
    public Boolean shouldRegister;
}
