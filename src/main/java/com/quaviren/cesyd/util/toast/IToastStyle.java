package com.quaviren.cesyd.util.toast;

/**
 * 吐司样式
 */
public interface IToastStyle {

    /**
     * 水平偏移
     */
    int getXOffset();

    /**
     * 垂直偏移
     */
    int getYOffset();

    /**
     * 对齐方式
     */
    int getGravity();

    /**
     * z轴
     */
    int getZ();

    /**
     * 背景颜色
     */
    int getBackgroundColor();

    /**
     * 圆角设置
     */
    int getCornerRadius();

    /**
     * 文字颜色
     */
    int getTextColor();

    /**
     * 文字大小
     */
    float getTextSize();

    /**
     * 内间距（左）
     */
    int getPaddingStart();

    /**
     * 内间距（右）
     */
    int getPaddingEnd();

    /**
     * 内间距（上）
     */
    int getPaddingTop();

    /**
     * 内间距（下）
     */
    int getPaddingBottom();

    /**
     * 最大文本行数
     */
    int getMaxLines();
}
