// Stand-in for the Umeng share SDK's UMImage: an image to share, from a Bitmap or from a drawable/mipmap
// resource id; ShareAction turns it into a PNG file (scaled down first when compressStyle is SCALE).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class UMImage {
    /** How the picture is made smaller before it is handed over. */
    public enum CompressStyle { SCALE }

    /** Longest side, in pixels, of a picture compressed with {@link CompressStyle#SCALE}. */
    private static final int SCALE_MAX_SIDE = 1280;

    public CompressStyle compressStyle;

    private final Context context;
    private final Bitmap bitmap;
    private final int resId;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context.getApplicationContext();
        this.bitmap = null;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The picture to hand over: the Bitmap, or the resource decoded; scaled down for SCALE. */
    public Bitmap toBitmap() {
        Bitmap b = bitmap != null ? bitmap : decodeResource();
        int longest = Math.max(b.getWidth(), b.getHeight());
        if (compressStyle == CompressStyle.SCALE && longest > SCALE_MAX_SIDE) {
            float f = (float) SCALE_MAX_SIDE / longest;
            b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * f)),
                    Math.max(1, Math.round(b.getHeight() * f)), true);
        }
        return b;
    }

    private Bitmap decodeResource() {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
        if (b != null) {
            return b;
        }
        // Not a bitmap file (e.g. a vector or shape drawable): draw it.
        Drawable d = context.getResources().getDrawable(resId, context.getTheme());
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }
}
