// Stand-in for uCrop 2.x's UCrop builder: packs the source/destination uris, the aspect ratio and the
// options into an Intent for UCropActivity, and reads the cropped picture's uri back from its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class UCrop {
    public static final int REQUEST_CROP = 69;
    /** Result code UCropActivity finishes with when cropping failed; the Throwable is in EXTRA_ERROR. */
    static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Crop to width:height = x:y. */
    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** The cropped picture's uri from UCropActivity's result intent, or null. */
    public static Uri getOutput(Intent result) {
        // A null intent gives null in this stub, unlike uCrop's getOutput, which expects a
        // non-null intent and throws on null.
        return result == null ? null : result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** Crop screen options. UCropActivity has no UI, so apart from being passed on they change nothing. */
    public static class Options {
        private static final String PREFIX = "com.yalantis.ucrop.";
        private final Bundle bundle = new Bundle();

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray(PREFIX + "AllowedGestures", new int[] {tabScale, tabRotate, tabAspectRatio});
        }

        public void setToolbarTitle(String title) {
            bundle.putString(PREFIX + "ToolbarTitle", title);
        }

        public void setCropGridStrokeWidth(int width) {
            bundle.putInt(PREFIX + "CropGridStrokeWidth", width);
        }

        public void setCropFrameStrokeWidth(int width) {
            bundle.putInt(PREFIX + "CropFrameStrokeWidth", width);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat(PREFIX + "MaxScaleMultiplier", multiplier);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(PREFIX + "HideBottomControls", hide);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean(PREFIX + "ShowCropGrid", show);
        }

        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean(PREFIX + "CircleDimmedLayer", circle);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean(PREFIX + "ShowCropFrame", show);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt(PREFIX + "ToolbarWidgetColor", color);
        }

        public void setDimmedLayerColor(int color) {
            bundle.putInt(PREFIX + "DimmedLayerColor", color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(PREFIX + "ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(PREFIX + "StatusBarColor", color);
        }

        public void setCropGridColor(int color) {
            bundle.putInt(PREFIX + "CropGridColor", color);
        }

        public void setCropFrameColor(int color) {
            bundle.putInt(PREFIX + "CropFrameColor", color);
        }
    }
}
