/*
 * Builds the home tab: a pull-to-refresh list whose header holds a banner carousel, a horizontal
 * strip of events loaded from the server and a fixed row of entrance shortcuts, with the list body
 * holding mixed entries paged by the id of the last item received. onInitView must run first,
 * because it inflates the header and creates the adapters that the network callbacks write into.
 * onLoadNetworkData and a pull-down refresh both fire the banner, entry and event requests, while
 * loading more fetches only the next entry page. Taps open web pages through CommonWebFragment; a
 * banner may first ask for a login, and its URL is held until onActivityResult.
 */
package com.quaviren.cesyd.fragment.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.adapter.HomeMatchListAdapter;
import com.quaviren.cesyd.adapter.ImageAdapter;
import com.quaviren.cesyd.adapter.recycler.BaseRecyclerAdapter;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.http.download.BannerLoadUtils;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.bean.EntranceItem;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.model.response.EventListResponse;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ScreenUtils;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.EventItemDecoration;
import com.quaviren.cesyd.view.SpaceItemDecoration;
import com.quaviren.cesyd.view.list.CommonPullListView;
import com.quaviren.cesyd.webview.CustomePresenter;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends BaseFragment {
    CircleIndicator indicator ;
    private CommonPullListView pullListView ;
    private HomeMatchListAdapter adapter ;
    private CardView goTopLayout;
    private RecyclerView eventRl, entranceRl;
    /**
     * Host activity, set by the second constructor or by onAttach; it gives the current bottom tab
     * index and switches tabs.
     */
    private MainBottomActivity mainBottomActivity;
    private String bannerCLickUrl = "";
    private BaseRecyclerAdapter<EventListResponse.EventsListDTO> eventsAdapter;
    /**
     * Created in initBanner and refilled by getBannerList whenever banner data arrives.
     */
    private Banner banner;

    /**
     * The FragmentManager restores the tab through this one; onAttach gives it back its activity.
     */
    public HomeTabFragment() {
    }

    /**
     * Stores the host before attachment; onAttach overwrites the field with the attaching context
     * anyway.
     */
    public HomeTabFragment(MainBottomActivity mainBottomActivity) {
        this.mainBottomActivity = mainBottomActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainBottomActivity.
        mainBottomActivity = (MainBottomActivity) context;
    }

    @Override
    protected void onInitView(View view) {
        pullListView = view.findViewById(R.id.listview);
        // Load-more stays off until getMixentryList receives a non-empty page and turns it on.
        pullListView.setPullLoadEnable( false);
        goTopLayout = view.findViewById(R.id.gotop_layout);
        goTopLayout.setOnClickListener(v -> {
            if (pullListView != null) {
                pullListView.setSelection(0);
            }
        });
        pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);  //禁止下拉刷新滑动阴影

        // 添加头布局
        headerView = LayoutInflater.from( getContext()).inflate(R.layout.header_home_tab_layout, null);
        // All three init methods look up their views inside headerView, so the header must be
        // inflated just above before any of them runs.
        initBanner();
        initEventsView();
        initEntranceView();

        // The header is added before setAdapter so it sits above the match rows.
        pullListView.addHeaderView(headerView);

        adapter = new HomeMatchListAdapter( getContext());
        adapter.setItemClickListener(dto -> {
            // Only entry types 1 and 90 open a page; any other entryType leaves the tap without
            // effect. Type 1 builds a match detail URL from the sub-league id; type 90 opens the
            // news entry's own URL.
            switch (dto.entryType) {
                case 1:
                    CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Match/MatchDetail/" + dto.subleagueInfo.subLeagueId);
                    break;
                case 90:
                    CommonWebFragment.show(getContext(), dto.newsInfo.EntryUrl);
                    break;
            }
        });
        pullListView.setAdapter( adapter);

        pullListView.setHeaderContentRes(R.color.black_010518);
        pullListView.setHeaderTextColor(getResources().getColor(R.color.common_white));
        // 上拉、下拉出发
        pullListView.setDafyListViewListener(new CommonPullListView.GListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh passes true to the banner loader, while the first load passes false.
                getBannerList(true);
                // Resetting the cursor to 0 makes the next page replace the list instead of
                // appending to it.
                lastId = 0;
                getMixentryList(lastId);
                getEvents();
            }

            @Override
            public void onLoadMore() {
                // Continues from the id of the last entry already shown, which the previous
                // successful page stored in lastId.
                getMixentryList(lastId);
            }

            @Override
            public void onDeleteItem(int poistion) {

            }
        });
        // 监听滑动
        pullListView.setOnScrollListener(new CommonPullListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * headerView滑出屏幕超过半屏高度时显示回顶部,否则隐藏
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with a virtual screen height of 2000 px the button appears once the
                // header's top has moved above -1000 px, that is, more than half a screen off the
                // top.
                if (headerView != null && headerView.getTop() + ScreenUtils.getHasVirtualHight(getContext()) / 2 < 0) {
                    showFloat();
                } else {
                    hideFloat();
                }
            }
        });

    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_home_tab_layout;
    }

    public void setTabStyle(TabStyleBean bean, CustomePresenter presenter) {

    }

    /**
     * Paging cursor: 0 asks for the first page; otherwise it holds the id of the last entry added
     * to the list.
     */
    private int lastId = 0;
    @Override
    protected void onLoadNetworkData() {
        LogUtil.d("MainActivity", "HomeTabFragment  开始请求数据");
        getBannerList(false);
        lastId = 0;
        getMixentryList( 0);
        getEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 获取赛事列表
     */
    private void getEvents() {
        // Replaces the whole event strip on success; an unsuccessful response, a null list or an
        // error keeps what the strip already shows.
        HttpLoader.getInstance().getEventsListForMiniapp( "/Common/GetEventsListForMiniapp", new HttpListener<EventListResponse>() {
            @Override
            public void onSuccess(EventListResponse response) {
                if (HttpResponseUtils.isSuccess(response)) {
                    if (null != response.eventsList) {
                        eventsAdapter.replaceData(response.eventsList);
                    }
                }
            }
            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 获取首页对阵列表信息
     */
    private void getMixentryList(int lastId) {
        // Asks for 10 entries after lastId; here the parameter shadows the field, so the parameter
        // names the page requested and the field records where the next one starts.
        HttpLoader.getInstance().getMixentryList(0, lastId, 10, "/Home/GetMainListMixedEntryPageList", new HttpListener<MixEntryPageListResponse>() {
            @Override
            public void onSuccess(MixEntryPageListResponse response) {
                // Both indicators are stopped on any response, so the spinner ends whether this
                // call came from refresh or from load more.
                pullListView.stopLoadMore();
                pullListView.stopRefresh();
                if (HttpResponseUtils.isRefreshSuccess(response.code)) {
                    // A null continueList counts as an empty page, which only changes the footer
                    // text and leaves the current rows in place.
                    int count = null == response.continueList ? 0 : response.continueList.size();
                    if (count == 0) {
                        pullListView.setFooterText("到底了");
                    } else {
                        pullListView.setPullLoadEnable(true);

                        // A request made from cursor 0 replaces the list; any other cursor
                        // appends. For example, a first page with ids 40 down to 31 fills the
                        // list, and the next call with 31 adds to it.
                        if (lastId == 0){
                            adapter.setData(response.continueList);
                        } else {
                            adapter.addDataList(response.continueList);
                        }
                        // Stores the last item's id as the cursor for the following load-more; the
                        // list is known to be non-empty here because count is greater than 0.
                        HomeTabFragment.this.lastId = response.continueList.get(count - 1).id;
                    }
                }

            }
            @Override
            public void onError(String msg) {
                pullListView.stopLoadMore();
                pullListView.stopRefresh();
                // Errors show the message with an error icon, and the list and cursor stay as they
                // were.
                ToastUtils.showWithDrawable(msg, R.mipmap.icon_toast_error);
            }
        });
    }

    /**
     * 显示回顶部
     */
    public void showFloat() {
        // The button appears only while the first bottom tab is selected, so scroll events on this
        // tab do not show it over another tab.
        if (mainBottomActivity.getCurrentIndex() == 0 && goTopLayout != null) {
            goTopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏回顶部
     */
    public void hideFloat() {
        if (goTopLayout != null) {
            goTopLayout.setVisibility(View.GONE);
        }
    }

    private View headerView;

    private void initBanner() {
        ImageView picImg = headerView.findViewById(R.id.listview_header_bg);
        // The header background keeps a 375:304 aspect ratio to the screen width; a 1080 px width
        // gives (int) 875.52 = 875 px.
        picImg.getLayoutParams().height = (int) (ScreenUtils.getHasVirtualWidth( context) * 304F / 375F);

        banner = headerView.findViewById(R.id.banner); //轮播图
        indicator = new CircleIndicator(getContext());
        //设置indicator的大小距离
        indicator.getIndicatorConfig().setMargins(new IndicatorConfig.Margins(0, 0, 0, DensityUtil.dip2px(15)));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The banner spans the screen width minus 32 dp and is 0.56 times as tall; if 32 dp is 96
        // px on a 1080 px screen, the width is 984 and the height is (int) 551.04 = 551.
        lp.width = ScreenUtils.getHasVirtualWidth( context) - DensityUtil.dip2px(32);
        lp.height = (int) (lp.width * 0.56f);

        List<BannerResponse.CarouselPicListDTO> list = new ArrayList<>();
        // A single empty item gives the carousel one page to show until getBannerList supplies the
        // real list.
        list.add(new BannerResponse.CarouselPicListDTO());
        // Registering this fragment as a lifecycle observer lets the banner follow the fragment's
        // start, stop and destroy events.
        banner.addBannerLifecycleObserver(this)
                .setAdapter(new ImageAdapter(getActivity(), list, bannerClickListener))
                .setIndicator(indicator, true);
    }

    private void initEventsView() {
        eventRl = headerView.findViewById(R.id.event_rl);
        headerView.findViewById(R.id.img_more_bg).setOnClickListener(v -> {
            // The "more" link opens the match list with event id 0 and the label "全部项目".
            CommonWebFragment.show(getActivity(), NetUtil.BASE_URL_H5 + String.format("/Match/MatchList?eventsId=%d&eventsName=%s", 0, "全部项目"));
        });
        eventRl.setLayoutManager(new LinearLayoutManager( getContext(), RecyclerView.HORIZONTAL, false));
        eventRl.addItemDecoration(new EventItemDecoration((int) context.getResources().getDimension(R.dimen._dp_18), (int) context.getResources().getDimension(R.dimen._dp_3), (int) context.getResources().getDimension(R.dimen._dp_25)));
        // The adapter starts with no data; getEvents fills it through replaceData.
        eventsAdapter = new BaseRecyclerAdapter<EventListResponse.EventsListDTO>(R.layout.item_home_event_layout, null) {
            @Override
            protected void convert(BaseViewHolder holder, EventListResponse.EventsListDTO item) {
                holder.setText(R.id.title, item.name == null ? "" : item.name);
                if (item.iconUrl != null) {
                    Glide.with( context).load(item.iconUrl).into((ImageView) holder.getView(R.id.image));
                } else {
                    // Clearing the image when there is no icon stops a recycled row from keeping
                    // the previous event's picture.
                    Glide.with( context).clear((ImageView) holder.getView(R.id.image));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event name is URL-encoded because it goes into a query string; a
                        // null name becomes an empty value.
                        CommonWebFragment.show(getActivity(), NetUtil.BASE_URL_H5 + String.format("/Match/MatchList?eventsId=%d&eventsName=%s", item.id, Uri.encode(item.name == null ? "" : item.name)));
                    }
                });
            }
        };
        eventRl.setAdapter(eventsAdapter);
    }

    private void initEntranceView() {
        List<EntranceItem> list = new ArrayList<>();
        // The order of these six items fixes the positions 0 to 5 that the click switch below maps
        // to pages.
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title2), R.mipmap.icon_home_saishirenzheng));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title3), R.mipmap.icon_home_jifenpaiming));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title4), R.mipmap.icon_home_dengjipingding));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title5), R.mipmap.icon_home_guandan_entrance));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title6), R.mipmap.icon_home_referee));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title7), R.mipmap.icon_home_coach));

        entranceRl = headerView.findViewById(R.id.entrance_rl);
        entranceRl.setLayoutManager(new LinearLayoutManager( getContext(), RecyclerView.HORIZONTAL, false));
        // Spaces the entrance items 16 dp apart on the main axis with no gap on the other.
        entranceRl.addItemDecoration(new SpaceItemDecoration((int) context.getResources().getDimension(R.dimen._dp_16), 0));
        BaseRecyclerAdapter<EntranceItem> adapter = new BaseRecyclerAdapter<EntranceItem>(R.layout.item_home_entrance_layout, list) {
            @Override
            protected void convert(BaseViewHolder holder, EntranceItem item) {
                holder.setText(R.id.title, item.title);
                holder.setImageResource(R.id.image, item.res);
            }
        };
        entranceRl.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
              @Override
              public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                  // Each position opens the page for the item added at the same index above; a
                  // position outside 0 to 5 does nothing.
                  switch (position) {
                      case 0:
                          CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Competition/EventCertificationList");

                          break;
                      case 1:
                          CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Integral/IntegralRanking");
                          break;
                      case 2:
                          CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Athletes/AthleteCertificationList");
                          break;
                      case 3:
                          CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "MasterScore/Home");
                          break;
                      case 4:
                          CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + AppConstants.RefereeListHome);
                          break;
                      case 5:
                          CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + AppConstants.CoachListHome);
                          break;
                  }
              }
          });
        RelativeLayout rlIndicator = headerView.findViewById(R.id.rl_indicator);
        View mainLine = headerView.findViewById(R.id.main_line);
        entranceRl.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int offset = entranceRl.computeHorizontalScrollOffset();    //水平方向滚动的偏移值
                int range = entranceRl.computeHorizontalScrollRange();
                // Clamps a negative scroll range to 0 before it is used in the ratio.
                range = range <= 0 ? 0 : range;
                int extent = entranceRl.computeHorizontalScrollExtent();
                // This is the fraction of the scrollable distance already scrolled. For example,
                // with range 1500, extent 1000 and offset 250, the value is 250 / 500 = 0.5.
                // When every entrance fits (range equals extent) nothing scrolls and the line stays
                // at the start.
                float scrollPercentX = range - extent <= 0 ? 0 : (float) (offset * 1.0 / (range - extent));
                // The line can travel only over the part of the track it does not already cover,
                // so its offset runs from 0 up to the track width minus the line width.
                float indicatorScrollEnableWidth = rlIndicator.getWidth() - mainLine.getWidth();
                mainLine.setTranslationX(indicatorScrollEnableWidth * scrollPercentX);
            }
        });
        headerView.findViewById(R.id.title1_layout_left).setOnClickListener(view -> {
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Rules/JoinUS");
        });
        headerView.findViewById(R.id.title1_layout_right).setOnClickListener(view -> {
            // The right title button switches the host to the bottom tab at index 2 instead of
            // opening a page.
            mainBottomActivity.setBottomNavigationView(2);
        });
    }

    private void getBannerList(boolean isFresh) {
        // The loaded list arrives in a callback; the banner null check keeps it from running
        // before initBanner has created the view.
        BannerLoadUtils.getInstance().getBannerList(isFresh, carouselPicList -> {
            if (banner != null) {
                // A new ImageAdapter is built for each result, replacing the placeholder page or
                // the previous banner list.
                banner.setAdapter(new ImageAdapter(getActivity(), carouselPicList, bannerClickListener));
            }
        });
    }

    private ImageAdapter.OnBannerClickListener bannerClickListener = new ImageAdapter.OnBannerClickListener() {
        @Override
        public void onBannerClick(BannerResponse.CarouselPicListDTO item){
            // Kept for onActivityResult, which opens it after a login this click asks for.
            bannerCLickUrl = item.jumpUrl;
            // A needLogin of 2 requires account type 2 and a needLogin of 1 requires account type
            // 1; if the current type does not match, the matching login screen opens with request
            // code 10002 and the page is not opened now.
            if (item.needLogin == 2) {
                if (SettingManager.getInstance().getLoginAccountType() != 2) {
                    CompanyLoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity(), 10002);
                        return;
                }
            }
            if (item.needLogin == 1) {
                if (SettingManager.getInstance().getLoginAccountType() != 1) {
                    LoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity(), 10002);
                        return;
                }
            }
            // A banner without a jump URL still records the null URL above but opens nothing.
            if (item.jumpUrl != null)
                CommonWebFragment.show(mainBottomActivity, item.jumpUrl);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10013) {

        } else if (requestCode == 10002) {
            // Only a successful result for request code 10002, the code both login screens in the
            // banner listener use, opens the URL saved at the click.
            if (resultCode == Activity.RESULT_OK) {
                CommonWebFragment.show(mainBottomActivity, bannerCLickUrl);
            }
        }
    }
}
