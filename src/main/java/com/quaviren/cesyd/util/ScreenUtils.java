/*
 * Reads full display width and height in pixels via getRealMetrics, which, unlike getMetrics, does
 * not subtract the navigation bar or other system decorations.
 */
package com.quaviren.cesyd.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸，包含虚拟导航栏
 */
public class ScreenUtils {

    public static int getHasVirtualWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getHasVirtualHight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height follow the current orientation, so they swap when the device rotates.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
