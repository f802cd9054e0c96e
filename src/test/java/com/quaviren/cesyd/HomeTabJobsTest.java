/*
 * Drives MainBottomActivity under Robolectric, with server replies served by Standin, and checks
 * the update dialog, the sport filter and the home tab as a user reaches them. Every test first
 * calls start(), which activates Standin, builds the activity and polls until the update dialog,
 * the five-item sport strip and the type 1 and type 2 lists are all present. start() then drains
 * the activities already started, so each later started() sees only what the test itself caused.
 * Helpers find views by id, by the entry type of a list's first row or by visibility, scroll
 * RecyclerViews so rows get bound, and pop the next started Intent. opened() also checks that
 * CommonWebFragment was the target and returns its URL.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.dialog.ShareWithGenerateDialog;
import com.quaviren.cesyd.dialog.UpdateDialog;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.download.BannerLoadUtils;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse.ContinueListDTO;
import com.quaviren.cesyd.model.response.UpdateResponse;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The version check, the sport filter and the home tab, on MainBottomActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabJobsTest {
    /**
     * Prefix for the relative page paths in the assertions; pages expected under another host are
     * compared to full URLs instead.
     */
    private static final String H5 = NetUtil.BASE_URL_H5;
    /**
     * Set by start(); find, list and visible all read from it, so they only work after start() has
     * run.
     */
    private MainBottomActivity a;

    /**
     * The first dialog after start is the update dialog, and with the default channel its update
     * button starts a VIEW intent for the file URL and closes the dialog. With channel 10200 the
     * button targets a market package: the first listed one while none is installed, then the one
     * installed. Closing a later dialog stores a reject time.
     */
    @Test
    public void updateDialogOpensBrowserOrMarketAndCancelIsSentWithTheNextCheck() {
        start();
        UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("V 2.4.0", this.<TextView>in(d, R.id.current_version).getText().toString());
        assertEquals("1. 首页赛事列表改版\n2. 修复已知问题", this.<TextView>in(d, R.id.tv_update_content).getText().toString());
        in(d, R.id.tv_update).performClick(); // channel 10100: the browser
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://backend.example/files/sample.pdf", i.getDataString());
        assertFalse(d.isShowing());
        // channelId is static and shared by every test in the JVM; restoring it in finally keeps
        // "10200" from leaking into later tests even when an assertion in the block fails.
        String channel = AppConstants.channelId;
        try {
            AppConstants.channelId = "10200"; // a market channel: first listed market, then the first one installed
            // confirmUpdate runs a fresh check, waits for a new dialog instance and returns the
            // intent its update button started.
            assertEquals("com.huawei.appmarket", confirmUpdate().getPackage());
            PackageInfo market = new PackageInfo();
            market.packageName = "com.tencent.android.qqdownloader";
            market.applicationInfo = new ApplicationInfo();
            market.applicationInfo.packageName = market.packageName;
            // Registering the package with Robolectric's package manager lets the activity's
            // installed-app lookup find it, which changes the chosen target.
            shadowOf(a.getPackageManager()).installPackage(market);
            i = confirmUpdate();
            assertEquals("com.tencent.android.qqdownloader", i.getPackage());
            assertEquals("market://details?id=com.quaviren.cesyd", i.getDataString());
        } finally {
            AppConstants.channelId = channel;
        }
        // nextDialog waits on a different dialog instance, so this check has to open a new dialog
        // rather than reuse the one confirmUpdate left.
        a.checkUpdata();
        in(nextDialog(), R.id.update_close).performClick();
        // Only shows that closing stored some positive time; the exact value is not checked.
        assertTrue(SettingManager.getInstance().getRejectTime() > 0);
        // A direct call to the check endpoint, made after the close, comes back with newVersion
        // null.
        assertNull(Standin.call(UpdateResponse.class, l -> HttpLoader.getInstance()
                .checkAppNewVersion("/Client/CheckAppNewVersion", 23122612, l)).newVersion);
    }

    /**
     * Reads the strip's five titles in order, taps the second, and expects the matches tab plus a
     * refreshPageData call with EventsId 4 once its page has finished; the more button then sends
     * EventsId 0.
     */
    @Test
    public void sportStripAndMoreOpenTheMatchesTabFilteredBySport() {
        start();
        RecyclerView strip = a.findViewById(R.id.event_rl);
        List<String> names = new ArrayList<>();
        // item scrolls each position into view first, since RecyclerView only has holders for rows
        // it has laid out.
        for (int p = 0; p < 5; p++) {
            names.add(this.<TextView>in(item(strip, p), R.id.title).getText().toString());
        }
        assertEquals(List.of("足球", "乒乓球", "羽毛球", "篮球", "网球"), names);
        item(strip, 1).performClick();
        // The tab switch is posted to the main looper; idling runs it before the selection is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.menu_match, this.<BottomNavigationView>find(R.id.navigation).getSelectedItemId());
        // visible() demands exactly one shown WebView, so WebViews in hidden tabs are not counted.
        WebView page = (WebView) visible(WebView.class);
        // Robolectric's WebView never finishes loading by itself, so onPageFinished is called by
        // hand with the last loaded URL to release the queued script.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl()); // the id waited for the page
        assertEquals("javascript:refreshPageData('{\"EventsId\":4}')", shadowOf(page).getLastEvaluatedJavascript());
        find(R.id.img_more_bg).performClick();
        assertEquals("javascript:refreshPageData('{\"EventsId\":0}')", shadowOf(page).getLastEvaluatedJavascript());
    }

    /**
     * The three pictures come in order; banner 0 opens its page at once, banner 1 first starts the
     * personal login and opens its page after a RESULT_OK, and banner 2, for a personal user,
     * starts the company login.
     */
    @Test
    public void bannerOpensItsPageOrTheLoginItNeeds() {
        start();
        Banner banner = find(R.id.banner);
        // Banners arrive from a background request, so waitFor polls until three real items are
        // set.
        waitFor("banners", () -> banner.getRealCount() == 3);
        List<String> pics = new ArrayList<>();
        for (int p = 0; p < 3; p++) {
            pics.add(((BannerResponse.CarouselPicListDTO) banner.getAdapter().getData(p)).picUrl);
        }
        assertEquals(List.of("https://backend.example/pics/banner-1.png", "https://backend.example/pics/banner-2.png",
                "https://backend.example/pics/banner-3.png"), pics);
        tapBanner(banner, 0);
        assertEquals("https://apiv2.production.example/web/#/Activity/FitnessSeason", opened());
        tapBanner(banner, 1); // NeedLogin 1, logged out: personal login, then the banner's page
        Intent login = started();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("arg_fragment_class_name"));
        // Logging in before the result is delivered means the activity's result handling sees a
        // logged-in user and goes on to the banner's page.
        Standin.login("13800000001", "abc123456");
        // Delivers RESULT_OK for the exact login intent that was started, as if that screen had
        // finished.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("https://apiv2.production.example/web/#/Athlete/LevelApply", opened());
        tapBanner(banner, 2); // NeedLogin 2 as a personal user: company login
        assertEquals(CompanyLoginFragment.class.getName(), started().getStringExtra("arg_fragment_class_name"));
    }

    /**
     * Rebinds a banner page from banner 1 to banner 2 while banner 1's picture is still
     * downloading, then checks that the download ending later leaves the page's Glide request
     * object untouched.
     */
    @Test
    public void aRecycledBannerPageKeepsItsOwnPictureWhenALateDownloadEnds() {
        start();
        Banner banner = find(R.id.banner);
        waitFor("banners", () -> banner.getRealCount() == 3);
        BannerAdapter ad = banner.getAdapter();
        String first = ((BannerResponse.CarouselPicListDTO) ad.getData(0)).picUrl;
        // Both first pictures must already be cached before the removal, so that only banner 1's
        // is fetched again.
        Map<String, String> cached = BannerLoadUtils.getInstance().getPicMap();
        waitFor("pictures", () -> cached.containsKey(first) && cached.containsKey(((BannerResponse.CarouselPicListDTO) ad.getData(1)).picUrl));
        cached.remove(first); // banner 1's picture is downloaded again when it is bound
        // ViewPager2's first child is its inner RecyclerView; the holder at adapter position 1 is
        // the page that gets rebound.
        RecyclerView.ViewHolder page = ((RecyclerView) banner.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(1);
        ad.onBindViewHolder(page, 1);
        ad.onBindViewHolder(page, 2); // the page now shows banner 2
        // Glide keeps the request of a custom view target in this tag, so an unchanged object
        // means no other load replaced it on the view.
        Object request = page.itemView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // One second past now leaves room for banner 1's download and its callback to run before
        // the check.
        long late = System.currentTimeMillis() + 1000; // banner 1's download (and its callback) is over by then
        waitFor("download", () -> cached.containsKey(first) && System.currentTimeMillis() > late);
        assertSame(request, page.itemView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /**
     * Rebinds row 0 of the matches list with a finished training, a match and a news entry in
     * turn, checking that no view state from one entry type leaks into the next.
     */
    @Test
    public void aRecycledRowShowsOnlyItsOwnEntry() {
        start();
        RecyclerView matches = list(1);
        // match is the matches list's first row; ended is row 3 of the type 2 list.
        ContinueListDTO match = (ContinueListDTO) data(matches).get(0), ended = (ContinueListDTO) data(list(2)).get(3);
        find(R.id.news_title).performClick();
        // The news list is only created after the news title is tapped, so waitFor polls until a
        // list with type 90 rows exists.
        waitFor("news", () -> list(90) != null);
        ContinueListDTO news = (ContinueListDTO) data(list(90)).get(0);
        View row = item(matches, 0);
        TextView tag = in(row, R.id.tag_text);
        bind(matches, ended); // a finished training: no tag, and no sport icon on it
        assertNull(tag.getCompoundDrawables()[0]);
        bind(matches, match);
        // After the training, a match again shows its tag with a sport icon, so the bind must
        // restore what the previous entry cleared.
        assertTrue(tag.isShown());
        assertTrue(tag.getCompoundDrawables()[0] != null);
        bind(matches, news);
        // Every one of these match-only views must be hidden on a news row.
        for (int id : new int[]{R.id.match_abnormal_state, R.id.tag_layout, R.id.match_level, R.id.match_point, R.id.match_location}) {
            assertFalse(in(row, id).isShown());
        }
        bind(matches, match);
        assertTrue(in(row, R.id.match_abnormal_state).isShown() && in(row, R.id.match_location).isShown());
        ImageView picture = in(row, R.id.item_img);
        // The picture loads asynchronously; the wait ends once the drawable no longer comes from
        // the default resource.
        waitFor("picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.banner_default);
        // Edits the same object that bind puts back into row 0, so the adapter data holds the
        // match with both URLs cleared.
        match.subleagueInfo.description.coverThumbUrl = match.subleagueInfo.description.logoUrl = null;
        bind(matches, match); // a match with no picture shows the default one
        assertEquals(R.mipmap.banner_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks paging by last id on the matches, trainings and news lists, the page each row opens,
     * and what each list's end footer does.
     */
    @Test
    public void listsPageByLastIdOpenTheirItemsAndTheEndFooterSwitchesTab() {
        start();
        RecyclerView matches = list(1);
        // The first page holds 10 rows.
        assertEquals(10, data(matches).size());
        waitForEnd(matches); // 10 + 3, then an empty page ends it and keeps the rows
        assertEquals(13, data(matches).size());
        // Row 12, the 13th and last, carries id 1001.
        assertEquals(1001, (int) ((ContinueListDTO) data(matches).get(12)).id);
        item(matches, 0).performClick();
        assertEquals(H5 + "/Match/MatchDetail/5013", opened());
        endFooter(matches).performClick();
        assertEquals(R.id.menu_match, this.<BottomNavigationView>find(R.id.navigation).getSelectedItemId());
        // Back to the home tab; idling lets the switch finish before list(2) searches the pager.
        a.setBottomNavigationView(0);
        ShadowLooper.idleMainLooper();

        RecyclerView trainings = list(2);
        waitForEnd(trainings);
        item(trainings, 0).performClick();
        assertEquals(H5 + "/Training/TrainingDetail/3004", opened());
        // performClick returns false when no click listener is set, so the training footer has no
        // action.
        assertFalse(endFooter(trainings).performClick()); // type 2: no footer action

        find(R.id.news_title).performClick();
        waitFor("news", () -> list(90) != null);
        RecyclerView news = list(90);
        waitForEnd(news);
        assertEquals(4, data(news).size());
        item(news, 0).performClick();
        assertEquals("https://apiv2.production.example/web/#/News/NewsDetail/9004", opened());
        endFooter(news).performClick();
        assertEquals(R.id.menu_news, this.<BottomNavigationView>find(R.id.navigation).getSelectedItemId());
    }

    /**
     * Empties the banner, sport strip and training list, pulls to refresh, and waits until
     * refreshing stops and every part is filled again.
     */
    @Test
    public void pullToRefreshReloadsBannerSportsAndListsAndEnds() {
        start();
        RecyclerView matches = list(1), trainings = list(2), strip = find(R.id.event_rl);
        Banner banner = find(R.id.banner);
        waitForEnd(matches);
        // Emptying these first means the counts checked below can only come from the reload.
        banner.setDatas(new ArrayList<>());
        ((BaseQuickAdapter<?, ?>) strip.getAdapter()).setList(null);
        ((BaseQuickAdapter<?, ?>) trainings.getAdapter()).setList(null);
        SmartRefreshLayout refresh = find(R.id.homeRefreshLayout);
        // SmartRefreshLayout starts refreshing from the touch events alone, checked at once below.
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitFor("reload", () -> !refresh.isRefreshing() && banner.getRealCount() == 3
                && strip.getAdapter().getItemCount() == 5 && data(trainings).size() == 4
                && data(matches).size() == 10); // the matches' first page again, not appended (13 + 10)
    }

    /**
     * Each of the six entrance positions opens its page; the left title opens JoinUS and the right
     * one selects the menu_menber tab.
     */
    @Test
    public void entrancesJoinUsAndAssociation() {
        start();
        RecyclerView entrances = find(R.id.entrance_rl);
        String[] pages = {"/Competition/EventCertificationList", "/Integral/IntegralRanking",
                "/Athletes/AthleteCertificationList", "MasterScore/Home", "/Referee/RefereeList", "/Coach/CoachList"};
        for (int p = 0; p < pages.length; p++) {
            item(entrances, p).performClick();
            assertEquals(H5 + pages[p], opened());
        }
        find(R.id.title1_layout_left).performClick();
        assertEquals(H5 + "/Rules/JoinUS", opened());
        find(R.id.title1_layout_right).performClick();
        assertEquals(R.id.menu_menber, this.<BottomNavigationView>find(R.id.navigation).getSelectedItemId());
    }

    /**
     * Scrolling down with the app bar collapsed shows the go-top button; tapping it returns to row
     * 0 with the bar expanded and the button hidden. The share dialog then lists an installed
     * ACTION_SEND target whose intent carries the download link.
     */
    @Test
    public void backToTopAndJ18ShareTheDownloadLink() throws Exception {
        start();
        RecyclerView matches = list(1);
        AppBarLayout bar = find(R.id.appbar_layout);
        // Scrolls the list down and collapses the app bar without animation, so the go-top button
        // shows after one idle.
        matches.scrollToPosition(9);
        bar.setExpanded(false, false);
        ShadowLooper.idleMainLooper();
        View top = find(R.id.gotop_textview);
        assertTrue(top.isShown());
        top.performClick();
        // Advances the main looper clock by one second so the posted scroll and expansion run to
        // their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((LinearLayoutManager) matches.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(0, bar.getTop());
        assertFalse(top.isShown());

        Standin.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", Intent.ACTION_SEND, "*/*");
        find(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareWithGenerateDialog && share.isShowing());
        RecyclerView platforms = share.findViewById(R.id.share_recyclerview);
        ShadowLooper.idleMainLooper();
        platforms.findViewHolderForAdapterPosition(0).itemView.performClick(); // 微信
        // Only checks that the shared text contains the download link.
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("https://download.example/app_download/"));
    }

    // ---- helpers ----

    /** Activates, launches the main screen and waits for the home data and the update dialog. */
    private void start() {
        Standin.activate();
        // setup() runs the activity through create, start, resume and visible.
        a = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // All four conditions are polled together because the dialog, the strip and the two lists
        // come from separate requests.
        waitFor("home data", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ((RecyclerView) find(R.id.event_rl)).getAdapter().getItemCount() == 5 && list(1) != null && list(2) != null);
        // Each call pops one started intent, so the empty loop drains the queue left by startup.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * The new dialog must show after this call records old, as it does when the check reply comes
     * back asynchronously.
     */
    private UpdateDialog nextDialog() {
        Dialog old = ShadowDialog.getLatestDialog();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != old);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private Intent confirmUpdate() {
        a.checkUpdata();
        in(nextDialog(), R.id.tv_update).performClick();
        return started();
    }

    /**
     * Pops the next started intent, so each intent can be read only once; an empty queue fails
     * with "nothing started".
     */
    private Intent started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started", i != null);
        return i;
    }

    /** The URL CommonWebFragment was started with. */
    private String opened() {
        // The web page is opened through a host activity named by this extra, with the URL inside
        // the args bundle.
        Intent i = started();
        assertEquals(CommonWebFragment.class.getName(), i.getStringExtra("arg_fragment_class_name"));
        return i.getBundleExtra("arg_fragment_args").getString(CommonWebFragment.URL);
    }

    /**
     * The cast is unchecked; a wrong view type shows up as a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V find(int id) {
        return (V) a.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V in(Dialog d, int id) {
        return (V) d.findViewById(id);
    }

    private static <V extends View> V in(View v, int id) {
        return v.findViewById(id);
    }

    /** The view showing adapter position p, scrolled into view. */
    private static View item(RecyclerView rv, int p) {
        rv.scrollToPosition(p);
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition gives null for a position not laid out, which would
        // throw here.
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    /** Binds item to row 0 of rv, the way the list binds a row it reuses. */
    @SuppressWarnings("unchecked")
    private static void bind(RecyclerView rv, ContinueListDTO item) {
        // Replaces the data at 0 without notifying, then binds straight onto the existing holder,
        // so the old row views are reused just as on recycling.
        BaseQuickAdapter<ContinueListDTO, BaseViewHolder> ad = (BaseQuickAdapter<ContinueListDTO, BaseViewHolder>) rv.getAdapter();
        ad.getData().set(0, item);
        ad.onBindViewHolder((BaseViewHolder) rv.findViewHolderForAdapterPosition(0), 0);
    }

    private static List<?> data(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** The home list (in the pager) whose rows are of entry type t. */
    private RecyclerView list(int t) {
        List<RecyclerView> all = new ArrayList<>();
        collect(find(R.id.viewpager), all);
        for (RecyclerView rv : all) {
            if (!data(rv).isEmpty() && ((ContinueListDTO) data(rv).get(0)).entryType == t) {
                return rv;
            }
        }
        return null;
    }

    private static void collect(View v, List<RecyclerView> out) {
        // A matching RecyclerView is added and not searched further, so lists nested in its rows
        // are never collected.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BaseQuickAdapter) {
            out.add((RecyclerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private View visible(Class<? extends View> type) {
        List<View> out = new ArrayList<>();
        visible(a.getWindow().getDecorView(), type, out);
        // Exactly one shown view of the type is required; zero or several fail here.
        assertEquals(1, out.size());
        return out.get(0);
    }

    private static void visible(View v, Class<? extends View> type, List<View> out) {
        // A hidden view cuts off its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visible(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Scrolls to the footer until the stand-in has no more (BRVAH loads more when the footer binds). */
    private static void waitForEnd(RecyclerView rv) {
        BaseQuickAdapter<?, ?> ad = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Each poll scrolls to the last position, the load-more footer, whose binding asks for the
        // next page; polling stops once an empty page sets the status to End.
        waitFor("end of list", () -> {
            rv.scrollToPosition(ad.getItemCount() - 1);
            return ad.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End;
        });
    }

    private static View endFooter(RecyclerView rv) {
        // The last adapter position is the footer; its end view must be shown, or the list has not
        // reached its end.
        View end = in(item(rv, rv.getAdapter().getItemCount() - 1), R.id.load_more_load_end_view);
        assertTrue(end.isShown());
        return end;
    }

    private static void tapBanner(Banner banner, int p) {
        banner.setCurrentItem(p + 1, false); // a looping banner: real item p is at p + 1
        // Idling lets ViewPager2 lay out the new page before its holder is looked up.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) banner.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(p + 1).itemView.performClick();
    }

    /** A finger drags from the top of the home tab down by 300 px. */
    private static void pull(View v) {
        // Event times are t plus the y value, so the moves are 50 ms apart and the up comes at t +
        // 400.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Six moves, at y 60, 110, 160, 210, 260 and 310, take the finger from 10 to 310, a 300 px
        // drag.
        for (int y = 60; y <= 310; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 310, 0));
    }
}
