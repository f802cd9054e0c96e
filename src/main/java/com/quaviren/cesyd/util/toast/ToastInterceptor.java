/*
 * Intercepts toasts whose text is null or empty; text made only of whitespace is not intercepted.
 */
package com.quaviren.cesyd.util.toast;

import android.widget.Toast;

/**
 * 吐司拦截器
 */
public class ToastInterceptor implements IToastInterceptor {
    @Override
    public boolean intercept(Toast toast, CharSequence text) {
        if (text == null || "".equals(text.toString())) {
            return true;
        }
        return false;
    }
}
