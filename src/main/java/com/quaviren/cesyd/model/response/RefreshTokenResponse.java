/*
 * Gson model for a token refresh response: a timestamp and a SessionToken block with access and
 * refresh tokens, their expiry strings and a primitive user type that reads 0 when absent.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenResponse extends BaseResponse {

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
        public int userType;
    }
}
