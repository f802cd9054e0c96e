/*
 * Opens a URL through an ACTION_VIEW intent limited to browsable targets; the second method just
 * delegates to the first.
 */
package com.quaviren.cesyd.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 用系统浏览器打开网址
 */
public class BrowserUtil {

    public static void goBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles the URL startActivity throws; the exception is only printed, so the
        // call fails silently.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网址连同它带的查询参数原样交给浏览器
     */
    public static void goBrowserWitchParams(Context context, String url) {
        goBrowser(context, url);
    }
}
