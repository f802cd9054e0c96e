/*
 * Gson model for the switch-login response: a timestamp and a session token block. The token block
 * matches RefreshTokenResponse's except that UserType is a boxed Integer, so an absent value is
 * null instead of 0.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *     切换登录的返回内容
 * </P>
 */
public class SwitchLoginResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("SessionToken")
    public SessionTokenDTO sessionToken;

    public static class SessionTokenDTO {
        @SerializedName("AccessToken")
        public String accessToken;
        @SerializedName("RefreshToken")
        public String refreshToken;
        @SerializedName("AccessTokenExpireTime")
        public String accessTokenExpireTime;
        @SerializedName("RefreshTokenExpireTime")
        public String refreshTokenExpireTime;
        @SerializedName("UserType")
        public Integer userType;
    }
}
