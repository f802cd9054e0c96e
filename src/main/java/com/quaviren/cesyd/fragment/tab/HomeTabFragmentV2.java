/*
 * Builds the home tab: a banner carousel, a horizontal strip of events and a row of entrance
 * shortcuts sit in a collapsing app bar above a ViewPager of three list fragments. onInitView
 * wires every view and listener, then onLoadNetworkData fetches banners and events, and a
 * pull-to-refresh repeats both fetches and asks each list fragment to refresh. The app bar's
 * offset listener stores verticalOffset, which the header styling, the elevation handoff and the
 * go-top button all read. EventBus events, received only between onStart and onStop, end the
 * refresh spinner and switch the bottom navigation when a list runs out. Banner clicks that need a
 * login store their target URL so onActivityResult can open it once the login returns OK.
 */
package com.quaviren.cesyd.fragment.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.activity.MainBottomActivity;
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
import com.quaviren.cesyd.model.event.FinishRefreshEvent;
import com.quaviren.cesyd.model.event.NoMoreEvent;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.model.response.EventListResponse;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.Methods;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ScreenUtils;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.UmShareUtils;
import com.quaviren.cesyd.view.EventItemDecoration;
import com.quaviren.cesyd.view.SpaceItemDecoration;
import com.quaviren.cesyd.webview.CustomePresenter;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

public class HomeTabFragmentV2 extends BaseFragment {

    private Banner banner;
    CircleIndicator indicator;
    /**
     * Overwritten on every banner click and read back in onActivityResult for request 10002, so it
     * holds the URL of the most recent click.
     */
    private String bannerCLickUrl = "";
    private SmartRefreshLayout homeRefreshLayout;
    private RecyclerView eventRl;
    private RecyclerView entranceRl;
    /**
     * Built with no data in initEventsView. getEvents later replaces its contents, so getEvents
     * must not run before initEventsView has created it.
     */
    private BaseRecyclerAdapter<EventListResponse.EventsListDTO> eventsAdapter;
    private AppBarLayout headerLayout;
    private LinearLayout tabLayout;
    private TextView goTopTextView;
    private ImageView titleImageView;
    private ImageView shareImageView;
    private TextView matchTitle;
    private TextView trainTitle;
    private TextView newsTitle;
    private ViewPager viewPager;
    /**
     * Page order is fixed as match 0, train 1, news 2. The title clicks, onPageChanged and the
     * go-top button all rely on these indices.
     */
    private List<Fragment> fragments;
    private MatchListFragmengV2 matchListFragment;
    private MatchListFragmengV2 trainListFragment;
    private MatchListFragmengV2 newsListFragment;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Used for every cross-tab action: bottom navigation, the selected event id and the current
     * tab index.
     */
    private MainBottomActivity mainBottomActivity;
    /**
     * Last offset reported by the AppBarLayout. It is 0 when fully expanded and grows more
     * negative as the bar collapses, so readers always take its absolute value.
     */
    private int verticalOffset = 0;


    /**
     * The FragmentManager restores the tab through this one; onAttach gives it back its activity.
     */
    public HomeTabFragmentV2() {
    }

    /**
     * Stores the host early, but onAttach replaces it with the attached context in every case.
     */
    public HomeTabFragmentV2(MainBottomActivity mainBottomActivity) {
        this.mainBottomActivity = mainBottomActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context means this fragment can only be hosted by MainBottomActivity; any
        // other host throws ClassCastException here.
        mainBottomActivity = (MainBottomActivity) context;
    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_home_tab_layout_v2;
    }

    @Override
    protected void onInitView(View view) {
        // Order matters only partly. The refresh and go-top listeners reference pager fragments
        // that initViewpager creates later, which works because those lambdas run on user action,
        // after every init step has finished.
        initRefresh(view);
        initAppBarLayout(view);
        initViewpager(view);
        initBanner(view);
        initEventsView(view);
        initEntranceView(view);
    }

