package com.quaviren.cesyd.util;

public class DigestUtils {
    /**
     * 获取请求参数摘要
     * @param salt
     * @param sessionToken
     * @param body
     */
    public static String  getParamsDigest(String salt, String sessionToken, String body){
        String key = SettingManager.getInstance().getRequestDigestKey();
        return getParamsDigest(salt, sessionToken, body,key);
    }
    /**
     * 获取请求参数摘要
     * @param salt
     * @param sessionToken
     * @param body
     * @param key
     */
    public static String  getParamsDigest(String salt, String sessionToken, String body,String key){
        String src = salt + body + key + sessionToken;
        LogUtil.e("getParamsDigest",src);
        byte[] digest = ShaUtils.getSHA256Byte(src);
        if(digest == null){
            return "";
        }

        return Base64Util.encode(digest);
    }
}
