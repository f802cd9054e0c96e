/*
 * The non-final fields are plain statics with no synchronization, so readers see whatever was last
 * assigned; a session key read before it is loaded is an empty string.
 */
package com.quaviren.cesyd.model;

/**
 * 应用常量：渠道、H5 路由、激活所用的 appId/appSecret，以及运行时加载的四个会话密钥和它们在
 * SharedPreferences 中的键名。
 */
public class AppConstants {
    /** 渠道号，随版本号一起上报（Request_Now_Version、UA、AppInfo） */
    public static String channelId = "10100";

    /** 激活第一步：appId 随请求发出，appSecret（前 24 字节为 3DES 密钥）加密会话密钥 */
    public static final String appId = "cesyd_android";
    public static final String appSecret = "Cq7vNe2RtW9yUb4KmZs6Lh3X";

    /** 会话密钥：激活后由服务端协商，SettingManager 负责持久化 */
    public static String RequestDigestKey = "";
    public static String RequestEncryptKey = "";
    public static String ResponseDigestKey = "";
    public static String ResponseEncryptKey = "";
    /**
     * Starts empty like the four session keys; no preference key for it is declared here.
     */
    public static String AppRandomString = "";

    /** SharedPreferences 键名 */
    public static final String RequestDigestKey_ = "RequestDigestKey_";
    public static final String RequestEncryptKey_ = "RequestEncryptKey_";
    public static final String ResponseDigestKey_ = "ResponseDigestKey_";
    public static final String ResponseEncryptKey_ = "ResponseEncryptKey_";
    public static final String Active_ = "Active_";
    public static final String AccessToken_ = "AccessToken_";
    public static final String OneTimeToken_ = "OneTimeToken_";
    public static final String RefreshToken_ = "RefreshToken_";

    /** H5 路由，拼在 NetUtil.BASE_URL_H5 之后 */
    public static final String Association = "/Association/Home";
    public static final String RefereeListHome = "/Referee/RefereeList";
    public static final String CoachListHome = "/Coach/CoachList";
}
