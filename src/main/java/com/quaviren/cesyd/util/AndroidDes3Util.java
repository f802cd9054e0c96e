/*
 * Encrypts and decrypts request data with Triple DES in CBC mode with PKCS5 padding, and carries
 * the ciphertext as unwrapped Base64. The two-argument forms read the key from SettingManager and
 * pass it to the three-argument forms. The IV is taken from a timestamp through getTimeStampIv, so
 * both sides must use the same timestamp. encode and decode never throw; on any failure they
 * return an empty string.
 */
package com.quaviren.cesyd.util;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AndroidDes3Util {

    private static final String encoding = "utf-8";
    /** 算法名称 */
    private static final String ALGORITHM = "DESede";
    public static String encode(String signData, String timeIv) {
        String key = SettingManager.getInstance().getRequestEncryptKey();
        return encode(signData, key, timeIv);
    }
    /**
     * DESedeKeySpec takes the first 24 bytes of the key in the platform default charset; a key
     * shorter than 24 bytes throws, and the method returns an empty string.
     */
    public static String encode(String signData, String key, String timeIv) {
        String result = "";
        try {
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            // A DESede CBC IV must be exactly 8 bytes; an IV of any other length makes init throw,
            // which is caught here.
            IvParameterSpec spec = new IvParameterSpec(timeIv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, securekey, spec);
            byte[] data = cipher.doFinal(signData.getBytes(encoding));
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public static String decode(String signData, String timeIv) {
        String key = SettingManager.getInstance().getRequestEncryptKey();
        return decode(signData, key, timeIv);
    }
    public static String decode(String signData, String key, String timeIv) {
        String result = "";
        try {
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec spec = new IvParameterSpec(timeIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, securekey, spec);
            byte[] data = cipher.doFinal(Base64.decode(signData, Base64.NO_WRAP));
            result = new String(data,encoding);
            Gson gson=new Gson();
            // When the plaintext is a quoted JSON string, Gson returns its content with the quotes
            // removed and escapes resolved.
            result=gson.fromJson(result,String.class);
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("decode",signData);
            LogUtil.e("decode",e.getMessage());
            // Reset here because a Gson failure happens after result already holds the decrypted
            // text.
            result = "";
        }
        return result;
    }

    /**
     * Appends zero bytes up to the next multiple of 8, and a length that is already a multiple
     * still gets 8 more: 5 bytes become 8, and 16 become 24.
     */
    public static String padding(String str)
    {
        byte[] oldByteArray;
        try {
            oldByteArray = str.getBytes("UTF8");
            int numberToPad = 8 - oldByteArray.length % 8;
            byte[] newByteArray = new byte[oldByteArray.length + numberToPad];
            System.arraycopy(oldByteArray, 0, newByteArray, 0, oldByteArray.length);
            for (int i = oldByteArray.length; i < newByteArray.length; ++i) {
                newByteArray[i] = 0;
            }
            return new String(newByteArray, "UTF8");
        } catch (UnsupportedEncodingException e) {
            System.out.println("Crypter.padding UnsupportedEncodingException");
        }
        return null;
    }

    /**
     * Drops the first two characters; a 10-character timestamp leaves the 8 characters a DESede IV
     * needs. Input that is empty or has at most 2 characters returns an empty string, which encode
     * and decode then turn into an empty result.
     */
    public static String getTimeStampIv(String timeStamp){
        if(!TextUtils.isEmpty(timeStamp) && timeStamp.length()>2) {
            return timeStamp.substring(2);
        }
        return "";
    }

}
