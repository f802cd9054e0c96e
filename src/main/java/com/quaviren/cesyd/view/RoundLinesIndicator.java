/*
 * Banner indicator drawn as one rounded track with a filled part that grows from the left.
 * onMeasure splits a width into equal segments, one per item. onDraw paints the whole track in the
 * normal color, then covers it up to the end of the current item's segment in the selected color.
 * With one item or none, it keeps the base measurement and draws nothing.
 */
package com.quaviren.cesyd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.ScreenUtils;
import com.youth.banner.indicator.BaseIndicator;

public class RoundLinesIndicator extends BaseIndicator {
    public RoundLinesIndicator(Context context) {
        this(context, null);
    }

    public RoundLinesIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinesIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        // Example: if getHasVirtualWidth gives 1080 and 200dp is 600 pixels, 4 items get 120 each.
        // Integer division drops any remainder, so the total can fall a few pixels short.
        int width = (ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(200)) / count;
        config.setSelectedWidth(width);
        setMeasuredDimension(config.getSelectedWidth() * count, config.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (config.getIndicatorSize() <= 1) {
            return;
        }

        mPaint.setColor(config.getNormalColor());
        canvas.drawRoundRect(
                new RectF(0,
                        0,
                        canvas.getWidth(),
                        config.getHeight()),
                config.getRadius(),
                config.getRadius(),
                mPaint);

        mPaint.setColor(config.getSelectedColor());
        // Position 1 with segment width 120 makes the fill end at 240, covering segments 0 and 1.
        int left = config.getCurrentPosition() * config.getSelectedWidth();
        canvas.drawRoundRect(
                new RectF(0,
                        0,
                        left + config.getSelectedWidth(),
                        config.getHeight()),
                config.getRadius(),
                config.getRadius(),
                mPaint);

    }
}