    private void initRefresh(View rootView) {
        homeRefreshLayout = rootView.findViewById(R.id.homeRefreshLayout);
        ClassicsHeader classic = new ClassicsHeader(context);
        classic.setAccentColor(getResources().getColor(R.color.white));
        homeRefreshLayout.setRefreshHeader(classic);
        // Only pull-down refresh is used; paging is left to the list fragments inside the pager.
        homeRefreshLayout.setEnableLoadMore(false);
        // A refresh shows the banner loading indicator and reloads events and all three lists. The
        // spinner is stopped only by onReceiveFinishRefresh, when a FinishRefreshEvent arrives.
        homeRefreshLayout.setOnRefreshListener((refreshLayout) -> {
            getBannerList(true);
            getEvents();

            if (matchListFragment != null) {
                matchListFragment.refresh();
            }

            if (trainListFragment != null) {
                trainListFragment.refresh();
            }

            if (newsListFragment != null) {
                newsListFragment.refresh();
            }
        });


    }

    private void initAppBarLayout(View view) {

        tabLayout = view.findViewById(R.id.tab_layout);
        goTopTextView = view.findViewById(R.id.gotop_textview);
        // Scrolls the list on the current page back to the top, passing the current offset: page 1
        // is training, page 2 is news, and anything else falls back to matches. The app bar is
        // then re-expanded so the banner area shows again.
        goTopTextView.setOnClickListener((v) -> {
            if (viewPager.getCurrentItem() == 1) {
                trainListFragment.goTop(verticalOffset);
            } else if (viewPager.getCurrentItem() == 2) {
                newsListFragment.goTop(verticalOffset);
            } else {
                matchListFragment.goTop(verticalOffset);
            }
            appBarLayout.setExpanded(true);

        });

        headerLayout = view.findViewById(R.id.header_layout);
        titleImageView = view.findViewById(R.id.title_imageview);

        shareImageView = view.findViewById(R.id.share);
        // Builds a fixed introduction payload and hands it to the share helper's bottom dialog.
        // Nothing here depends on page state.
        shareImageView.setOnClickListener((v) -> {
            TabStyleBean.Params params = new TabStyleBean.Params(12, "示例运动", "权威的业余赛事认证与管理平台", "https://download.example/app_download/", "立即下载APP: ", "");
            UmShareUtils.getInstance().showIntroduceBottomDialog(getActivity(), params);
        });

        appBarLayout = view.findViewById(R.id.appbar_layout);
        coordinatorLayout = view.findViewById(R.id.coordinator);

        // On each offset change the value is saved first, because headerLayoutUpdate and
        // updateTopMargin both read the field rather than the callback argument.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout appBarLayout, int verticalOffset) -> {
            this.verticalOffset = verticalOffset;
            headerLayoutUpdate();
            updateTopMargin();

        });

    }

    /**
     * Uses measured heights, so it only gives sensible results after layout. The collapsible
     * height is the app bar minus the tab row and the header.
     */
    private void updateTopMargin() {
        int headerLayoutHeight = headerLayout.getMeasuredHeight();
        int appbarLayoutHeight = appBarLayout.getMeasuredHeight();
        int tabLayoutHeight = tabLayout.getMeasuredHeight();
        LogUtil.d("vertaicalOffsete", "verticalOffset =    " + verticalOffset + " " + appBarLayout.getY());
        LogUtil.d("vertaicalOffsete", "appBarLayout  =  " + appbarLayoutHeight);
        LogUtil.d("vertaicalOffsete", "tabLayoutHeight  =  " + tabLayoutHeight);
        LogUtil.d("vertaicalOffsete", "headerHeight  =  " + headerLayoutHeight);
        // Example: with an app bar of 900px, tabs of 120px and a header of 150px, topMargin is
        // 630px.
        int topMargin = appbarLayoutHeight - tabLayoutHeight - headerLayoutHeight;
        RelativeLayout.LayoutParams laparams = (RelativeLayout.LayoutParams) coordinatorLayout.getLayoutParams();
        // The app bar gets its shadow only once the collapsible part has scrolled fully away, e.g.
        // at a scroll of 630px or more in the example.
        if (Math.abs(verticalOffset) >= topMargin) {
            appBarLayout.setElevation(Methods.computePixels(10));
        } else {
            appBarLayout.setElevation(0);
        }

        // The header drops its shadow 20px earlier, from 610px in the example. Between 610 and
        // 629px neither view is elevated, and past that the shadow has moved to the app bar.
        if (Math.abs(verticalOffset) >= topMargin - 20) {
            headerLayout.setElevation(0);
        } else {
            headerLayout.setElevation(Methods.computePixels(10));
        }

    }

    /**
     * Switches the header between two looks, using one header height of scroll as the threshold.
     * Within it the header is transparent with the title image and white share icon, and the
     * status bar's light mode is cleared. Beyond it the header turns white with a black icon and
     * the go-top button, and the status bar is switched to light mode.
     */
    private void headerLayoutUpdate() {
        int verticalHeight = headerLayout.getMeasuredHeight();
        int checkHeight = headerLayout.getMeasuredHeight() * 2;
        if (Math.abs(verticalOffset) <= verticalHeight) {

            titleImageView.setVisibility(View.VISIBLE);
            goTopTextView.setVisibility(View.GONE);

            shareImageView.setImageResource(R.mipmap.icon_nav_share_white);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            StatusBarCompat.cancelLightStatusBar(getActivity());

        } else {
            titleImageView.setVisibility(View.GONE);
            goTopTextView.setVisibility(View.VISIBLE);

            shareImageView.setImageResource(R.mipmap.icon_nav_share_black);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            StatusBarCompat.changeToLightStatusBar(getActivity());

            // The alpha ramps linearly from 0.5 at zero scroll to 1 at twice the header height.
            // Example: with a 150px header, checkHeight is 300; a scroll of 200 gives 0.5 + 200 ×
            // 0.5 / 300 ≈ 0.83, and 300 or more gives 1.
            if (Math.abs(verticalOffset) >= checkHeight) {
                headerLayout.setAlpha(1);
            } else {
                headerLayout.setAlpha(0.5f + (Math.abs(verticalOffset) * (1 - 0.5f) / checkHeight));
            }
        }

    }


    /**
     * Creates the three list fragments, binds them to the pager and keeps the title buttons styled
     * to match the selected page.
     */
    private void initViewpager(View rootView) {
        viewPager = rootView.findViewById(R.id.viewpager);
        newsTitle = rootView.findViewById(R.id.news_title);
        trainTitle = rootView.findViewById(R.id.train_title);
        matchTitle = rootView.findViewById(R.id.match_title);

        fragments = new ArrayList<>();
        // The codes 1, 2 and 90 passed to the list fragments are the same values checked on
        // NoMoreEvent.type in onReceiveNoMore.
        matchListFragment = new MatchListFragmengV2(1);
        trainListFragment = new MatchListFragmengV2(2);
        newsListFragment = new MatchListFragmengV2(90);

        fragments.add(matchListFragment);
        fragments.add(trainListFragment);
        fragments.add(newsListFragment);

        // getItem returns the instances held in the fragments list, so the refresh and go-top code
        // talks to the same objects the pager shows.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        matchTitle.setOnClickListener((v) -> {
            viewPager.setCurrentItem(0);
        });

        trainTitle.setOnClickListener((v) -> {
            viewPager.setCurrentItem(1);
        });
        newsTitle.setOnClickListener((v) -> {
            viewPager.setCurrentItem(2);
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener reacts only to later selections, so the first tab's styling is applied
        // directly here.
        onPageChanged(0);

    }

    /**
     * The selected title gets the black rounded background with white text, and the other two get
     * the white background with dark text. A position outside 0 to 2 leaves the styling unchanged.
     */
    private void onPageChanged(int position) {
        switch (position) {
            case 0:
                matchTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_black_rectange_radius_6));
                trainTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_white_rectange_radius_6));
                newsTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_white_rectange_radius_6));

                matchTitle.setTextColor(getResources().getColor(R.color.white));
                trainTitle.setTextColor(getResources().getColor(R.color.black_010518));
                newsTitle.setTextColor(getResources().getColor(R.color.black_010518));
                break;
            case 1:
                trainTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_black_rectange_radius_6));
                matchTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_white_rectange_radius_6));
                newsTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_white_rectange_radius_6));

                trainTitle.setTextColor(getResources().getColor(R.color.white));
                matchTitle.setTextColor(getResources().getColor(R.color.black_010518));
                newsTitle.setTextColor(getResources().getColor(R.color.black_010518));
                break;
            case 2:
                newsTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_black_rectange_radius_6));
                trainTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_white_rectange_radius_6));
                matchTitle.setBackground(getResources().getDrawable(R.drawable.shape_common_white_rectange_radius_6));


                newsTitle.setTextColor(getResources().getColor(R.color.white));
                trainTitle.setTextColor(getResources().getColor(R.color.black_010518));
                matchTitle.setTextColor(getResources().getColor(R.color.black_010518));
                break;
        }
    }

    @Override
    protected void onLoadNetworkData() {

        LogUtil.d("MainActivity", "HomeTabFragment  开始请求数据");
        getBannerList(false);
        getEvents();
    }


    @Override
    public void onStart() {
        // Registration is paired with onStop so the fragment receives events only while started,
        // and each register is matched by exactly one unregister.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFinishRefresh(FinishRefreshEvent event) {
        if (null != homeRefreshLayout) {
            homeRefreshLayout.finishRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNoMore(NoMoreEvent event) {
        if (event.type == 1) { //赛事列表没有更多了
            mainBottomActivity.setBottomNavigationView(1);
        } else if (event.type == 2) {//培训列表没有更多了
        } else if (event.type == 90) {//新闻列表没有更多了
            mainBottomActivity.setBottomNavigationView(3);
        }
    }

    /**
     * The callback replaces the event strip only when the response reports success and carries a
     * non-null list. Errors and empty responses keep whatever items are already shown.
     */
    private void getEvents() {
        HttpLoader.getInstance().getEventsListForMiniapp("/Common/GetEventsListForMiniapp", new HttpListener<EventListResponse>() {
            @Override
            public void onSuccess(EventListResponse eventListResponse) {
                if (HttpResponseUtils.isSuccess(eventListResponse)) {
                    if (eventListResponse.eventsList != null) {
                        eventsAdapter.replaceData(eventListResponse.eventsList);
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }


    /**
     * Shows the go-top button only when the activity reports index 0 as current; hideFloat hides
     * it in every case. Both are no-ops before the view exists.
     */
    public void showFloat() {

        if (mainBottomActivity.getCurrentIndex() == 0) {
            if (goTopTextView != null) {
                goTopTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideFloat() {
        if (goTopTextView != null) {
            goTopTextView.setVisibility(View.GONE);
        }
    }

    private void initBanner(View rootView) {
        ImageView bg = rootView.findViewById(R.id.listview_header_bg);
        ViewGroup.LayoutParams layoutParams = bg.getLayoutParams();
        // The background keeps a 375:304 ratio to screen width. Example: a width of 1080px gives
        // 1080 × 304 / 375 = 875.52, truncated to 875px.
        layoutParams.height = (int) (ScreenUtils.getHasVirtualWidth(context) * 304f / 375f);
        banner = rootView.findViewById(R.id.banner);
        indicator = new CircleIndicator(getContext());
        indicator.getIndicatorConfig().setMargins(new IndicatorConfig.Margins(0, 0, 0, DensityUtil.dip2px(15)));


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The banner is the screen width less 32dp of margin, at 0.56 of that width in height.
        // Example: 1080px minus 96px (32dp at 3x density) gives 984px wide and 551px high.
        params.width = ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(32);
        params.height = (int) (params.width * 0.56f);

        List<BannerResponse.CarouselPicListDTO> list = new ArrayList<>();
        // A single empty placeholder item gives the banner something to bind until getBannerList
        // installs real data.
        list.add(new BannerResponse.CarouselPicListDTO());

        // Ties the banner to this fragment's lifecycle. The placeholder adapter shares the same
        // click listener as the real one.
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new ImageAdapter(getActivity(), list, bannerClickListener))
                .setIndicator(indicator, true);

    }

    /**
     * Decides whether a banner click can open its page at once. needLogin 2 requires account type
     * 2 and otherwise opens the company login; needLogin 1 requires account type 1 and otherwise
     * opens the regular login. Both logins use request code 10002, and any other needLogin value
     * skips the check.
     */
    private ImageAdapter.OnBannerClickListener bannerClickListener = new ImageAdapter.OnBannerClickListener() {
        @Override
        public void onBannerClick(BannerResponse.CarouselPicListDTO item) {
            // Kept for onActivityResult, which opens it after a login this click asks for.
            bannerCLickUrl = item.jumpUrl;

            // Example: an item with needLogin 1, clicked while logged in with account type 2,
            // shows the login and returns. onActivityResult then opens the stored URL if the
            // result is OK.
            if (item.needLogin == 2) {
                if (SettingManager.getInstance().getLoginAccountType() != 2) {
                    CompanyLoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity(), 10002);
                    return;
                }
            } else if (item.needLogin == 1) {
                if (SettingManager.getInstance().getLoginAccountType() != 1) {
                    LoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity(), 10002);
                    return;
                }

            }
            // A null jumpUrl makes the click do nothing once the login check has passed.
            if (item.jumpUrl != null) {

                CommonWebFragment.show(mainBottomActivity, item.jumpUrl);
            }
        }
    };

    private void initEventsView(View rootView) {
        eventRl = rootView.findViewById(R.id.event_rl);

        // The "more" area passes event id 0 to the activity, unlike an item click, which passes
        // the item's own id.
        rootView.findViewById(R.id.img_more_bg).setOnClickListener((v) -> {
            mainBottomActivity.setEventId(0);
        });

        eventRl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        eventRl.addItemDecoration(new EventItemDecoration((int) context.getResources().getDimension(R.dimen._dp_18), (int) context.getResources().getDimension(R.dimen._dp_3), (int) context.getResources().getDimension(R.dimen._dp_25)));
        // The adapter starts with null data, which the base adapter treats as empty. Rows show an
        // empty title for a null name.
        eventsAdapter = new BaseRecyclerAdapter<EventListResponse.EventsListDTO>(R.layout.item_home_event_layout, null) {
            @Override
            protected void convert(BaseViewHolder helper, EventListResponse.EventsListDTO item) {
                helper.setText(R.id.title, item.name == null ? "" : item.name);
                if (item.iconUrl != null) {
                    Glide.with(HomeTabFragmentV2.this.context).load(item.iconUrl).into((ImageView) helper.getView(R.id.image));
                } else {
                    // Clearing the image on a recycled row stops a previous event's icon from
                    // staying visible when this item has none.
                    Glide.with(HomeTabFragmentV2.this.context).clear((ImageView) helper.getView(R.id.image));
                }

            }

        };
        eventRl.setAdapter(eventsAdapter);
        eventsAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A null item at the position stops the click before it reaches the activity.
            if (eventsAdapter.getItem(position) == null) {
                return;
            }
            mainBottomActivity.setEventId(eventsAdapter.getItem(position).id);

        });
    }


    /**
     * Builds six fixed shortcuts. The click switch maps list positions to pages, so any reorder of
     * the list must be matched in the switch.
     */
    private void initEntranceView(View view) {
        List<EntranceItem> list = new ArrayList<>();
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title2), R.mipmap.icon_home_saishirenzheng));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title3), R.mipmap.icon_home_jifenpaiming));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title4), R.mipmap.icon_home_dengjipingding));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title5), R.mipmap.icon_home_guandan_entrance));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title6), R.mipmap.icon_home_referee));
        list.add(new EntranceItem(getString(R.string.string_home_entrance_title7), R.mipmap.icon_home_coach));
        entranceRl = view.findViewById(R.id.entrance_rl);
        entranceRl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        entranceRl.addItemDecoration(new SpaceItemDecoration((int) context.getResources().getDimension(R.dimen._dp_16), 0));
        BaseQuickAdapter<EntranceItem, BaseViewHolder> adapter = new BaseQuickAdapter<EntranceItem, BaseViewHolder>(R.layout.item_home_entrance_layout, list) {
            @Override
            protected void convert(BaseViewHolder helper, EntranceItem item) {
                helper.setText(R.id.title, item.title);
                helper.setImageResource(R.id.image, item.res);
            }

        };
        entranceRl.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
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
        });

        RelativeLayout rlIndicator = view.findViewById(R.id.rl_indicator);
        View mainLine = view.findViewById(R.id.main_line);
        // Moves the indicator line across its track in proportion to how far the shortcut row has
        // scrolled.
        entranceRl.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int contentSize = entranceRl.computeHorizontalScrollRange(); //获取内容的宽度
                int containSize = contentSize <= 0 ? 0 : contentSize; //不小于0的内容宽度
                int scrollDistance = entranceRl.computeHorizontalScrollOffset(); //滑动的距离
                // Example: a scroll range of 1500px with a visible extent of 1000px gives a
                // maximum scroll of 500px. Scrolling 250px gives 0.5, and with a 200px track and a
                // 60px line the line moves 140 × 0.5 = 70px.
                int offset = containSize - entranceRl.computeHorizontalScrollExtent(); //最大滑动距离
                // When every entrance fits (offset 0) nothing scrolls and the line stays at the
                // start.
                float percentage = offset <= 0 ? 0 : Float.parseFloat(String.valueOf(scrollDistance * 1.0 / offset)); //得到百分比

                float startOffset = 0;    // 开始位置
                float endOffset = rlIndicator.getWidth() - mainLine.getWidth();       //结束位置
                float absOffset = endOffset - startOffset; //移动的距离
                float mainLineOffset = absOffset * percentage; // 滑块x轴偏移量
                mainLine.setTranslationX(mainLineOffset);

            }
        });

        // The left title opens a fixed web page, while the right title switches the bottom
        // navigation to index 2.
        view.findViewById(R.id.title1_layout_left).setOnClickListener((v) -> {

            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Rules/JoinUS");
        });

        view.findViewById(R.id.title1_layout_right).setOnClickListener((v) -> {
            mainBottomActivity.setBottomNavigationView(2);

        });
    }


    /**
     * Each fetched list replaces the adapter, and with it the placeholder from initBanner. Real
     * items keep the same login-aware click handling. The null check skips the update when the
     * banner view does not exist.
     */
    private void getBannerList(boolean showLoading) {

        BannerLoadUtils.getInstance().getBannerList(showLoading, (list) -> {
            if (banner != null) {
                banner.setAdapter(new ImageAdapter(getActivity(), list, bannerClickListener));
            }
        });

    }


    public void setTabStyle(TabStyleBean styleBean, CustomePresenter customePresenter) {

    }


    /**
     * Only request 10002 is acted on. An OK result opens the URL stored by the last banner click,
     * and a cancelled login opens nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10013) {

        } else if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                CommonWebFragment.show(mainBottomActivity, bannerCLickUrl);
            }

        }

    }


}
