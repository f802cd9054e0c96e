/*
 * Base64 helpers without line wrapping: one encodes given bytes, the other makes random Base64
 * text from SecureRandom bytes.
 */
package com.quaviren.cesyd.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

public class Base64Util {
	public static String encode(final byte[] data)
	{
		try {
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The length is rounded down to a multiple of 8 before use: 20 gives 12 random bytes and 16
	 * characters, and anything below 8 gives an empty string.
	 */
	public static String getBase64String(int length)
	{
		try{
			Random r = new SecureRandom();
			int arrayLength = (length/8) * 6;
			byte[] data = new byte[arrayLength];//bit * 6/8
			for (int i = 0; i < arrayLength; i++)
			{
				data[i] = (byte) r.nextInt(256);
			}
			return Base64.encodeToString(data, Base64.NO_WRAP);
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}
}
