/*
 * Toast style that overrides BaseToastStyle getters to give a rounded gray box with white text
 * near the bottom of the screen; every size goes through dp2px or sp2px, so it scales with the
 * display density.
 */
package com.quaviren.cesyd.util.toast.style;

import android.content.Context;
import android.view.Gravity;

/**
 *  Toast 支付宝样式
 */
public class ToastAliPayStyle extends BaseToastStyle {

    public ToastAliPayStyle(Context context) {
        super(context);
    }

    @Override
    public int getYOffset() {
        return dp2px(100);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(5);
    }

    @Override
    public int getBackgroundColor() {
        return 0xEE575757;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(16);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(10);
    }

    @Override
    public int getGravity() {
        // CENTER includes the vertical-center bit, and BOTTOM's bits absorb it, so the result
        // equals CENTER_HORIZONTAL|BOTTOM.
        return Gravity.CENTER|Gravity.BOTTOM;
    }


}
