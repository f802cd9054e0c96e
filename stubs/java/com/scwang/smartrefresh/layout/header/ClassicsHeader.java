// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader: a one-line text header for the pull states.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Only a TextView here; the library's ClassicsHeader also shows an arrow and a progress icon.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) { this(context, null); }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }

    /** Colour of the header's text. */
    public ClassicsHeader setAccentColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override public View getView() { return this; }
    @Override public void onPulling(boolean overThreshold) { setText(overThreshold ? "释放立即刷新" : "下拉刷新"); }
    @Override public void onRefreshing() { setText("正在刷新…"); }
    @Override public void onFinished() { setText("刷新完成"); }
}
