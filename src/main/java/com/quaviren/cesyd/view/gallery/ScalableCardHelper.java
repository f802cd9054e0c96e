/*
 * Turns a horizontal RecyclerView into a one-card-at-a-time gallery. A PagerSnapHelper does the
 * snapping. Every scroll step rescales the visible children by their distance from the centre.
 * When scrolling goes idle, the snapped card's adapter position is reported, once per change.
 * attachToRecyclerView must be called for any of this to happen, and mCurrent is the only state
 * kept between scrolls.
 */
package com.quaviren.cesyd.view.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 卡片画廊：一次滑动一张并停在中间，离中间越远的卡片越小；停下时报告居中的卡片
 */
public class ScalableCardHelper {

    /**
     * This is the smallest scale, reached by any card whose centre is at least one card width from
     * the list's centre.
     */
    private static final float MIN_SCALE = 0.85f;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final OnPageChangeListener mListener;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    /**
     * Holds the last reported position. It starts at NO_POSITION so the first valid settle
     * reports, while settling again on the same card reports nothing.
     */
    private int mCurrent = RecyclerView.NO_POSITION;

    public ScalableCardHelper(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scaleCards(rv);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findSnapView gives the child nearest the snap point, and it is null when
                    // there is nothing to snap to. Both that case and an unbound child are
                    // filtered out below.
                    View snapped = mSnapHelper.findSnapView(rv.getLayoutManager());
                    int position = snapped == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(snapped);
                    if (position != RecyclerView.NO_POSITION && position != mCurrent) {
                        mCurrent = position;
                        if (mListener != null) mListener.onPageSelected(position);
                    }
                }
            }
        });
    }

    private void scaleCards(RecyclerView rv) {
        float center = rv.getWidth() / 2f;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Uses the centre of the child's unscaled frame. getLeft and getWidth ignore setScale,
            // so shrinking a card does not change its measured distance.
            float distance = Math.abs(child.getLeft() + child.getWidth() / 2f - center);
            // Distance as a fraction of card width, capped at 1. Math.max(1, …) avoids dividing by
            // zero for a child with no width. Example: a 300px card 150px from centre gives 0.5,
            // so scale = 1 − 0.15 × 0.5 = 0.925.
            float fraction = Math.min(1f, distance / Math.max(1, child.getWidth()));
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
