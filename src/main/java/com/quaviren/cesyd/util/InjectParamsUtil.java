/*
 * Appends query parameters to a URL, using "?" when it has none yet and "&" otherwise. One
 * overload adds an auth value; the other adds the device Imei from SettingManager, the channel id
 * and fixed client version fields.
 */
package com.quaviren.cesyd.util;

import android.text.TextUtils;

import com.quaviren.cesyd.model.AppConstants;

/**
 * 注入参数工具类
 */
public class InjectParamsUtil {

    public static String injectIsParams(String url, String auth) {
        // An empty or null auth returns the URL unchanged; e.g. "a/b?x=1" with "k" gives
        // "a/b?x=1&auth=k".
        if (TextUtils.isEmpty(auth)) return url;
        if (!url.contains("?")) {
            url = url + "?auth=" + auth;
        } else {
            url = url + "&auth=" + auth;
        }
        return url;
    }

    public static String injectIsParams(String url) {
        if (url == null) return null;
        if (!url.contains("?")) {
            url = url + "?Imei=" + SettingManager.getInstance().getImel() + "&" +
                    "channelId=" + AppConstants.channelId + "&" + "userAgent=12&version=23122612&versionName=1.9.0";
        } else {
            url = url + "&Imei=" + SettingManager.getInstance().getImel() + "&" +
                    "channelId=" + AppConstants.channelId + "&" + "userAgent=12&version=23122612&versionName=1.9.0";
        }
        return url;
    }
}
