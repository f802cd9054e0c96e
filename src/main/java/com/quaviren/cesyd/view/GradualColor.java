/*
 * Fills the view with a vertical seven-stop gradient inside a rounded rectangle. The colors and
 * the corner radius are read once in the constructor. onSizeChanged builds the rectangle and the
 * shader for the new size, and onDraw paints them.
 */
package com.quaviren.cesyd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.quaviren.cesyd.R;

import java.util.List;

public class GradualColor extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintText = new Paint();
    private RectF mBackGroundRect;//背景区域


    private int colorStart;
    private int colorAfterStart;
    private int colorCenter1;
    private int colorCenter2;
    private int colorCenter3;
    private int colorBeforeEnd;
    private int colorEnd;

    private float round;

    private LinearGradient backGradient;
    List<Integer> colorlist;

    public GradualColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorStart = getResources().getColor(R.color.gray_3a_00);
        colorAfterStart = getResources().getColor(R.color.gray_39_14);
         colorCenter1 = getResources().getColor(R.color.gray_36_32);
        colorCenter2 = getResources().getColor(R.color.gray_31_51);
        colorCenter3 = getResources().getColor(R.color.gray_2b_71);
        colorBeforeEnd = getResources().getColor(R.color.gray_24_88);
        colorEnd = getResources().getColor(R.color.gray_1b);
        // getDimension returns pixels that are already scaled for the display density.
        round = getResources().getDimension(R.dimen._dp_8);
        //初始化画笔
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);

        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //绘制背景
        mBackGroundRect = new RectF(0, 0, w, h);

        // Start and end share x = w/2, so the color changes only with y. At height 200 the stops
        // fall at y 0, 28, 64, 102, 142, 176 and 200.
        backGradient = new LinearGradient(w/2, 0f, w/2, h,
                new int[] {colorStart, colorAfterStart,colorCenter1,colorCenter2
                        ,colorCenter3,colorBeforeEnd ,colorEnd},
                new float[] {0f,0.14f,0.32f,0.51f,0.71f,0.88f,1f},
                Shader.TileMode.CLAMP);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景
        mPaint.setShader(backGradient);
        // Null until the first onSizeChanged, so nothing is drawn before the view has a size.
        if (mBackGroundRect != null) {
            canvas.drawRoundRect(mBackGroundRect, round, round, mPaint);
        }

    }
}
