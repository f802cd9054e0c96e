// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: pull-to-refresh around one content child.
// Pulling down past a threshold while the content is at its top shows the header and calls onRefresh once.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Lays out one content child at the top, pushed down by offset, with the header view placed
 * directly above it and hidden while offset is zero. A touch starts a drag only when refresh is
 * enabled, no refresh is running, the finger has moved down more than the touch slop, and no view
 * under the start point can still scroll up. While dragging, offset follows the finger but stops
 * at twice the threshold. A release at or past the threshold sets refreshing, parks offset at the
 * header height, then calls header.onRefreshing before the listener. Every offset change is
 * applied at once through requestLayout, with no animation.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int touchSlop;
    private final int minThreshold;
    private RefreshHeader header;
    private OnRefreshListener listener;
    private boolean enableRefresh = true;
    private boolean refreshing, dragging;
    private float downX, downY;
    private int offset; // how far the content is pushed down (the header shows above it)

    public SmartRefreshLayout(Context context) { this(context, null); }
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minThreshold = Math.round(60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() { // a header may be declared in XML as a child
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && header == null; i++) {
            if (getChildAt(i) instanceof RefreshHeader) header = (RefreshHeader) getChildAt(i);
        }
        moveTo(offset);
    }

    public RefreshLayout setEnableRefresh(boolean enable) { enableRefresh = enable; return this; }
    /** This stand-in has no load-more footer: loading more stays off whatever is passed. */
    public RefreshLayout setEnableLoadMore(boolean enable) { return this; }
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) removeView(header.getView());
        header = newHeader;
        addView(newHeader.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(offset);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener l) { listener = l; return this; }
    public boolean isRefreshing() { return refreshing; }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            if (header != null) header.onFinished();
            moveTo(0);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) down(e);
        else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) dragging = dragging || canPull(e.getY() - downY);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(e);
                return enableRefresh && !refreshing;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || canPull(dy);
                if (dragging) pull(dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging || canPull(dy)) release(dy);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) moveTo(0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    private void down(MotionEvent e) { downX = e.getX(); downY = e.getY(); dragging = false; }

    private boolean canPull(float dy) {
        View c = content();
        return enableRefresh && !refreshing && dy > touchSlop
                && (c == null || !canScrollUp(c, downX - c.getLeft(), downY - c.getTop()));
    }

    /** Whether v, or a descendant under (x, y) in v's coordinates, can still scroll up. */
    private static boolean canScrollUp(View v, float x, float y) {
        if (v.canScrollVertically(-1)) return true;
        if (!(v instanceof ViewGroup)) return false;
        ViewGroup g = (ViewGroup) v;
        for (int i = g.getChildCount() - 1; i >= 0; i--) {
            View c = g.getChildAt(i);
            float cx = x + g.getScrollX() - c.getLeft(), cy = y + g.getScrollY() - c.getTop();
            if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()
                    && canScrollUp(c, cx, cy)) return true;
        }
        return false;
    }

    private void pull(float dy) {
        moveTo(Math.min(Math.round(dy), 2 * threshold()));
        if (header != null) header.onPulling(offset >= threshold());
    }

    private void release(float dy) {
        pull(dy);
        if (offset < threshold()) {
            moveTo(0);
            return;
        }
        refreshing = true;
        moveTo(headerHeight());
        if (header != null) header.onRefreshing();
        if (listener != null) listener.onRefresh(this);
    }

    private void moveTo(int newOffset) {
        offset = Math.max(0, newOffset);
        if (header != null) header.getView().setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    private int headerHeight() {
        int h = header == null ? 0 : header.getView().getMeasuredHeight();
        return h > 0 ? h : minThreshold;
    }

    private int threshold() { return Math.max(minThreshold, headerHeight()); }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (header == null || getChildAt(i) != header.getView()) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View c = content();
        if (c != null) measureChild(c, widthSpec, heightSpec);
        int w = resolveSize(c == null ? 0 : c.getMeasuredWidth(), widthSpec);
        int h = resolveSize(c == null ? 0 : c.getMeasuredHeight(), heightSpec);
        setMeasuredDimension(w, h);
        int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        if (c != null) c.measure(exactW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        if (header != null) header.getView().measure(exactW, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (header != null) header.getView().layout(0, offset - header.getView().getMeasuredHeight(), r - l, offset);
        View c = content();
        if (c != null) c.layout(0, offset, r - l, offset + (b - t));
    }
}
