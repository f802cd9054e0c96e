/*
 * A floating view that the constructor adds to the given WindowManager, so it appears at once with
 * the caller's layout params. Touches on the card drive everything. Moves reposition the window,
 * lifting the finger after a drag snaps it to the nearer side edge, and a touch that never moved
 * more than 5 pixels runs the click listener. The touch listener, autoView and both
 * updateViewPosition methods share x, y, the touch offsets and isScroll. release removes the
 * window and nulls wm and wmParams.
 */
package com.quaviren.cesyd.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.ResourceUtil;

public class FloatView extends RelativeLayout {

    private CardView cardView;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    /**
     * Touch point inside the card at ACTION_DOWN. It is subtracted so the grab point stays under
     * the finger while dragging.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private int screenWidth;
    private int screenHeight;
    private float x;
    private float y;
    private View view;
    /**
     * Set once a move passes the 5 pixel threshold. ACTION_UP uses it to choose between snapping
     * and clicking.
     */
    private boolean isScroll;
    private OnClickListener onClickListener;

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    private static final int BUTTOM = 4;


    public FloatView(Activity context, WindowManager wm, WindowManager.LayoutParams wmParams, OnClickListener onClickListener) {
        super(context);
        this.wm = wm;
        this.wmParams = wmParams;
        this.onClickListener = onClickListener;
        // With a non-null root and attach true, inflate returns the root, so view is this
        // FloatView itself.
        view = LayoutInflater.from(context).inflate(R.layout.floatwindow_layout, this);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        cardView = view.findViewById(R.id.card_view);
        DisplayMetrics dm = new DisplayMetrics();

        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        wm.getDefaultDisplay().getRealMetrics(dm);

        cardView.setOnTouchListener(touchListener);
        // The window shows as soon as it is added, so wmParams must already be configured by the
        // caller.
        wm.addView(FloatView.this, wmParams);
    }

    /**
     * 自动吸附到屏幕边缘
     */
    private void autoView() {
        int[] positon = new int[2];
        this.getLocationOnScreen(positon);// 参数：view在“屏幕”上的坐标。

        // Compares the left edge with where a centered view would start. For example, screen 1080
        // and width 200 give a threshold of 440, so a left edge at 300 snaps LEFT.
        if (positon[0] < screenWidth / 2 - this.getWidth() / 2) {
            updateViewPosition(LEFT);
        } else {
            updateViewPosition(RIGHT);
        }
    }


    private void updateViewPosition(int dir) {
        // x 以屏幕右边缘为起点计算
        switch (dir) {
            case TOP:
                wmParams.y = 0;
                break;
            case LEFT:
                // Because x counts from the right edge, 1080 - 200 = 880 puts the view flush with
                // the left side, while RIGHT uses 0. autoView passes only LEFT or RIGHT.
                wmParams.x = screenWidth - this.getWidth();
                break;
            case RIGHT:
                wmParams.x = 0;
                break;
            case BUTTOM:
                wmParams.y = screenHeight - this.getHeight();
                break;
        }
        wm.updateViewLayout(this, wmParams);  // 刷新显示
    }

    private void updateViewPosition() {

        if (view.getVisibility() == View.VISIBLE) {
            // 更新浮动窗口位置参数
            wmParams.x = (int) (screenWidth - x - mTouchStartX);
            wmParams.y = (int) (y - mTouchStartY - screenHeight / 25);// 减去 screenHeight / 25 作为状态栏的高度
            wm.updateViewLayout(view, wmParams);  // 刷新显示
        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // 获取相对屏幕的坐标，即以屏幕左上角为原点
            x = event.getRawX();
            y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (isScroll) {
                        updateViewPosition();
                    } else {
                        // Jitter of 5 pixels or less returns before isScroll is set, so a slightly
                        // shaky tap still counts as a click.
                        if (Math.abs(mTouchStartX - event.getX()) > 5 || Math.abs(mTouchStartY - event.getY()) > 5) {
                            updateViewPosition();
                        } else {
                            return true;
                        }

                    }
                    isScroll = true;
                    break;
                case MotionEvent.ACTION_UP:

                    if (isScroll) {
                        autoView();
                    } else {
                        // Called without a null check, so the constructor needs a non-null
                        // listener.
                        onClickListener.onClick(view);
                    }

                    isScroll = false;
                    mTouchStartX = mTouchStartY = 0;

                    break;
            }

            return true;
        }
    };


    public void release() {


        wm.removeViewImmediate(FloatView.this);
        wm = null;
        wmParams = null;
    }

    public void setBackGround(int color) {
        if (cardView != null) {
            cardView.setCardBackgroundColor(color);
        }
    }

    public void setDrawableStart(int res) {
        Drawable drawable = ResourceUtil.getDrawable(res);
        drawable.setBounds(0, 0, DensityUtil.dip2px(16), DensityUtil.dip2px(17));
    }


}
