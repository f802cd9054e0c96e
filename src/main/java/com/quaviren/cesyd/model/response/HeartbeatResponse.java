/*
 * Gson model for the heartbeat response, which nests a token refresh result and an untyped
 * new-version check. The nested refresh DTO extends BaseResponse, so it carries its own code and
 * message apart from the outer ones.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *     心跳返回，包含刷新令牌和新版本检查结果
 * </P>
 */
public class HeartbeatResponse extends BaseResponse{

    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("RefreshTokenResponse")
    public RefreshTokenResponseDTO refreshTokenResponse;
    /**
     * Object type: Gson leaves it as generic maps or lists, or null when the key is absent.
     */
    @SerializedName("CheckAppNewVersionResponse")
    public Object checkAppNewVersionResponse;

    public static class RefreshTokenResponseDTO extends BaseResponse{
        @SerializedName("Timestamp")
        public String timestamp;
        @SerializedName("SessionToken")
        public UserTokenDTO userToken;

        public static class UserTokenDTO {

            @SerializedName("AccessToken")
            public String accessToken;
            @SerializedName("RefreshToken")
            public String refreshToken;
            @SerializedName("AccessTokenExpireTime")
            public String accessTokenExpireTime;
            @SerializedName("RefreshTokenExpireTime")
            public String refreshTokenExpireTime;
        }
    }
}
