/*
 * Gson model for the login response: a timestamp, a token block and a user info block. The token
 * block holds access and refresh tokens, their expiry times and a user type. Expiry times stay raw
 * strings, and no parsing happens in this class.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("UserToken")
    public UserTokenDTO userToken;
    @SerializedName("UserInfo")
    public UserInfoDTO userInfo;

    public static class UserTokenDTO {
        @SerializedName("AccessToken")
        public String accessToken;
        @SerializedName("RefreshToken")
        public String refreshToken;
        @SerializedName("AccessTokenExpireTime")
        public String accessTokenExpireTime;
        @SerializedName("RefreshTokenExpireTime")
        public String refreshTokenExpireTime;
        /**
         * Primitive int, so a missing UserType key reads as 0.
         */
        @SerializedName("UserType")
        public int userType;
    }

    public static class UserInfoDTO {
        @SerializedName("UserId")
        public Integer userId;
        @SerializedName("NickName")
        public String nickName;
        @SerializedName("Username")
        public String username;
        @SerializedName("_MobilePhone")
        public String mobilephone;
        @SerializedName("_Email")
        public String email;

    }
}
