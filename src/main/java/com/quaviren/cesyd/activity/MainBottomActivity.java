/*
 * Hosts the app's main screen: five tab fragments (home, match list, association, news and
 * account) sit in one container, and the bottom navigation bar shows one and hides the one before
 * it. `lastIndex` records the tab on show and is shared by the selection listener, the back
 * button, the update check and `setTabStyle`. Launch or new-intent extras can preset the starting
 * tab and a link, which is opened in `CommonWebFragment` only for login account type 1. `onCreate`
 * reads those extras, then `initView` builds the fragments and the listener and adds everything.
 * After that it sets the tab icons for the account type and starts an update check, whose dialog
 * can open a browser or an app market.
 */
package com.quaviren.cesyd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.dialog.UpdateDialog;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.tab.AccountFragment;
import com.quaviren.cesyd.fragment.tab.CommonWebTabFragment;
import com.quaviren.cesyd.fragment.tab.HomeTabFragmentV2;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.model.response.UpdateResponse;
import com.quaviren.cesyd.util.BrowserUtil;
import com.quaviren.cesyd.util.ChannelUtil;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.StoreUtils;
import com.quaviren.cesyd.util.TimeStampUtil;
import com.quaviren.cesyd.view.TopActionBar;
import com.quaviren.cesyd.webview.CustomePresenter;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MainBottomActivity extends BaseFragmentActivity {
    private AccountFragment mAccountFragment;

    private HomeTabFragmentV2 mHomeTabFragment;
    private BottomNavigationView bottomNavigationView;
    /**
     * Extra keys read from the launch bundle. The index value must lie from 0 to 4, because it
     * indexes both `mFragments` and the menu's items.
     */
    private static final String NAVIGATION_INDEX = "OPNE_INDEX";
    private static final String OPEN_LINK = "OPNE_LINK";
    /**
     * Position in `mFragments` of the fragment now shown: 0 home, 1 match, 2 association, 3 news,
     * 4 account. The listener hides this position before overwriting it.
     */
    private int lastIndex = 0;
    private CommonConfirmDialog exitDialog;
    private CommonWebTabFragment matchListTabFragment;
    private CommonWebTabFragment menberTabFragment;
    private CommonWebTabFragment newsListTabFragment;
    private MenuItem menuItem1;
    private MenuItem menuItem2;
    private MenuItem menuItem3;
    private MenuItem menuItem4;
    private MenuItem menuItem5;
    /**
     * `setBottomNavigationView` selects by menu position, while the listener maps item ids to
     * these positions. The two agree only while the menu lists its items in this same order.
     */
    private List<Fragment> mFragments;
    private TopActionBar topActionBar;
    public static void openHomeActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainBottomActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) { // 如果 context 不是一个 activity 的，我们就创建一个新的 task,否则就在当前的task中添加
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Kept in a field so the dialog's click callbacks can dismiss it.
     */
    private UpdateDialog updateDialog;

    /**
     * An empty or null value means there is no link to open. Each new intent replaces it.
     */
    private String openLink = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("onNewIntent", "onNewIntent");
        // singleTask: a running main screen gets openHomeActivity's extras here, not in onCreate.
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        // Selecting the item runs the navigation listener, which switches fragments and updates
        // `lastIndex`.
        if (extras.containsKey(NAVIGATION_INDEX))
            setBottomNavigationView(extras.getInt(NAVIGATION_INDEX));
        // If the new intent has no link, this becomes null, so a link from an earlier launch is
        // not opened again.
        openLink = extras.getString(OPEN_LINK);
        openLinkForPersonalAccount();
    }

    /**
     * Both do nothing until `initView` has set the field. While the bar is hidden, back no longer
     * returns to the home tab first.
     */
    public void showBottom() {
        if (bottomNavigationView != null)
            bottomNavigationView.setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        if (bottomNavigationView != null)
            bottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main_bottom_navigaiton);
        // Translucent bar with light icons, the same look the listener gives the home tab.
        StatusBarCompat.translucentStatusBar(this,true);
        StatusBarCompat.cancelLightStatusBar(this);

        // Extras are read before `initView`, because `addMainFragment` uses `lastIndex` to pick
        // the visible fragment and `openLink` to open the link.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras.containsKey(NAVIGATION_INDEX))
                lastIndex = extras.getInt(NAVIGATION_INDEX);

            if (extras.containsKey(OPEN_LINK))
                openLink = extras.getString(OPEN_LINK);


        }
        initView();
        // Must follow `initView`, which assigns the menu items this changes.
        changeTabState(SettingManager.getInstance().getLoginAccountType());
        checkUpdata();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so a login type changed on another
        // screen shows in the icons. It also asks the account tab to reload user info.
        changeTabState(SettingManager.getInstance().getLoginAccountType());
        if (mAccountFragment != null) {
            mAccountFragment.getUserInfo(true);
        }
    }




    @Override
    protected void onStop() {
        super.onStop();

    }

    public void checkUpdata() {
        // Any error is ignored, and the callback returns early on a failed response.
        HttpLoader.getInstance().checkAppNewVersion("/Client/CheckAppNewVersion", 23122612, new HttpListener<UpdateResponse>() {
            @Override
            public void onSuccess(final UpdateResponse updateResponse) {
                if (!HttpResponseUtils.isSuccess(updateResponse)) {
                    return;
                }
                // The dialog is shown only if the home tab is current when the response arrives.
                // This class calls `checkUpdata` only from `onCreate`.
                if (getCurrentIndex() != 0) {
                    return;
                }
                // Both `newVersion` and its `versionName` must be present. A release without a
                // name shows no dialog.
                if (updateResponse.newVersion != null && updateResponse.newVersion.versionName != null) {


                    updateDialog = new UpdateDialog(MainBottomActivity.this, updateResponse.newVersion.versionName,
                            updateResponse.newVersion.releaseNotes, updateResponse.newVersion.versionStatus);
                    updateDialog.setUpdateClickListner(new UpdateDialog.UpdateClickListner() {
                        @Override
                        public void onConfirmClick() {
                            updateDialog.dismiss();
                            String channelId = ChannelUtil.getChannel(getBaseContext());
                            // A null URL becomes empty, so the browser and market calls never get
                            // null.
                            String downloadUrl = updateResponse.NewVersionUrl == null ? "" : updateResponse.NewVersionUrl;
                            LogUtil.d("ChannelId", channelId);
                            if (TextUtils.isEmpty(channelId) || "10100".equals(channelId)) {
                                // 渠道为空或为10100时直接浏览器下载
                                BrowserUtil.goBrowserWitchParams(getBaseContext(), downloadUrl);
                            } else {
                                // `AppStorePackageNames` must be non-null here. When it is empty,
                                // confirming only dismisses the dialog. Otherwise the first store
                                // in the matched list opens; if none matched, the first listed
                                // name is used. For example, with names `[A, B]` and a matched
                                // list `[B]`, B is launched.
                                if (!updateResponse.AppStorePackageNames.isEmpty()) {
                                    List<String> matchInstallAppMarkets = StoreUtils.matchInstallAppMarkets(YdApplication.getApplication(), updateResponse.AppStorePackageNames);
                                    // 一个都没有安装
                                    if (matchInstallAppMarkets.isEmpty()) {
                                        StoreUtils.launchAppDetail(YdApplication.getApplication(), YdApplication.getApplication().getPackageName(), updateResponse.AppStorePackageNames.get(0), downloadUrl);
                                        return;

                                    }
                                    StoreUtils.launchAppDetail(YdApplication.getApplication(), YdApplication.getApplication().getPackageName(), matchInstallAppMarkets.get(0), downloadUrl);


                                }
                            }

                        }

                        @Override
                        public void onCancelClick() {
                            // Stores the time the user declined. Nothing in this class reads it
                            // back.
                            SettingManager.getInstance().setRejectTime(TimeStampUtil.getTimestampLong());
                            updateDialog.dismiss();
                        }
                    });
                    updateDialog.show();
                }


            }

            @Override
            public void onError(String errMsg) {

            }
        });


    }


    private void initView() {
        bottomNavigationView = findViewById(R.id.navigation);
        // The bar follows lastIndex, which a recreated activity takes from its intent again.
        bottomNavigationView.setSaveEnabled(false);
        topActionBar = findViewById(R.id.topactionbar);
        // The top bar's left button goes through the same tab-then-exit logic as the system back
        // key.
        topActionBar.setLeftButtonClickListener(v -> onBackPressed());
        // A null tint list keeps the selector drawables from `changeTabState` in their own colors
        // rather than tinted.
        bottomNavigationView.setItemIconTintList(null);
        adjustNavigationIcoSize();
        menuItem1 = bottomNavigationView.getMenu().findItem(R.id.menu_main);
        menuItem2 = bottomNavigationView.getMenu().findItem(R.id.menu_match);
        menuItem3 = bottomNavigationView.getMenu().findItem(R.id.menu_menber);
        menuItem4 = bottomNavigationView.getMenu().findItem(R.id.menu_news);
        menuItem5 = bottomNavigationView.getMenu().findItem(R.id.menu_me);
        // 首页
        mHomeTabFragment = new HomeTabFragmentV2(this);

        // Three tabs are web pages under `NetUtil.BASE_URL_H5`, each with its own path.
        matchListTabFragment = new CommonWebTabFragment(this, NetUtil.BASE_URL_H5 + "/Match/MatchList");
        menberTabFragment = new CommonWebTabFragment(this, NetUtil.BASE_URL_H5 + AppConstants.Association);
        newsListTabFragment = new CommonWebTabFragment(this, NetUtil.BASE_URL_H5 + "/News/Home/");
        mAccountFragment = new AccountFragment(this);

        // Runs after `adjustNavigationIcoSize`, so these 80 by 32 dp layout sizes are the last
        // ones written.
        setImageSize(bottomNavigationView, DensityUtil.dip2px(80), DensityUtil.dip2px(32));
        // The listener uses `mFragments` before it is assigned, which works because nothing
        // selects an item until `addMainFragment` has built the list.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_main:
                    showAndHideFragment(mFragments.get(0), mFragments.get(lastIndex));
                    lastIndex = 0;
                    StatusBarCompat.translucentStatusBar(this,true);
                    StatusBarCompat.cancelLightStatusBar(this);
                    break;

                case R.id.menu_match:
                    // While this listener runs, `getSelectedItemId` still gives the previous item,
                    // so both tests hold only when the match tab is tapped again while shown. That
                    // calls `backTop` instead of switching.
                    if (lastIndex == 1 && bottomNavigationView.getSelectedItemId() == R.id.menu_match) {
                        matchListTabFragment.backTop();
                        return true;
                    }
                    showAndHideFragment(mFragments.get(1), mFragments.get(lastIndex));
                    lastIndex = 1;
                    StatusBarCompat.setStatusBarColor(this, ResourceUtil.getColor(R.color.white));
                    StatusBarCompat.changeToLightStatusBar(this);
                    break;

                case R.id.menu_me:
                    StatusBarCompat.setStatusBarColor(this, ResourceUtil.getColor(R.color.white));
                    StatusBarCompat.changeToLightStatusBar(this);
                    showAndHideFragment(mFragments.get(4), mFragments.get(lastIndex));
                    lastIndex = 4;
                    break;

                case R.id.menu_menber:
                    showAndHideFragment(mFragments.get(2), mFragments.get(lastIndex));
                    lastIndex = 2;
                    StatusBarCompat.setStatusBarColor(this, ResourceUtil.getColor(R.color.white));
                    StatusBarCompat.changeToLightStatusBar(this);


                    break;
                case R.id.menu_news:
                    // Same re-tap test as the match tab, for the news tab.
                    if (lastIndex == 3 && bottomNavigationView.getSelectedItemId() == R.id.menu_news) {
                        newsListTabFragment.backTop();
                        return true;
                    }
                    showAndHideFragment(mFragments.get(3), mFragments.get(lastIndex));
                    lastIndex = 3;
                    StatusBarCompat.setStatusBarColor(this, ResourceUtil.getColor(R.color.white));
                    StatusBarCompat.changeToLightStatusBar(this);
                    break;
            }
            // Returning true lets the bar mark the tapped item as selected. The re-tap branches
            // also return true.
            return true;
        });
        // Must be last, since loading the fragments selects the starting item and so fires the
        // listener set above.
        addMainFragment();
    }

     /**
      * Resizes every item's icon view by `R.id.icon`. Errors inside the loop are printed, and the
      * remaining items keep their size.
      */
     public void setImageSize(BottomNavigationView bnv, int width, int height) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bnv.getChildAt(0);
        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                ImageView icon = (ImageView) item.findViewById(R.id.icon);
                icon.getLayoutParams().width = width;
                icon.getLayoutParams().height = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * `checkUpdata` and `setTabStyle` use this to decide what to do.
     */
    public int getCurrentIndex() {
        return lastIndex;
    }

    private int DEFAULT_INDEX = 0;

    private void adjustNavigationIcoSize() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Sets each item's icon to 32 dp square. `setImageSize` later widens the layout to 80 dp.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            itemView.setIconSize(DensityUtil.dip2px(32));
        }


    }

    /**
     * `state` is the login account type: 2 picks the `_c` icon set, and any other value the `_p`
     * set. The association icon is the same in both, so a type of 1 gives `home_p`, `match_p`,
     * `association`, `news_p` and `me_p`.
     */
    public void changeTabState(int state) {
        if (state == 2) {
            menuItem1.setIcon(getResources().getDrawable(R.drawable.selector_tab_home_c));
            menuItem2.setIcon(getResources().getDrawable(R.drawable.selector_tab_match_c));
            menuItem3.setIcon(getResources().getDrawable(R.drawable.selector_tab_association));
            menuItem4.setIcon(getResources().getDrawable(R.drawable.selector_tab_news_c));
            menuItem5.setIcon(getResources().getDrawable(R.drawable.selector_tab_me_c));
        } else {
            menuItem1.setIcon(getResources().getDrawable(R.drawable.selector_tab_home_p));
            menuItem2.setIcon(getResources().getDrawable(R.drawable.selector_tab_match_p));
            menuItem3.setIcon(getResources().getDrawable(R.drawable.selector_tab_association));
            menuItem4.setIcon(getResources().getDrawable(R.drawable.selector_tab_news_p));
            menuItem5.setIcon(getResources().getDrawable(R.drawable.selector_tab_me_p));
        }
    }

    /**
     * 加载主页fragment
     */
    private void addMainFragment() {
        // The order of this list fixes the indices used by `lastIndex`, the listener and
        // `setEventId`.
        mFragments = new ArrayList<>();
        mFragments.add(mHomeTabFragment);
        mFragments.add(matchListTabFragment);
        mFragments.add(menberTabFragment);
        mFragments.add(newsListTabFragment);

        mFragments.add(mAccountFragment);
        initLoadFragment(R.id.framepage, lastIndex, mFragments);
    }

    /**
     * Selecting by code runs the listener as a tap would. `index` is a menu position and must lie
     * from 0 to 4.
     */
    public void setBottomNavigationView(int index) {
        if (bottomNavigationView == null)
            return;
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(index).getItemId());
    }


    /**
     * 添加fragment
     */
    private void initLoadFragment(int container, int currentIndex, List<Fragment> mFragments) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A recreated activity gets back the fragments it had; the new tabs take their place.
        for (Fragment restored : manager.getFragments()) {
            transaction.remove(restored);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            // All five fragments are added at once and stay attached. Tabs later switch only by
            // show and hide, so each tab keeps its state.
            transaction.add(container, mFragments.get(i), mFragments.get(i).getClass().getName());
            if (i != currentIndex) {
                transaction.hide(mFragments.get(i));
            }
        }
        // The commit is queued, and the listener's show/hide from `setBottomNavigationView` goes
        // into a later transaction that runs after it. For a starting index of 3, fragment 3 is
        // the only one left visible, and the listener's show(3)/hide(3) does nothing.
        transaction.commitAllowingStateLoss();
        setBottomNavigationView(currentIndex);
        // Runs after the tabs are in place, so the link page opens over them.
        openLinkForPersonalAccount();
    }

    private void openLinkForPersonalAccount() {
        // The link passed at launch or in a new intent is opened only for login account type 1.
        if (!TextUtils.isEmpty(openLink) && SettingManager.getInstance().getLoginAccountType() == 1) {
            CommonWebFragment.show(this, openLink);
        }
    }

    private void showAndHideFragment(Fragment showFragment, Fragment hideFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // When the same tab is chosen again, no transaction is committed.
        if (showFragment != hideFragment) {
            transaction.show(showFragment).hide(hideFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onBackPressed() {
        // From any other tab with the bar visible, back returns to home first. Only back on home,
        // or with the bar hidden, reaches the exit dialog.
        if (lastIndex != 0 && bottomNavigationView.getVisibility() == View.VISIBLE) {
            setBottomNavigationView(0);
            return;
        }

        // A second back press while the dialog is up closes it. Otherwise a new dialog is built on
        // each press.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            return;
        }
        exitDialog = new CommonConfirmDialog(this, getString(R.string.string_exit_application), getString(R.string.string_exit_confirm));
        exitDialog.setClickListner(new CommonConfirmDialog.ClickListner() {
            @Override
            public void onConfirmClick() {
                // Closes every other activity in `ActivityStack` and then this one, ending the
                // app's screens.
                ActivityStack.getInstance().finishAllActivityExcept(MainBottomActivity.class);
                finish();
            }

            @Override
            public void onCancleClick() {

            }
        });
        exitDialog.show();

    }

    public void setTabStyle(TabStyleBean styleBean, CustomePresenter presenter) {
        // A `navigationBar` of 1 gives a white bar with dark icons, and 2 a dark bar with light
        // icons. Any other value leaves the status bar as it is.
        if (styleBean.navigationBar == 1) {
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
            StatusBarCompat.changeToLightStatusBar(this);
        } else if (styleBean.navigationBar == 2) {
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#1b1c1e"));
            StatusBarCompat.cancelLightStatusBar(this);
        }

        // The style reaches only the home and account tabs. On the web tabs only the status bar
        // changes.
        switch (getCurrentIndex()) {
            case 0:
                mHomeTabFragment.setTabStyle(styleBean, presenter);
                break;
            case 4:
                mAccountFragment.setTabStyle(styleBean, presenter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing until `initView` has made the match tab. Otherwise it switches to tab 1 through
     * the listener and then hands that tab the event id.
     */
    public void setEventId(Integer eventId) {
        if (matchListTabFragment != null) {
            setBottomNavigationView(1);

            matchListTabFragment.setEventId(eventId);
        }
    }
}
