/*
 * Shows a paged list of home entries of one type (1, 2 or 90), fetched ten at a time from the
 * mixed-entry endpoint, and opens a tapped item in a web page. The type is set through the
 * constructor, kept in the arguments and read back in getExtras, so it is known before onInitView
 * picks the item layout. onLoadNetworkData and refresh request from id 0 and replace the list,
 * while load-more sends the id of the last item received and appends the result. Every reply,
 * success or error, posts FinishRefreshEvent and completes the load-more state, so a refresh
 * indicator held elsewhere can stop and a further load-more can start.
 */
package com.quaviren.cesyd.fragment.tab;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.adapter.HomeMatchListAdapterV2;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.event.FinishRefreshEvent;
import com.quaviren.cesyd.model.event.NoMoreEvent;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.view.CustomLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

public class MatchListFragmengV2 extends BaseFragment {

    private RecyclerView mListView;
    private SmartRefreshLayout refreshLayout;
    private HomeMatchListAdapterV2 adapter;
    // 1 = match, 2 = training, 90 = news
    private int queryEntryType = 1;

    /**
     * The FragmentManager restores the list through this one; the type comes back from the
     * arguments in getExtras.
     */
    public MatchListFragmengV2() {
    }

    /**
     * The type is copied into the arguments as well as the field, so a copy rebuilt through the
     * no-argument constructor still gets it back in getExtras.
     */
    public MatchListFragmengV2(int queryEntryType) {
        this.queryEntryType = queryEntryType;
        Bundle args = new Bundle();
        args.putInt("queryEntryType", queryEntryType);
        setArguments(args);
    }

    @Override
    protected void getExtras() {
        if (getArguments() != null) {
            // The current field is the fallback, so a missing key keeps the default of 1.
            queryEntryType = getArguments().getInt("queryEntryType", queryEntryType);
        }
    }

    @Override
    protected void onInitView(View contentView) {
        mListView = contentView.findViewById(R.id.recyclerView);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh on this layout is off; reloading goes through refresh(), and
        // FinishRefreshEvent is posted for whoever holds the visible indicator.
        refreshLayout.setEnableRefresh(false);
        // Any type other than 2 or 90 falls back to the match layout.
        if (queryEntryType == 2) {
            adapter = new HomeMatchListAdapterV2(R.layout.item_home_train_list, null);
        } else if (queryEntryType == 90) {
            adapter = new HomeMatchListAdapterV2(R.layout.item_home_news_list, null);
        } else {
            adapter = new HomeMatchListAdapterV2(R.layout.item_home_match_list, null);
        }
        // The lambda's own adapter parameter hides the field, hence this.adapter below.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MixEntryPageListResponse.ContinueListDTO item = this.adapter.getItem(position);
            if (item != null) {
                // The branch follows each item's own entryType, not the fragment's type; matches
                // and trainings build a detail URL from the H5 base and the item's id, news opens
                // the item's own EntryUrl, and any other type or a missing info object does
                // nothing.
                switch (item.entryType) {
                    case 1:
                        if (item.subleagueInfo != null) {
                            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Match/MatchDetail/" + item.subleagueInfo.subLeagueId);
                        }
                        break;
                    case 2:
                        if (item.trainInfo != null) {
                            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Training/TrainingDetail/" + item.trainInfo.trainId);
                        }
                        break;
                    case 90:
                        if (item.newsInfo != null) {
                            CommonWebFragment.show(getContext(), item.newsInfo.EntryUrl);
                        }
                        break;
                }
            }
        });
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setAdapter(adapter);
        // The load-more view receives the type and a callback that posts NoMoreEvent carrying that
        // type.
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView(queryEntryType, () -> {
            EventBus.getDefault().post(new NoMoreEvent(queryEntryType));
        }));
        // lastId is read when load-more fires, so each request continues from the last item of the
        // previous page.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> getMixentryList(lastId));
        // Lets the end-of-list view be clicked.
        adapter.getLoadMoreModule().setEnableLoadMoreEndClick(true);
    }


    @Override
    protected void onLoadNetworkData() {
        lastId = 0;
        getMixentryList(0);
    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_match_list_layout_v2;
    }

    /**
     * Id of the last item received; 0 means the next request fetches the first page.
     */
    private int lastId = 0;

    public void refresh() {
        lastId = 0;
        getMixentryList(0);
    }

    /**
     * The parameter, not the field, decides whether the reply replaces or appends, so a refresh
     * sent while a load-more is pending still replaces the list.
     */
    private void getMixentryList(int lasId) {
        HttpLoader.getInstance().getMixentryList(queryEntryType, lasId, 10, "/Home/GetMainListMixedEntryPageList", new HttpListener<MixEntryPageListResponse>() {
            @Override
            public void onError(String error) {
                // Completing load-more on failure lets the user trigger it again instead of
                // leaving it stuck in the loading state.
                EventBus.getDefault().post(new FinishRefreshEvent());
                if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(MixEntryPageListResponse response) {
                EventBus.getDefault().post(new FinishRefreshEvent());
                if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
                // A failed code changes nothing beyond the completion calls above.
                if (HttpResponseUtils.isRefreshSuccess(response.code)) {
                    int size = response.continueList == null ? 0 : response.continueList.size();
                    // A null or empty page ends load-more; the items already shown stay.
                    if (size == 0) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if (lasId == 0) {
                            adapter.replaceData(response.continueList);
                        } else {
                            adapter.addData(response.continueList);
                        }
                        // For example, a page whose items have ids 40 down to 31 sets lastId to
                        // 31, and the next load-more sends 31.
                        lastId = response.continueList.get(size - 1).id;

                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void goTop(int gotoTop) {
        // Jumps straight to the first row without animating.
        mListView.scrollToPosition(0);

    }
}
