/*
 * Works on bitmaps using the application from YdApplication: scaling an image behind a Uri into a
 * cache file, saving through FileUtil, and composing share images by copying a background and
 * drawing a foreground, text and a ZXing QR code onto the copy. The drawing methods return a new
 * mutable ARGB_8888 bitmap and leave inputs unchanged; the file methods signal failure by
 * returning null instead of throwing.
 */
package com.quaviren.cesyd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.quaviren.cesyd.YdApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：头像缩放、分享海报的拼合与保存
 */
public class BitmapUtil {

    /**
     * 把图片缩放到 width x height，存为缓存目录里的 jpg；没有尺寸（-1）或失败时返回 null，调用方沿用原图
     */
    public static Uri getScaleBitmapByUri(Uri uri, int width, int height) {
        // Both sizes must be positive, so the -1 marker and zero are rejected before anything is
        // opened.
        if (uri == null || width <= 0 || height <= 0) {
            return null;
        }
        try (InputStream in = YdApplication.getApplication().getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for undecodable data, reported like a missing file, which
            // throws and is caught below.
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                return null;
            }
            // Aspect ratio is not kept: 400x300 asked for 100x100 is squeezed square; true turns
            // on bilinear filtering.
            Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
            // The millisecond timestamp gives each call its own cache file; files are not deleted
            // here.
            File file = new File(YdApplication.getApplication().getCacheDir(), "scale_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 存入系统相册，失败返回 null
     */
    public static Uri saveBitmap(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // The PNG is only a temporary copy (PNG ignores the quality value); FileUtil.saveImage
        // takes it from the cache and it is deleted whether or not that succeeded.
        File file = new File(YdApplication.getApplication().getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String path = FileUtil.saveImage(fileName, file);
        file.delete();
        // The returned path is parsed as a Uri as is; an empty or null path counts as failure.
        return TextUtils.isEmpty(path) ? null : Uri.parse(path);
    }

    public static Bitmap getNewSize(Bitmap bitmap, float scale) {
        // Math.max keeps each side at least 1 px, since createScaledBitmap rejects zero: a 10x3
        // image at 0.1 becomes 1x1, not 1x0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 前景画在背景的 (left, top) 处，返回新图
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground, int left, int top) {
        // A Canvas can only draw into a mutable bitmap, hence copy with true; a null Paint draws
        // with defaults.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(foreground, left, top, null);
        return result;
    }

    /**
     * 前景画在背景的 (left, top) 处，链接的二维码画在右下角，二维码下方写 text
     */
    public static Bitmap mergeBitmapWithQrcode(Bitmap background, Bitmap foreground, int left, int top, String link, String text) {
        Bitmap result = mergeBitmap(background, foreground, left, top);
        // Sizes follow the result width: at 1080 px the code is 270 px square with margin 33,
        // placed at x 777 with its bottom 99 px above the image bottom, leaving room for the
        // caption.
        int size = result.getWidth() / 4;
        int margin = size / 8;
        Bitmap qrcode = createQRCode(link, size);
        // Without a link, or if encoding fails, the merged image comes back with no QR code and no
        // caption.
        if (qrcode == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int qrLeft = result.getWidth() - size - margin;
        int qrTop = result.getHeight() - size - margin * 3;
        canvas.drawBitmap(qrcode, qrLeft, qrTop, null);
        if (!TextUtils.isEmpty(text)) {
            Paint paint = textPaint(margin * 1.5f, Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            // x is the code's centre, which CENTER alignment uses as the text middle; y is the
            // baseline, two margins below the code.
            canvas.drawText(text, qrLeft + size / 2f, qrTop + size + margin * 2, paint);
        }
        return result;
    }

    /**
     * 在图片左下部写标题（加粗）和说明
     */
    public static Bitmap drawText(Bitmap bitmap, String title, String text) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Sizes scale with width: at 720 px the title is 30 px, drawn 30 px from the left with its
        // baseline 120 px above the bottom, and the 24 px description sits 48 px lower.
        float textSize = result.getWidth() / 24f;
        float x = textSize;
        float y = result.getHeight() - textSize * 4;
        if (!TextUtils.isEmpty(title)) {
            Paint paint = textPaint(textSize, Color.BLACK);
            paint.setFakeBoldText(true);
            canvas.drawText(title, x, y, paint);
        }
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, x, y + textSize * 1.6f, textPaint(textSize * 0.8f, Color.DKGRAY));
        }
        return result;
    }

    private static Paint textPaint(float size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        return paint;
    }

    /**
     * The matrix is turned pixel by pixel into a black-and-white bitmap of exactly size x size;
     * UTF-8 lets non-ASCII content encode, and MARGIN 1 keeps the quiet zone to one module.
     */
    private static Bitmap createQRCode(String content, int size) {
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // matrix.get takes (x, y) while the array is row-major, so the index is y *
                    // size + x.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
