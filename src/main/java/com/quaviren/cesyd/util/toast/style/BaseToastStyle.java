/*
 * Base for toast styles supplying centred placement with no offset, a Z of 30, up to five lines
 * and mirrored padding, plus dp and sp to pixel helpers for subclasses.
 */
package com.quaviren.cesyd.util.toast.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.quaviren.cesyd.util.toast.IToastStyle;

/**
 * 吐司样式基类：子类只改颜色、字号、圆角和内间距，其余取这里的默认值
 */
public abstract class BaseToastStyle implements IToastStyle {

    private final Context mContext;

    public BaseToastStyle(Context context) {
        mContext = context;
    }

    protected int dp2px(float dpValue) {
        // The cast truncates: 2.5 dp at density 2.75 is 6.875 px and becomes 6.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    protected int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 基础 Z 轴高度
     */
    @Override
    public int getZ() {
        return 30;
    }

    @Override
    public int getPaddingEnd() {
        // End and bottom mirror start and top, so a subclass overriding only those two gets
        // balanced padding; override these too for uneven sides.
        return getPaddingStart();
    }

    @Override
    public int getPaddingBottom() {
        return getPaddingTop();
    }

    @Override
    public int getMaxLines() {
        return 5;
    }
}
