/*
 * Shows a paged list of sub-leagues, fetched ten at a time with a cursor held in lastId, which is
 * the subLeagueId of the last item received. Opening the screen and pull-to-refresh reset the
 * cursor to 0 and replace the adapter's data. Load-more sends the stored cursor and appends the
 * next page. Each reply moves the cursor forward. Tapping the title link or a list item opens a
 * web page in CommonWebFragment, and a pull-go gesture closes the host activity.
 */
package com.quaviren.cesyd.fragment;

import android.view.View;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.adapter.MatchListAdapter;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.response.SubLeagueListResponse;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.list.DragListView;

public class MatchListFragment extends BaseFragment {

    private DragListView mListView;
    private MatchListAdapter adapter;
    /**
     * Cursor for the next page: 0 asks for the first page, any other value is the id of the last
     * item already shown.
     */
    private int lastId = 0;

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_match_list_layout;
    }

    @Override
    protected void onInitView(View parent) {
        parent.findViewById(R.id.title_link).setOnClickListener(v -> {
            String url = NetUtil.BASE_URL_H5 + "/Match/MatchList";
            CommonWebFragment.show(getContext(), url);
        });

        mListView = parent.findViewById(R.id.listview);
        mListView.setHeaderHeight(DensityUtil.dip2px(100));
        mListView.setHeaderContentColor(getResources().getColor(R.color.white));
        adapter = new MatchListAdapter(getContext());
        adapter.setItemClickListener(dto -> {
            String url = NetUtil.BASE_URL_H5 + "/Match/MatchDetail/" + dto.subLeagueId;
            CommonWebFragment.show(getContext(), url);
        });

        mListView.setAdapter(adapter);
        // Load-more stays off until the first non-empty page arrives and turns it on.
        mListView.setPullLoadEnable(false);
        mListView.setDafyListViewListener(new DragListView.GListViewListener() {
            @Override
            public void onRefresh() {
                lastId = 0;
                getSubLeagueList(lastId);
            }

            @Override
            public void onLoadMore() {
                getSubLeagueList(lastId);
            }

            @Override
            public void onPullGo(boolean isGo) {
                if (isGo) {
                    // Pulling far enough to trigger a pull-go closes the host activity, not just
                    // this fragment.
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void onLoadNetworkData() {
        lastId = 0;
        getSubLeagueList(0);
    }

    /**
     * The parameter hides the field, so inside the callback lastId is the cursor that was
     * requested, and the field is written through MatchListFragment.this.
     */
    private void getSubLeagueList(int lastId) {
        HttpLoader.getInstance().getSubLeagueList(lastId, 10, "/SubLeague/GetSubLeagueList", new HttpListener<SubLeagueListResponse>() {
            @Override
            public void onSuccess(SubLeagueListResponse subLeagueListResponse) {
                // Both indicators are stopped whichever gesture started the request.
                mListView.stopLoadMore();
                mListView.stopRefresh();

                // A failed code or a null list changes nothing beyond stopping the indicators.
                if (HttpResponseUtils.isRefreshSuccess(subLeagueListResponse.code) && subLeagueListResponse.continuedList != null) {
                    int size = subLeagueListResponse.continuedList.size();
                    // An empty page leaves the cursor unchanged and shows the end-of-list footer;
                    // an empty first page also empties the list.
                    if (size == 0) {
                        if (lastId == 0) {
                            adapter.clearData();
                        }
                        mListView.setFooterText("到底了");
                        return;
                    }
                    mListView.setPullLoadEnable(true);
                    if (lastId == 0) {
                        adapter.setData(subLeagueListResponse.continuedList);
                    } else {
                        adapter.addDataList(subLeagueListResponse.continuedList);
                    }
                    // If a page ends with subLeagueId 57, the next load-more asks for items after
                    // 57.
                    MatchListFragment.this.lastId = subLeagueListResponse.continuedList.get(size - 1).subLeagueId;
                }
            }

            @Override
            public void onError(String error) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                ToastUtils.showWithDrawable(error, R.mipmap.icon_toast_error);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
