/*
 * A hook that inspects a toast and its text and returns true to intercept it.
 */
package com.quaviren.cesyd.util.toast;

import android.widget.Toast;

public interface IToastInterceptor {
    /**
     * 根据文本决定是否拦截消息
     */
    boolean intercept(Toast toast, CharSequence text);
}
