/*
 * Computes SHA-1 and SHA-256 digests of strings. SHA-1 output is rendered as dash-separated
 * uppercase hex, and SHA-256 output is passed through Base64Util.
 */
package com.quaviren.cesyd.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA 工具类
 */
public class ShaUtils {


    public static String SHA1(String text) {
        MessageDigest md;
        String str = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset; the result stays null only if the SHA-1
            // algorithm cannot be obtained.
            byte[] sha1hash = md.digest(text.getBytes());
            str = bytetoString(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    //SHA1 算法加盐
    public static String SHA1WithSalt(String text) {
        // Appends a fixed suffix before hashing, so the same text always gives the same salted
        // digest.
        return SHA1(text + "SHA1_SALT_PLACEHOLDER");
    }


    //SHA1 字节转String
    public static String bytetoString(byte[] digest) {
        String str = "";
        String tempstr = "";
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255, so toHexString yields one or
            // two digits. Single digits get a leading 0, and every byte after the first is
            // preceded by a dash, e.g. {0x0A, 0xFF} gives "0A-FF" and an empty array gives "".
            tempstr = Integer.toHexString(digest[i] & 0xff);
            if (tempstr.length() == 1) {
                if (i == 0)
                    str = str + "0" + tempstr;
                else
                    str = str + "-0" + tempstr;
            } else {
                if (TextUtils.isEmpty(str))
                    str = str + tempstr;
                else
                    str = str + "-" + tempstr;
            }
        }
        return str.toUpperCase();
    }

    public static byte[] getSHA256Byte(String str) {
        MessageDigest messageDigest;
        byte[] encodeStr = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            encodeStr = messageDigest.digest(str.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    public static String getSHA256Str(String str) {
        return Base64Util.encode(getSHA256Byte(str));
    }
}
