/*
 * Renders a QR code into a bitmap, optionally with an icon in the centre. The icon is first scaled
 * to fit within a fifth of the code's width and height, and its placement rectangle is computed
 * from the scaled size. ZXing then encodes the text with UTF-8, high error correction and no
 * margin. Each output pixel comes from the icon inside that rectangle or from the code matrix
 * outside it, and a fully transparent icon pixel falls back to the matrix.
 */
package com.quaviren.cesyd.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CodeCreator {
	
	/**
	 * 生成带置中图标的二维码
	 * @param msg 二维码内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param iconBitmap 中间图标，可为空
	 * @return 二维码图片，内容为空或编码失败时返回null
	 */

	public static Bitmap createQRCode(String msg, int width, int height, Bitmap iconBitmap) {
		if (TextUtils.isEmpty(msg)) {
			return null;
		}

		// These stay zero when there is no icon, so the rectangle test below never matches and
		// every pixel comes from the matrix.
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		Bitmap scaleBit = null;
		if (iconBitmap != null) {
			Matrix matrix = new Matrix();
			float scaleWidth = width * 1.0f / 5;
			float scaleHeight = height * 1.0f / 5;

			// The smaller ratio keeps the icon's aspect: with a 200x200 code and a 100x50 icon the
			// ratios are 0.4 and 0.8, so the icon becomes 40x20.
			float scaleSize = Math.min(scaleWidth / iconBitmap.getWidth(), scaleHeight / iconBitmap.getHeight());
			matrix.postScale(scaleSize, scaleSize);
			scaleBit = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
		}

		if (scaleBit != null) {
			x2 = scaleBit.getWidth();
			y2 = scaleBit.getHeight();
			// Integer division centres the icon; the 40x20 icon in a 200x200 code sits at x 80, y
			// 90.
			x1 = (width - x2) / 2;
			y1 = (height - y2) / 2;
		}

		// 编码参数
		Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
		// 指定字符编码为“utf-8”
		hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 指定二维码的纠错等级为非常高
		hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// 指定边距, 像素
		hashtable.put(EncodeHintType.MARGIN, 0);

		try {
			// 生成二维码需要的数据所存贮的对象
			BitMatrix bitMatrix = new MultiFormatWriter().encode(msg, BarcodeFormat.QR_CODE, width, height, hashtable);
			// 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
			int[] pixels = new int[width * height];

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					if (j >= x1 && j < x1 + x2 && i >= y1 && i < y1 + y2) {
						int pixel = scaleBit.getPixel(j - x1, i - y1);
						// A value of 0 is fully transparent black, so transparent parts of the
						// icon show the code beneath them.
						if (pixel == 0) {
							if (bitMatrix.get(j, i)) {
								pixel = Color.BLACK;
							} else {
								pixel = Color.WHITE;
							}
						}

						pixels[i * width + j] = pixel;
					} else {
						if (bitMatrix.get(j, i)) {
							pixels[i * width + j] = Color.BLACK;
						} else {
							pixels[i * width + j] = Color.WHITE;
						}
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0,width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			System.out.print(e);
			return null;
		}
	}
}
