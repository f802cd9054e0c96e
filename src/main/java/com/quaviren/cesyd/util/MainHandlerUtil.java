/*
 * Keeps one Handler bound to the main looper, created at class load, so post and postDelayed from
 * any thread run on the UI thread.
 */
package com.quaviren.cesyd.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单封装了主线程handle的工具类
 */
public class MainHandlerUtil {

    private static final Handler mainHandle = new Handler(Looper.getMainLooper());

    public static Handler getMainHandle() {
        return mainHandle;
    }

    public static void post(Runnable r) {
        mainHandle.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandle.postDelayed(r, delayMillis);
    }
}
