/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. Most helpers turn the fixed key and IV strings into 8-byte values with getDesKey
 * and getDesIv, may prefix the plaintext with a salt and an underscore, and pass the bytes to
 * encrypt; decrypDesWithSalt reverses that fixed-key path. Some helpers print exceptions and
 * return null, others rethrow.
 */
package com.quaviren.cesyd.util;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于DES加密解密
 */
public class DES {
    private static final String DES_KEY="REPLACE_WITH_DES_KEY";
    private static final String DES_IV="dddd#1231*df]232kkwf431)(v543qc320984cn9";
    /**
     * Eight-byte IV used only by decrypt; DES in CBC mode needs an IV of exactly 8 bytes.
     */
    private static byte iv[] = {0x64, 0x64, 0x64, 0x64, 0x23, 0x31, 0x32, 0x33};

    public static String decrypt(String cryptograph, String key) throws Exception {
        // Unlike the other paths, the key string's bytes go straight into SecretKeySpec without
        // getDesKey's 8-character fitting, and the IV is the static iv array rather than one built
        // from DES_IV.
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, zeroIv);
        byte[] encryptedData = Base64.decode(cryptograph, Base64.DEFAULT);
        return new String(cipher.doFinal(encryptedData));
    }

    public static String encrypt(byte[] dataSource, byte[] password, byte[] iv) throws Exception{
        // DESKeySpec takes the first 8 bytes of password; the ciphertext is Base64-encoded with
        // DEFAULT flags, which wrap long output and end it with a newline.
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        DESKeySpec desKeySpec = new DESKeySpec(password);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
        return new String(Base64.encode(cipher.doFinal(dataSource),Base64.DEFAULT));
    }

    /**
     * 加密，以当前时间作为盐值
     * @param sourceString
     */
    public static String encryptWithSalt(String sourceString){
        return encryptWithSalt(sourceString,null);
    }

    /**
     * 加密，盐值为空时使用当前时间
     * @param sourceString
     * @param salt
     */
    public static String encryptWithSalt(String sourceString, String salt){
        // A null salt becomes the current time in the pattern below; either way the plaintext
        // becomes salt + "_" + source, so salt "ab" and source "x" encrypt "ab_x".
        if(salt == null) {
            long time = System.currentTimeMillis();
            salt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.SIMPLIFIED_CHINESE).format(time);
            sourceString = salt+"_"+sourceString;
        }else{
            sourceString = salt+"_"+sourceString;
        }

        byte[] src = sourceString.getBytes();
        byte[] key = getDesKey(DES_KEY);
        byte[] iv = getDesIv(DES_IV);
        try {
            return encrypt(src, key, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密不需要盐值
     * @param sourceString 需要加密的string
     */
    public static String encryptNotSalt(String sourceString) throws Exception {
        byte[] src = sourceString.getBytes();
        byte[] key = getDesKey(DES_KEY);
        byte[] iv = getDesIv(DES_IV);
        return encrypt(src, key, iv);
    }

    /**
     * 加密不需要盐值
     * key=iv=sessionId
     * @param sourceString  需要加密的string
     * @param sessionId  加密所用的key
     */
    public static String encryptNotSalt(String sourceString, String sessionId) throws Exception {
        // The session id, fitted to 8 characters, is both key and IV; sessionId "abc" gives "abc"
        // plus five spaces for each.
        byte[] src = sourceString.getBytes();
        byte[] key = getDesKey(sessionId);
        return encrypt(src, key, key);
    }

    /**
     * 固定长度key
     * @param keystr
     */
    public static byte[] getDesKey(String keystr) {
        // Cuts or pads to exactly 8 characters: "abcdefghij" becomes "abcdefgh", and "abc" gets
        // five trailing spaces. The byte array has 8 bytes only when each character encodes to one
        // byte.
        if (keystr.length() > 8) {
            keystr = keystr.substring(0, 8);
        } else if (keystr.length() < 8) {
            int rem = 8 - keystr.length();
            for (int i = 0; i < rem; i++) {
                keystr += " ";
            }
        }
        return keystr.getBytes();
    }

    /**
     * 固定长度IV
     * @param ivstr
     */
    public static byte[] getDesIv(String ivstr) {
        if (ivstr.length() > 8) {
            ivstr = ivstr.substring(0, 8);
        } else if (ivstr.length() < 8) {
            int rem = 8 - ivstr.length();
            for (int i = 0; i < rem; i++) {
                ivstr += " ";
            }
        }
        return ivstr.getBytes();
    }

    public static String getDes(String src){
        try {
            long time = System.currentTimeMillis();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.SIMPLIFIED_CHINESE).format(time);
            return encrypt((currentDate+"_"+src).getBytes(), getDesKey(DES_KEY), getDesIv(DES_IV));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以UTF-8编码后加密
     * @param src
     */
    public static String getRegister_Des(String src){
        try {
            // Unsalted like encryptNotSalt(String), but encodes as UTF-8 instead of the default
            // charset and returns null instead of throwing.
            return encrypt(src.getBytes("utf-8"), getDesKey(DES_KEY), getDesIv(DES_IV));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 带盐值约定des解密
     */
    public static String decrypDesWithSalt(String secdata) throws  Exception{
        //解密
        try {
            // The decrypted text keeps any salt prefix and underscore, so callers must strip it.
            // Every failure, such as bad Base64 or wrong padding, is rethrown wrapped in a new
            // Exception.
            byte[] encryptedData = Base64.decode(secdata, Base64.DEFAULT);
            byte[] byte_key = getDesKey(DES_KEY);
            byte[] byte_init = getDesIv(DES_IV);
            DESKeySpec des = new DESKeySpec(byte_key);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey security = skf.generateSecret(des);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            IvParameterSpec  ivSpec = new IvParameterSpec(byte_init);

            cipher.init(Cipher.DECRYPT_MODE, security, ivSpec);
            return new String(cipher.doFinal(encryptedData));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
