/*
 * Light variant of ToastBlackStyle that inherits its text size, corners and padding, and swaps in
 * an opaque light gray background with translucent black text.
 */
package com.quaviren.cesyd.util.toast.style;

import android.content.Context;

public class ToastWhiteStyle extends ToastBlackStyle {

    public ToastWhiteStyle(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return 0xFFEAEAEA;
    }

    @Override
    public int getTextColor() {
        return 0xBB000000;
    }
}
