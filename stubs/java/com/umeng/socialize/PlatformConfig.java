// Stand-in for the Umeng share SDK's PlatformConfig: keeps each platform's app id, secret and file
// provider authority, which ShareAction reads when it hands content to that platform's app.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public final class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, String> SECRETS = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, String> FILE_PROVIDERS = new EnumMap<>(SHARE_MEDIA.class);
    private static String sinaRedirectUrl;

    private PlatformConfig() {
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        put(APP_IDS, appId, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        put(SECRETS, appSecret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static synchronized void setWXFileProvider(String authority) {
        put(FILE_PROVIDERS, authority, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        put(APP_IDS, appId, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        put(SECRETS, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    public static synchronized void setQQFileProvider(String authority) {
        put(FILE_PROVIDERS, authority, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        put(APP_IDS, appKey, SHARE_MEDIA.SINA);
        put(SECRETS, appSecret, SHARE_MEDIA.SINA);
        sinaRedirectUrl = redirectUrl;
    }

    /** The configured app id (app key for Weibo) of a platform, or null. */
    static synchronized String appId(SHARE_MEDIA platform) {
        return APP_IDS.get(platform);
    }

    /** The configured FileProvider authority of a platform, or null. */
    static synchronized String fileProvider(SHARE_MEDIA platform) {
        return FILE_PROVIDERS.get(platform);
    }

    private static void put(Map<SHARE_MEDIA, String> map, String value, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA p : platforms) {
            map.put(p, value);
        }
    }
}
