/*
 * Routes android.util.Log and System.out calls through the DEBUG flag, so each method prints only
 * while it is true. DEBUG starts as BuildConfig.DEBUG_MODE but is a public non-final static, so
 * code elsewhere can switch logging for all callers at runtime.
 */
package com.quaviren.cesyd.util;

import android.util.Log;

import com.quaviren.cesyd.BuildConfig;

public class LogUtil {

    public static boolean DEBUG = BuildConfig.DEBUG_MODE;

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    /**
     * The three-argument forms also pass the throwable, so its stack trace is logged.
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.i(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.e(tag, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.d(tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.v(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.w(tag, msg, tr);
    }

    public static void println(Object obj) {
        if (DEBUG) System.out.println(obj);
    }

    public static void print(Object obj) {
        if (DEBUG) System.out.print(obj);
    }

}
