/*
 * Every show call goes through post, which runs showNow directly on the main thread or posts it
 * there. showNow builds a Toast, lets the interceptor veto it, optionally swaps in a text view
 * styled by sStyle, cancels the previous toast and shows the new one. init must run first: until
 * then calls are silently dropped, and styled toasts need the style init sets.
 */
package com.quaviren.cesyd.util.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.toast.style.ToastBlackStyle;

/**
 * 吐司工具类：可在任意线程调用，统一切到主线程显示；空文本由拦截器丢弃
 */
public final class ToastUtils {

    private static Application sApplication;
    private static IToastStyle sStyle;
    /**
     * Consulted before any styling, so a rejected toast never replaces the one on screen.
     */
    private static final IToastInterceptor sInterceptor = new ToastInterceptor();
    /**
     * Only the last shown toast is kept so the next can cancel it; toasts replace each other
     * instead of queueing.
     */
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void init(Application application) {
        init(application, new ToastBlackStyle(application));
    }

    public static void init(Application application, IToastStyle style) {
        sApplication = application;
        sStyle = style;
    }

    /**
     * 系统样式
     */
    public static void show(CharSequence text) {
        post(text, false, 0);
    }

    public static void showWithDrawable(CharSequence text) {
        post(text, true, 0);
    }

    public static void showWithDrawable(@StringRes int id) {
        // Needs init first: the string is looked up on sApplication before post, so a null
        // application throws here instead of being ignored.
        showWithDrawable(sApplication.getString(id));
    }

    /**
     * 应用样式，图标显示在文字上方
     */
    public static void showWithDrawable(CharSequence text, @DrawableRes int drawableId) {
        post(text, true, drawableId);
    }

    private static void post(CharSequence text, boolean styled, int drawableId) {
        // Toasts need a looper thread; comparing loopers decides whether to show now or post to
        // the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, styled, drawableId);
        } else {
            MainHandlerUtil.post(() -> showNow(text, styled, drawableId));
        }
    }

    private static void showNow(CharSequence text, boolean styled, int drawableId) {
        if (sApplication == null) {
            return;
        }
        // makeText runs before the interceptor because the interceptor receives the toast itself
        // along with the text.
        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        if (sInterceptor.intercept(toast, text)) {
            return;
        }
        if (styled) {
            // Only styled toasts get the custom view and the style's gravity; plain ones keep the
            // system look and position.
            toast.setView(createView(text, drawableId));
            toast.setGravity(sStyle.getGravity(), sStyle.getXOffset(), sStyle.getYOffset());
        }
        // Cancelling the previous toast lets a new message appear at once instead of waiting for
        // the old one to time out.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
        toast.show();
    }

    private static View createView(CharSequence text, int drawableId) {
        TextView textView = new TextView(sApplication);
        textView.setText(text);
        textView.setTextColor(sStyle.getTextColor());
        // COMPLEX_UNIT_PX means getTextSize is read as pixels, not sp.
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sStyle.getTextSize());
        textView.setMaxLines(sStyle.getMaxLines());
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setPaddingRelative(sStyle.getPaddingStart(), sStyle.getPaddingTop(), sStyle.getPaddingEnd(), sStyle.getPaddingBottom());
        textView.setZ(sStyle.getZ());
        GradientDrawable background = new GradientDrawable();
        background.setColor(sStyle.getBackgroundColor());
        background.setCornerRadius(sStyle.getCornerRadius());
        textView.setBackground(background);
        if (drawableId != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            // The drawable sits above the text with the style's top padding as the gap.
            textView.setCompoundDrawablePadding(sStyle.getPaddingTop());
        }
        return textView;
    }
}
