/*
 * Robolectric tests of the app's start and its main screen. They cover WelcomeActivity's agreement
 * dialog, the no-network dialog and activation, then MainBottomActivity's tabs, back handling,
 * recreation and openHomeActivity. They also check that the TerminalActivity and
 * TerminalBottomEnterActivity hosts show their fragment. Each test begins with Standin.fresh or
 * Standin.activate, so no singleton state carries over from an earlier test. Navigation is checked
 * through the shadows' queues of started activities, without running the activities that would be
 * started.
 */
package com.quaviren.cesyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.activity.TerminalBottomEnterActivity;
import com.quaviren.cesyd.activity.TestActivity;
import com.quaviren.cesyd.activity.WelcomeActivity;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.dialog.UserArgumentDialog;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.fragment.login.SettingMainFragment;
import com.quaviren.cesyd.fragment.tab.AccountFragment;
import com.quaviren.cesyd.fragment.tab.CommonWebTabFragment;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.service.KeepAliveService;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.view.TopActionBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start-up (agreement, network check, activation) and the main screen: tabs, back, the me tab bar, the page hosts. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {

    /**
     * Reads from the application-wide queue. Each call removes one intent and returns null once
     * the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle(long seconds) {
        // Advances the paused looper's clock and runs every task that falls due within that time.
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void agreementOnFirstStart() {
        // The agreement is not set in this test, so the welcome screen must show its dialog. The
        // server is reset so that the activation after agreeing can succeed.
        Standin.fresh();
        Standin.control("reset");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserArgumentDialog && dialog.isShowing());
        // the agreement keeps touches and back to itself: the screen behind is not usable before agreeing
        int passThrough = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Neither flag may be set. For example, with FLAG_NOT_TOUCH_MODAL the masked value would
        // be nonzero and touches outside the dialog would reach the screen behind it.
        assertEquals(0, dialog.getWindow().getAttributes().flags & passThrough);
        TextView text = dialog.findViewById(R.id.tv_des1);
        List<String> pages = new ArrayList<>();
        // Each link span in the text is clicked in turn and must start an ACTION_VIEW intent. The
        // two agreement pages must both be among the URLs collected.
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(text);
            Intent browser = nextStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            pages.add(browser.getDataString());
        }
        assertTrue(pages.contains(NetUtil.BASE_URL_H5 + "Rules/UserAgreement"));
        assertTrue(pages.contains(NetUtil.BASE_URL_H5 + "Rules/PrivacyAgreement"));

        TextView later = dialog.findViewById(R.id.tv_later);
        // The first tap only relabels the button to the disagree-and-exit text and keeps the
        // dialog open.
        later.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_disagree_exit), later.getText().toString());
        assertTrue(dialog.isShowing());

        // Agreeing stores the flag, closes the dialog and lets start-up go on to activation
        // against the server reset above.
        dialog.findViewById(R.id.tv_enable).performClick();
        assertTrue(SettingManager.getInstance().isAgree());
        assertFalse(dialog.isShowing());
        Standin.waitFor("activation", () -> SettingManager.getInstance().getActive());
    }

    @Test
    public void noNetworkShowsTheDialogAndSendsNothing() {
        Standin.fresh();
        // With the agreement already given, start-up goes straight to its network check.
        SettingManager.getInstance().setAgree(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device look offline to
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonConfirmDialog && dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_no_network),
                ((TextView) dialog.findViewById(R.id.tv_common_title_text)).getText().toString());
        // The request key was cleared by fresh and is still unset, which shows that no activation
        // reply was decoded.
        assertEquals("", AppConstants.RequestDigestKey);
    }

    @Test
    public void activatesThenOpensTheMainScreenAfterTheSplash() {
        Standin.fresh();
        Standin.control("reset");
        SettingManager.getInstance().setAgree(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Standin.waitFor("activation", () -> SettingManager.getInstance().getActive());
        // The response key stored in the settings shows that activation persisted its keys and did
        // not only set the flag.
        assertFalse(SettingManager.getInstance().getString(AppConstants.ResponseEncryptKey_).isEmpty());
        // The keep-alive service is started as part of start-up and is checked before the splash
        // delay runs out.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());
        // Moving the clock 2 s past activation lets the splash delay fire. The welcome screen then
        // starts the main screen and finishes itself.
        idle(2);
        assertEquals(MainBottomActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tabsSwitchAndFollowTheAccountType() {
        Standin.fresh();
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // The menu items are listed in the same order as the five tab fragments, so items[i]
        // corresponds to tabs.get(i).
        int[] items = {R.id.menu_main, R.id.menu_match, R.id.menu_menber, R.id.menu_news, R.id.menu_me};
        // Going from the last item to the first means the first selection already differs from the
        // home tab shown at start.
        for (int i = items.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(items[i]);
            idle(0);
            assertEquals(i, main.getCurrentIndex());
            for (int j = 0; j < items.length; j++) {
                // After each selection only the selected tab's fragment is visible and the other
                // four are hidden.
                assertEquals("tab " + j + " after " + i, j != i, tabs.get(j).isHidden());
            }
        }
        // re-tapping matches asks its page to scroll to the top
        nav.setSelectedItemId(R.id.menu_match);
        nav.setSelectedItemId(R.id.menu_match);
        CommonWebTabFragment matches = (CommonWebTabFragment) tabs.get(1);
        // The WebView shadow records the javascript: URL that the tab loads in response to the
        // re-tap.
        assertEquals("javascript:backTop()", shadowOf((android.webkit.WebView) matches.getView().findViewById(R.id.web_view)).getLastLoadedUrl());

        MenuItem home = nav.getMenu().findItem(R.id.menu_main);
        // With no account type set the home icon comes from the _p selector. After changeTabState
        // with type 2 it comes from the _c selector.
        assertEquals(R.drawable.selector_tab_home_p, shadowOf(home.getIcon()).getCreatedFromResId());
        SettingManager.getInstance().setLoginAccountType(2);
        // changeTabState is called explicitly, so this checks how the icon follows the type and
        // not any automatic refresh when the type is stored.
        main.changeTabState(SettingManager.getInstance().getLoginAccountType());
        assertEquals(R.drawable.selector_tab_home_c, shadowOf(home.getIcon()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedMainScreenHasItsFiveTabsBackOnHome() {
        Standin.fresh();
        ActivityController<MainBottomActivity> running = Robolectric.buildActivity(MainBottomActivity.class).setup();
        // The me tab is selected before recreation, so a tab that was really restored would show
        // up here instead of home.
        running.get().setBottomNavigationView(4);
        idle(0);
        running.recreate(); // the tabs (and the home tab's lists) come back through their empty constructors
        idle(0);
        MainBottomActivity main = running.get();
        List<String> tabs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                // Only the visible tab gets the " shown" mark, so the expected list also fixes
                // which single tab is showing.
                tabs.add(f.getClass().getSimpleName() + (f.isHidden() ? "" : " shown"));
            }
        }
        assertEquals(List.of("HomeTabFragmentV2 shown", "CommonWebTabFragment", "CommonWebTabFragment",
                "CommonWebTabFragment", "AccountFragment"), tabs);
        assertEquals(R.id.menu_main, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void backGoesHomeThenAsksThenFinishesEverything() {
        Standin.fresh();
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // A second activity is opened over the main screen, to show that exiting finishes it as
        // well.
        Activity page = Robolectric.buildActivity(TerminalActivity.class,
                TerminalActivity.newWrapIntent(main, SettingMainFragment.class, null).getIntent()).setup().get();
        main.setBottomNavigationView(3);
        idle(0);
        // a root tab's title bar has no back button of its own
        TopActionBar bar = main.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.web_view_title);
        // The title bar of tab 3's web page hides its left back area.
        assertFalse(bar.getArea(TopActionBar.AREA_LEFT).isShown());
        // Back on any tab other than home goes to home first, and no dialog appears.
        main.onBackPressed();
        assertEquals(0, main.getCurrentIndex());
        // Back on home asks for confirmation instead of leaving at once.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CommonConfirmDialog && exit.isShowing());
        // Confirming finishes the main screen and also the page opened on top of it.
        exit.findViewById(R.id.tv_common_confirm_with_title_right).performClick();
        assertTrue(page.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void openHomeActivityOpensTheAskedTabAndPage() throws Exception {
        // The keys from activation and a logged-in user are set up before the main screen starts.
        Standin.activate();
        Standin.login("13800000001", "abc123456");
        ActivityController<MainBottomActivity> running = Robolectric.buildActivity(MainBottomActivity.class).setup();
        MainBottomActivity main = running.get();
        Bundle extras = new Bundle();
        extras.putInt("OPNE_INDEX", 4);
        extras.putString("OPNE_LINK", NetUtil.BASE_URL_H5 + "/Account/CompanyManagement");
        // The intent is started from the application context and taken from the queue instead of
        // being routed.
        MainBottomActivity.openHomeActivity(RuntimeEnvironment.getApplication(), extras);
        Intent open = nextStarted();
        // the manifest's singleTask hands the intent to the main screen already running
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(open.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        running.newIntent(open);
        idle(0);
        assertEquals(4, main.getCurrentIndex());
        assertFalse(main.getSupportFragmentManager().getFragments().get(4).isHidden());
        // The link opens as a separate page whose argument bundle carries the URL.
        Bundle page = shadowOf(main).getNextStartedActivity().getBundleExtra("arg_fragment_args");
        assertEquals(NetUtil.BASE_URL_H5 + "/Account/CompanyManagement", page.getString(CommonWebFragment.URL));
    }

    @Test
    public void meTabTopBarOpensSettings() {
        Standin.fresh();
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        main.setBottomNavigationView(4);
        AccountFragment me = (AccountFragment) main.getSupportFragmentManager().getFragments().get(4);
        ((com.quaviren.cesyd.view.TopActionBar) me.getView().findViewById(R.id.topactionbar)).getArea(com.quaviren.cesyd.view.TopActionBar.AREA_RIGHT).performClick();
        Intent settings = nextStarted();
        assertEquals(TerminalActivity.class.getName(), settings.getComponent().getClassName());
        // Settings open as TerminalActivity, with the fragment named by its class name in an
        // extra.
        assertEquals(SettingMainFragment.class.getName(), settings.getStringExtra("arg_fragment_class_name"));
    }

    @Test
    public void testActivityLogsInAndStoresTheTokens() {
        Standin.activate();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The login runs asynchronously, so the test waits until the access token is stored.
        test.findViewById(R.id.login).performClick();
        Standin.waitFor("tokens", () -> !SettingManager.getInstance().getAccessToken().isEmpty());
        assertFalse(SettingManager.getInstance().getRefreshToken().isEmpty());
    }

    @Test
    public void bottomEnterActivityShowsItsFragment() {
        Standin.fresh();
        // The wrap intent names the fragment class that the host must show in its content frame.
        FragmentActivity host = Robolectric.buildActivity(TerminalBottomEnterActivity.class,
                TerminalBottomEnterActivity.newWrapIntent(RuntimeEnvironment.getApplication(), SettingMainFragment.class, null).getIntent())
                .setup().get();
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(shown);
        assertTrue(shown instanceof SettingMainFragment && shown.isVisible());
        // The host shows the fragment itself and starts no other activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        // asked for from a context that is no activity, the page still opens (in a new task)
        TerminalBottomEnterActivity.showFragmentForResult(RuntimeEnvironment.getApplication(), SettingMainFragment.class, null, 1);
        assertEquals(TerminalBottomEnterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pageHostsKeepTheirPageWhenRecreated() {
        Standin.fresh();
        // Both hosts receive the same wrap intent, redirected to each host with setClass.
        for (Class<? extends Activity> host : List.of(TerminalActivity.class, TerminalBottomEnterActivity.class)) {
            Intent open = TerminalActivity.newWrapIntent(RuntimeEnvironment.getApplication(), LoginFragment.class, null).getIntent();
            ActivityController<? extends Activity> page = Robolectric.buildActivity(host, open.setClass(RuntimeEnvironment.getApplication(), host)).setup();
            ((TextView) page.get().findViewById(R.id.phone_edit)).setText("13800000009");
            // Recreation saves and restores instance state. If the host added a new fragment on
            // top, the phone field would come back empty.
            page.recreate();
            // the restored page with what was typed, not a new one over it
            assertEquals(host.getSimpleName(), "13800000009", ((TextView) page.get().findViewById(R.id.phone_edit)).getText().toString());
        }
    }
}
