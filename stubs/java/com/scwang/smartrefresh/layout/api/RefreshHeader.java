// Stand-in for SmartRefreshLayout 1.x's RefreshHeader: the view shown above the content while pulling
// and refreshing, told each state change by SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Pulled down; overThreshold is whether letting go now starts a refresh. */
    void onPulling(boolean overThreshold);

    void onRefreshing();

    void onFinished();
}
