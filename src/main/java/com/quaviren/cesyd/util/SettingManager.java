/*
 * Persists settings, login state, account data, tokens and request/response keys in one private
 * SharedPreferences file named "setting" through a lazily created singleton. Every write goes
 * through a single shared editor and calls commit, so the value is stored synchronously before the
 * method returns. Getters fall back to "", false or 0 when a key is absent. The key getters also
 * cache their value in static fields of AppConstants and read preferences only while that field is
 * empty.
 */
package com.quaviren.cesyd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.model.AppConstants;

public class SettingManager {

    // 指定共享参数文件
    private static final String SHARE_PREFERENCE_NAME = "setting";
    /**
     * Both are created once in the constructor and shared by all methods; the same editor instance
     * serves every write.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context appContext;

    /**
     * Created on the first getInstance call; that method is synchronized, so only one instance is
     * built across threads.
     */
    private static SettingManager instance = null;

    // 获取唯一实例化
    public synchronized static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value).commit();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Reads the application from YdApplication, so the first getInstance call must happen after
     * the application object is available.
     */
    private SettingManager() {
        this.appContext = YdApplication.getApplication();
        sharedPreferences = this.appContext.getSharedPreferences(SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public boolean containsKey(String key){
        return sharedPreferences.contains(key);
    }

    public void setIdentify(boolean bools) {
        editor.putBoolean("isShowIdentify", bools).commit();
    }

    public boolean isShowIdentify() {
        return sharedPreferences.getBoolean("isShowIdentify", false);
    }

    /**
     * Logging out also resets the account type to 0; setLoginAccountType(0) does not call back
     * here, so the two setters never recurse.
     */
    public void setLoginState(boolean isLogin) {
        if(!isLogin) setLoginAccountType(0);
        editor.putBoolean("LOGIN_STATE", isLogin).commit();
    }

    public boolean isLogin() {
        return sharedPreferences.getBoolean("LOGIN_STATE", false);
    }

    public void setLoginAccountType(int loginAccountType) {
        // Any non-zero type marks the user as logged in first, and setLoginState(true) does not
        // call back, e.g. setLoginAccountType(2) writes LOGIN_STATE true and then LOGIN_TYTP 2.
        if(loginAccountType != 0) setLoginState(true);
        editor.putInt("LOGIN_TYTP", loginAccountType).commit();
    }

    public int getLoginAccountType() {
        return sharedPreferences.getInt("LOGIN_TYTP", 0);
    }

    public void setCurrentLoginTime(long time) {
        editor.putLong("CURRNT_ACCOUNT_TIME", time).commit();
    }

    public void putLong(String key, long v) {
        editor.putLong(key,v).commit();
    }

    public long getLong(String key){
        return sharedPreferences.getLong(key,0);
    }

    public long getCurrentLoginTime() {
        return sharedPreferences.getLong("CURRNT_ACCOUNT_TIME", 0);
    }

    public void setCurrentAccount(String account) {
        editor.putString("CURRENT_ACCOUNT", account).commit();
    }

    public String getCurrentAccount() {
        return sharedPreferences.getString("CURRENT_ACCOUNT", "");
    }

    public boolean isRemenberPsd() {
        return sharedPreferences.getBoolean("REMENBER_PASSWORD", false);
    }

    public void setRemenberPsd(boolean isRemenberPsd) {
        editor.putBoolean("REMENBER_PASSWORD", isRemenberPsd).commit();
    }

    public void setCurrentpassword(String account, String passwd) {
        // The account string itself is the key, so each account keeps its own entry alongside the
        // fixed keys in the same file.
        editor.putString(account, passwd).commit();
    }

    public String getCurrentpassword(String account) {
        return sharedPreferences.getString(account, "");
    }

    public void setGuideShowStatus(String page) {
        // Stores true under the page name; read it back with getBoolean(page), which is false
        // until this runs.
        editor.putBoolean(page, true).commit();
    }

    public String getImel() {
        return sharedPreferences.getString("DEVICE_ID", "");
    }

    public void setImel(String value) {
        editor.putString("DEVICE_ID", value).commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public String getRequestDigestKey() {
        // Loads from preferences only while the cached AppConstants field is empty;
        // setRequestDigestKey writes preferences only, so this getter keeps returning a non-empty
        // cached value until that field is changed elsewhere.
        if (TextUtils.isEmpty(AppConstants.RequestDigestKey)) {
            AppConstants.RequestDigestKey = getString(AppConstants.RequestDigestKey_);
        }
        return AppConstants.RequestDigestKey;
    }

    public void setRequestDigestKey(String RequestDigestKey) {
        putString(AppConstants.RequestDigestKey_, RequestDigestKey);
    }

    public void setRequestEncryptKey(String RequestEncryptKey) {
        putString(AppConstants.RequestEncryptKey_, RequestEncryptKey);
    }

    public void setResponseDigestKey(String ResponseDigestKey) {
        putString(AppConstants.ResponseDigestKey_, ResponseDigestKey);
    }

    public void setResponseEncryptKey(String ResponseEncryptKey) {
        putString(AppConstants.ResponseEncryptKey_, ResponseEncryptKey);
    }

    public String getRequestEncryptKey() {
        // Same lazy caching as getRequestDigestKey; the two response-key getters below follow it
        // too.
        if (TextUtils.isEmpty(AppConstants.RequestEncryptKey)) {
            AppConstants.RequestEncryptKey = getString(AppConstants.RequestEncryptKey_);
        }
        return AppConstants.RequestEncryptKey;
    }

    public String getResponseDigestKey() {
        if (TextUtils.isEmpty(AppConstants.ResponseDigestKey)) {
            AppConstants.ResponseDigestKey = getString(AppConstants.ResponseDigestKey_);
        }

        return AppConstants.ResponseDigestKey;
    }

    public String getResponseEncryptKey() {
        if (TextUtils.isEmpty(AppConstants.ResponseEncryptKey)) {
            AppConstants.ResponseEncryptKey = getString(AppConstants.ResponseEncryptKey_);
        }
        return AppConstants.ResponseEncryptKey;
    }

    public void setActive(boolean isActive) {
        putBoolean(AppConstants.Active_, isActive);
    }

    public boolean getActive() {
        return getBoolean(AppConstants.Active_);
    }

    public void setAccessToken(String AccessToken) {
        // A null token is ignored so the stored token survives; setOneTimeToken has no such check.
        if (AccessToken != null) {
            putString(AppConstants.AccessToken_, AccessToken);
        }
    }

    public String getAccessToken() {
        return getString(AppConstants.AccessToken_);
    }

    public void setOneTimeToken(String oneTimeToken) {
        putString(AppConstants.OneTimeToken_, oneTimeToken);
    }

    public String getOneTimeToken() {
        return getString(AppConstants.OneTimeToken_);
    }

    public void setRefreshToken(String RefreshToken) {
        if (RefreshToken != null) {
            putString(AppConstants.RefreshToken_, RefreshToken);
        }
    }

    public String getRefreshToken() {
        return getString(AppConstants.RefreshToken_);
    }

    public void setRejectTime(long time) {
        putLong("RejectTime", time);
    }

    public Long getRejectTime() {
        // An unset value reads as 0 from getLong and is boxed into a Long that is never null.
        return getLong("RejectTime");
    }

    public void setAgree(boolean isAgree) {
        editor.putBoolean("_IS_AGREE_", isAgree).commit();
    }

    public boolean isAgree() {
        return sharedPreferences.getBoolean("_IS_AGREE_", false);
    }

}
