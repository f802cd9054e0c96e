// Stand-in for uCrop 2.x's UCropActivity: no screen; it crops the source picture to the largest centred
// rectangle of the asked aspect ratio, writes it as JPEG to the destination uri and returns that uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    /** Gesture sets for UCrop.Options.setAllowedGestures (scale = 1, rotate = 2). */
    public static final int NONE = 0;
    public static final int ALL = 3;

    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (source == null || destination == null) {
                throw new IllegalArgumentException("source and destination uris are required");
            }
            Bitmap picture;
            try (InputStream is = getContentResolver().openInputStream(source)) {
                picture = is == null ? null : BitmapFactory.decodeStream(is);
            }
            if (picture == null) {
                throw new IOException("cannot decode " + source);
            }
            Bitmap cropped = crop(picture, in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f));
            try (OutputStream os = getContentResolver().openOutputStream(destination, "wt")) {
                if (os == null || !cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                    throw new IOException("cannot write " + destination);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception | OutOfMemoryError e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /** The largest centred rectangle with width:height = x:y (the whole picture if x or y is not > 0). */
    static Bitmap crop(Bitmap picture, float x, float y) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        if (!(x > 0f) || !(y > 0f)) {
            return picture;
        }
        int cw = w;
        int ch = h;
        if ((double) w * y > (double) h * x) {
            cw = (int) Math.max(1, Math.min(w, Math.round(h * (double) x / y)));
        } else {
            ch = (int) Math.max(1, Math.min(h, Math.round(w * (double) y / x)));
        }
        return Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
