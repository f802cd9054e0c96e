/*
 * Toast style with a translucent black background, near-white 12sp text, 8dp corners, and 16dp
 * start and 10dp top padding, set by overriding BaseToastStyle getters. ToastWhiteStyle extends
 * it, keeps these sizes and replaces both colors.
 */
package com.quaviren.cesyd.util.toast.style;

import android.content.Context;

/**
 * Toast 黑色半透明样式
 */
public class ToastBlackStyle extends BaseToastStyle {

    public ToastBlackStyle(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        return 0xEEffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(12);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(10);
    }
}
