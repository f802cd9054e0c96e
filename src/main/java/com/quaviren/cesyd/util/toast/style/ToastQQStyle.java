/*
 * Toast style that overrides BaseToastStyle getters for an opaque dark gray background, light gray
 * 12sp text, 4dp corners, and 16dp start and 14dp top padding.
 */
package com.quaviren.cesyd.util.toast.style;

import android.content.Context;

/**
 * Toast QQ 样式
 */
public class ToastQQStyle extends BaseToastStyle {
    public ToastQQStyle(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return 0xff333333;
    }

    @Override
    public int getTextColor() {
        return 0xffe3e3e3;
    }

    @Override
    public float getTextSize() {
        return sp2px(12);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(4);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(14);
    }

    /**
     * Zero replaces the base style's Z value. Getters not overridden here, such as gravity and
     * offsets, still come from BaseToastStyle.
     */
    @Override
    public int getZ() {
        return 0;
    }
}
