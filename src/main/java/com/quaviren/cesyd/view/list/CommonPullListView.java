/*
 * Adds pull-to-refresh and load-more to a ListView. A header is added at construction, and its
 * content height follows the finger. onTouchEvent tracks drags at the top, shows the normal or
 * ready hint, and on release either starts a refresh or collapses the header. A footer exists only
 * while loading more is enabled. Load-more fires when the list comes to rest with its last row
 * visible, or when the footer is tapped. The list is its own scroll listener and forwards events
 * to the caller's listener, so the caller can't replace it. Each cycle ends with stopRefresh or
 * stopLoadMore.
 */
package com.quaviren.cesyd.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviren.cesyd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的 ListView：顶部下拉超过头部高度后松手刷新，滑到底部（或点底部）加载更多
 */
public class CommonPullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onRefresh and onLoadMore fire once per cycle; no second call comes until stopRefresh or
     * stopLoadMore resets the matching flag.
     */
    public interface GListViewListener {
        void onRefresh();

        void onLoadMore();

        void onDeleteItem(int position);
    }

    /**
     * 滚动监听，另外在列表被拖动时回调 onXScrolling
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * Drag damping: the header grows by the finger's movement divided by this value, so a 180px
     * pull opens 100px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final View mHeaderView;
    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final View mHeaderArrow;
    private final View mHeaderProgress;
    private final View mFooterView;
    private final TextView mFooterHint;
    private final View mFooterProgress;
    /**
     * The header's full height. A drag must pass it to arm a refresh, and a running refresh holds
     * the header at exactly this height.
     */
    private final int mHeaderHeight;

    private GListViewListener mListener;
    private OnScrollListener mScrollListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mFooterAdded;
    /**
     * Raw Y of the previous touch event, where −1 means no drag is being tracked.
     */
    private float mLastY = -1;

    public CommonPullListView(Context context) {
        this(context, null);
    }

    public CommonPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.custome_listview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.listview_header_content);
        mHeaderHint = mHeaderView.findViewById(R.id.listview_header_hint_textview);
        mHeaderTime = mHeaderView.findViewById(R.id.listview_header_time);
        mHeaderArrow = mHeaderView.findViewById(R.id.listview_header_arrow);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // This must be read before setVisibleHeight(0), which overwrites the same LayoutParams
        // height.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        setVisibleHeight(0);
        // This call goes through the overriding addHeaderView below. It is added with no data and
        // as not selectable, so the header does not behave as a list row.
        addHeaderView(mHeaderView, null, false);

        // The footer is only inflated here. setPullLoadEnable(true) is what puts it into the list.
        mFooterView = inflater.inflate(R.layout.custome_listview_footer, this, false);
        mFooterHint = mFooterView.findViewById(R.id.glistview_footer_hint_textview);
        mFooterProgress = mFooterView.findViewById(R.id.glistview_footer_progressbar);
        // A tap goes through the same enabled and not-already-loading checks as reaching the end.
        mFooterView.setOnClickListener(v -> startLoadMore());
        // The call uses super because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    /**
     * 同一个头部只留一份：AccountFragment 每次读到资料都会再加一次当前的头部，换头部时只删一次
     */
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Removing first means adding a view that is already a header leaves exactly one copy.
        removeHeaderView(v);
        super.addHeaderView(v, data, isSelectable);
    }

    public void setDafyListViewListener(GListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The caller's listener is kept aside and fed from onScroll and onScrollStateChanged
        // below, so this list keeps getting scroll events.
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Disabling collapses any half-open header. A refresh already running keeps
            // mRefreshing set until stopRefresh.
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // mFooterAdded keeps add and remove paired, so repeated calls with the same value change
        // nothing.
        if (enable && !mFooterAdded) {
            addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        } else if (!enable && mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }

    public void setHeaderContentRes(int colorRes) {
        mHeaderView.setBackgroundResource(colorRes);
    }

    public void setHeaderTextColor(int color) {
        mHeaderHint.setTextColor(color);
        mHeaderTime.setTextColor(color);
    }

    public void setFooterText(String text) {
        mFooterHint.setText(text);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The time is stamped, as 24-hour HH:mm, only when a refresh was running. The header is
     * collapsed and reset to the normal hint in every case.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderTime.setText(getContext().getString(R.string.listview_header_last_time)
                    + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        }
        setVisibleHeight(0);
        showHeaderState(R.string.listview_header_hint_normal);
    }

    public void stopLoadMore() {
        // Clearing mLoading lets the next end-of-list stop or footer tap ask again. The footer
        // stays in place.
        mLoading = false;
        mFooterProgress.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked down event starts tracking here with a zero delta instead
                // of jumping.
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mScrollListener instanceof OnXScrollListener) {
                    ((OnXScrollListener) mScrollListener).onXScrolling(this);
                }
                // Pulling takes over only when the first row is at the top and either the header
                // is already open or the finger moves down. An upward move on a closed header
                // falls through to normal scrolling.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (visibleHeight() > 0 || deltaY > 0)) {
                    // Example: open at 50px, finger down 36px gives 50 + 36/1.8 = 70px. Upward
                    // moves shrink the header but never below 0.
                    setVisibleHeight(Math.max(0, (int) (visibleHeight() + deltaY / OFFSET_RADIO)));
                    showHeaderState(visibleHeight() > mHeaderHeight
                            ? R.string.listview_header_hint_ready : R.string.listview_header_hint_normal);
                    // setSelection(0) keeps the list pinned to its top while the header grows.
                    // Returning true keeps the ListView from also scrolling.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A release past full height starts a refresh, and anything shorter snaps closed.
                // Either way the event is consumed and not passed to the ListView.
                if (mPullRefreshEnable && !mRefreshing && visibleHeight() > 0) {
                    if (visibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setVisibleHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // Setting mRefreshing first stops further drags from resizing the header until
        // stopRefresh.
        mRefreshing = true;
        setVisibleHeight(mHeaderHeight);
        showHeaderState(R.string.listview_header_hint_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignores repeat triggers while one load is outstanding or after loading was disabled.
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void showHeaderState(int hintRes) {
        mHeaderHint.setText(hintRes);
        // The hint id doubles as the state. Loading swaps the arrow for the spinner, and ready
        // turns the arrow 180 degrees.
        boolean loading = hintRes == R.string.listview_header_hint_loading;
        mHeaderProgress.setVisibility(loading ? VISIBLE : INVISIBLE);
        mHeaderArrow.setVisibility(loading ? INVISIBLE : VISIBLE);
        mHeaderArrow.setRotation(hintRes == R.string.listview_header_hint_ready ? 180 : 0);
    }

    /**
     * The visible height is the content's LayoutParams height, so layout and pull state share one
     * value.
     */
    private int visibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
        params.height = height;
        mHeaderContent.setLayoutParams(params);
        // At 0 the content is GONE, so no empty strip remains above the first row.
        mHeaderContent.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer's. Load-more
        // fires only when the list stops with the footer on screen. mFooterAdded ties this to
        // load-more being enabled.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && mFooterAdded) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
