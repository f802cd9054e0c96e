/*
 * Converts between dp and pixels and reads screen, status bar and navigation bar sizes from the
 * application's resources, plus helpers that rebuild a Context or Resources with a chosen font
 * scale. The display density is read into scale by whichever conversion method runs first and
 * reused after that.
 */
package com.quaviren.cesyd.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.quaviren.cesyd.YdApplication;

/**
 * density工具
 */
public class DensityUtil {
    /**
     * Cached display density; zero means not yet read, and once set it is never refreshed.
     */
    private static float scale = 0;

    public static int dip2px(float dpValue) {
        if (scale == 0) {
            DisplayMetrics displayMetrics = YdApplication.getApplication().getResources().getDisplayMetrics();
            scale = displayMetrics.density;
        }
        // Rounds to nearest: at density 2.75, 45dp gives 45 * 2.75 + 0.5 = 124.25, truncated to
        // 124.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        if (scale == 0) {
            DisplayMetrics displayMetrics = YdApplication.getApplication().getResources().getDisplayMetrics();
            scale = displayMetrics.density;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getDimenPx(int dimenId) {
        if (scale == 0) {
            DisplayMetrics displayMetrics = YdApplication.getApplication().getResources().getDisplayMetrics();
            scale = displayMetrics.density;
        }

        // getDimension already returns pixels; dividing by scale and passing the dp value to
        // dip2px converts back, so the net effect rounds the pixel size, e.g. 10.6px gives 11.
        float dimen = YdApplication.getApplication().getResources().getDimension(dimenId) / scale;
        return dip2px(dimen);
    }

    public static int getStatusHeight() {
        // Reads the status bar dimension id from a framework internal class by reflection; any
        // failure is printed and -1 is returned.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = YdApplication.getApplication().getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static int getScreenWidth() {
        return YdApplication.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return YdApplication.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNavigationBarShow(Activity activity) {
        boolean show;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // From API 17 the bar counts as shown when the full display height differs from the
            // usable height, e.g. 2400 vs 2280; older devices are assumed to show it when they
            // have neither a hardware menu key nor a back key.
            show = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            show = !(menu || back);
        }
        return show;
    }

    public static int getNavigationBarHeight(Activity activity) {
        if (!isNavigationBarShow(activity)) {
            return 0;
        }

        int result = 0;
        Resources resources = activity.getResources();
        // Returns 0 when the bar is hidden or the platform has no such dimension.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 设置字体大小
     * @param context
     */
    public static Context attachBaseContext(Context context,float fontSize) {
        // Copies the configuration so the context's own one is not changed, then returns a new
        // context with the given font scale.
        Configuration cn = new Configuration(context.getResources().getConfiguration());
        cn.fontScale = fontSize;
        return context.createConfigurationContext(cn);
    }

    /**
     * 设置字体大小
     * @param context
     * @param resources
     */
    public static Resources getResources(Context context,Resources resources,float fontSize) {
        Configuration cn = new Configuration(resources.getConfiguration());
        // Only builds a new context when the scale differs; otherwise the passed resources are
        // returned as is.
        if (cn.fontScale != fontSize) { //当字体大小有改变时
            cn.fontScale = fontSize;
            context = context.createConfigurationContext(cn);
            return context.getResources();
        }
        return resources;
    }

    /**
     * 重新创建Activity
     * @param activity
     */
    public static void recreate(Activity activity) {
        activity.recreate();
    }
}
