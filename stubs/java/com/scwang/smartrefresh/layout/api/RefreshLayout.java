// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: what a refresh listener gets to end the refresh.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
