/*
 * Interprets server response codes and keeps the stored session in step with them. isSuccess
 * returns true only for code 0; other codes return false, and some of them trigger an asynchronous
 * token refresh or clear the stored tokens and login state. isRefreshSuccess does the same for
 * refresh-token response codes.
 */
package com.quaviren.cesyd.util;

import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.RefreshTokenResponse;

public class HttpResponseUtils {
    public static boolean isSuccess(BaseResponse response) {
        if (response.code == 0) {
            return true;
        } else if(response.code == 9612){ // token过期 刷新token
            // The refresh runs only while logged in and completes in the background, so this call
            // still returns false; the caller's request is not retried here.
            if(SettingManager.getInstance().isLogin()){
                HttpLoader.getInstance().refreshClientToken("/Client/RefreshToken",
                        SettingManager.getInstance().getAccessToken(),
                        SettingManager.getInstance().getRefreshToken(),
                        new HttpListener<RefreshTokenResponse>() {
                            @Override
                            public void onSuccess(RefreshTokenResponse refreshTokenResponse) {
                                // New tokens are stored only when the refresh response has code 0
                                // and carries a sessionToken; a failed refresh stores nothing.
                                if(isSuccess(refreshTokenResponse) & isRefreshSuccess(refreshTokenResponse.code) && refreshTokenResponse.sessionToken != null){
                                    SettingManager.getInstance().setAccessToken(refreshTokenResponse.sessionToken.accessToken);
                                    SettingManager.getInstance().setRefreshToken(refreshTokenResponse.sessionToken.refreshToken);
                                }
                            }

                            @Override
                            public void onError(String message) {

                            }
                        });
            }
        } else if(response.code == 9621){     //需要重新登录
            // Clears both tokens and marks the user logged out, as the 9622 to 9628 branch below
            // also does.
            SettingManager.getInstance().setAccessToken("");
            SettingManager.getInstance().setRefreshToken("");
            SettingManager.getInstance().setLoginState(false);
        } else if(response.code == 9622 ||
                response.code == 9623 ||
                response.code == 9624 ||
                response.code == 9625 ||
                response.code == 9626 ||
                response.code == 9627 ||
                response.code == 9628) {
            SettingManager.getInstance().setAccessToken("");
            SettingManager.getInstance().setRefreshToken("");
            SettingManager.getInstance().setLoginState(false);
        }

        return false;
    }

    public static boolean isRefreshSuccess(int code) {
        if (code == 0) {
            return true;
        } else if (code == 9712 || code == 9721 ||   //需要重新登录
                code == 9731) {
            // These refresh codes end the session the same way isSuccess does for 9621.
            SettingManager.getInstance().setAccessToken("");
            SettingManager.getInstance().setRefreshToken("");
            SettingManager.getInstance().setLoginState(false);
        }


        return false;
    }
}
