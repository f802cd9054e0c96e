/*
 * Adds a second threshold to the pull list. On each release while the first row shows, it reports
 * whether the finger travelled more than twice the configured header height since it went down.
 * Its own listener interface is adapted onto the parent's, so refresh and load-more still reach
 * the caller. The parent's pull handling runs for every event too, since onTouchEvent always
 * passes on to it.
 */
package com.quaviren.cesyd.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可下拉刷新、加载更多的列表；头部高度可设，下拉超过两倍头部高度松手时回调 onPullGo(true)
 */
public class DragListView extends CommonPullListView {

    public interface GListViewListener {
        void onRefresh();

        void onLoadMore();

        void onPullGo(boolean isGo);
    }

    private GListViewListener mListener;
    private int mPullGoHeight;
    private float mDownY;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderHeight(int height) {
        // Example: setHeaderHeight(100) makes a release 201px below the down point report true.
        // Until this is called the threshold is 0 and no onPullGo is sent.
        mPullGoHeight = height * 2;
    }

    public void setHeaderContentColor(int color) {
        setBackgroundColor(color);
    }

    public void setDafyListViewListener(GListViewListener listener) {
        mListener = listener;
        // The wrapper calls listener without a null check, so a listener must be given before
        // refresh or load-more fire.
        super.setDafyListViewListener(new CommonPullListView.GListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }

            @Override
            public void onDeleteItem(int position) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null && mPullGoHeight > 0
                && getFirstVisiblePosition() == 0) {
            // Measured on raw Y from the down event, undamped, unlike the parent's header, which
            // grows at 1/1.8 of the drag.
            mListener.onPullGo(ev.getRawY() - mDownY > mPullGoHeight);
        }
        return super.onTouchEvent(ev);
    }
}
