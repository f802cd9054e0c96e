/*
 * Robolectric tests that drive the me tab, personal and company login, the company chooser and the
 * settings screen by tapping real views. They then check the activities started, the texts shown
 * and what SettingManager holds. Each test starts from Standin.fresh(), and most call
 * Standin.activate() first. control(...) changes server-side state mid-test, and call(...) makes a
 * direct request to check the outcome. Helpers at the bottom open screens, capture the next
 * started intent, read its fragment or page URL, and search the me tab's list headers.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.call;
import static com.quaviren.cesyd.Standin.control;
import static com.quaviren.cesyd.Standin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.CompanySelectFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.fragment.login.SettingMainFragment;
import com.quaviren.cesyd.fragment.tab.AccountFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.model.response.CompanyInfoResponse;
import com.quaviren.cesyd.model.response.PersonalInfoResponse;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The me tab, login and settings, driven through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Every expected page URL is built from this base. Some paths carry a leading slash and some
     * don't, exactly as the screens produce them.
     */
    private static final String H5 = NetUtil.BASE_URL_H5;

    @Before
    public void freshApp() {
        // Runs before each test, so sessions and server state from an earlier test can't leak in.
        Standin.fresh();
    }

    @Test
    public void loggedOutHeaderOpensBothLoginsContactAndHelp() {
        Standin.activate();
        MainBottomActivity m = meTab();
        oneProfileHeader(m);
        // Each start(...) clears earlier starts first, so each assertion sees only the intent from
        // its own click.
        assertEquals(LoginFragment.class.getName(), fragmentOf(start(() -> header(m, R.id.loginpage).performClick())));
        assertEquals(CompanyLoginFragment.class.getName(), fragmentOf(start(() -> header(m, R.id.companypage).performClick())));
        assertEquals(H5 + "Rules/ContactUs", page(start(() -> header(m, R.id.layout_company).performClick())));
        assertEquals(H5 + "Rules/HelpCenter", page(start(() -> header(m, R.id.layout_helop).performClick())));
    }

    @Test
    public void personalHeaderEntriesAndRefreshThatLogsOut() {
        Standin.activate();
        // A controller is kept instead of using meTab() so the lifecycle can be cycled after
        // logging in.
        ActivityController<MainBottomActivity> main = Robolectric.buildActivity(MainBottomActivity.class, meTabIntent()).setup();
        MainBottomActivity m = main.get();
        assertNotNull(header(m, R.id.loginpage));
        Standin.login("13800000001", "abc123456"); // from the login screen the header opens; back on the main screen
        // Going through stop and back to resumed is what makes the me tab pick up the new login.
        main.pause().stop().restart().start().resume();
        // The profile loads asynchronously, so the test polls until the nickname is shown.
        waitFor("nickname", () -> "跑者小明".equals(text(m, R.id.title)));
        assertEquals("会员号 P20230001", text(m, R.id.menber_num));
        assertEquals("已实名 (张*明)", text(m, R.id.text_renzheng));
        // Still two headers after the profile arrives: the profile header was replaced, not
        // stacked.
        oneProfileHeader(m);
        assertEquals(R.mipmap.icon_zhigong_3, shadowOf(((ImageView) header(m, R.id.img_dengji)).getDrawable()).getCreatedFromResId());
        // No results (notice), points and level (pages), as the profile says
        RecyclerView entries = (RecyclerView) header(m, R.id.layout_entrance);
        // Measured and laid out by hand at a large width so view holders exist for positions 1 to
        // 3 before they are tapped.
        entries.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        entries.layout(0, 0, 4000, 400);
        entries.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("您还没有比赛成绩", dialogText(R.id.tv_common_description));
        // Closed so the next tap and dialog lookup don't hit this notice.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(H5 + "/Integral/MyIntegral", page(start(() -> entries.findViewHolderForAdapterPosition(2).itemView.performClick())));
        assertEquals(H5 + "/Athletes/MyAttestationGrade", page(start(() -> entries.findViewHolderForAdapterPosition(3).itemView.performClick())));

        // the session dies elsewhere; pulling reloads the profile, whose non-zero Code logs out here
        control("revoke?token=" + s().getAccessToken());
        // A down, a 590px move and an up: 590/1.8 gives about 327px of header, which the test
        // relies on passing the refresh threshold.
        pull(m);
        waitFor("login header", () -> header(m, R.id.loginpage) != null);
        assertNull(header(m, R.id.menber_num));
        oneProfileHeader(m);
        // After the forced logout the token is an empty string, not null.
        assertFalse(s().isLogin());
        assertEquals("", s().getAccessToken());
    }

    @Test
    public void companyHeaderThenSwitchBackToPersonal() {
        Standin.activate();
        // This number has a single company, so login goes straight to the main screen instead of
        // the chooser.
        companyLogin("13800000002");
        MainBottomActivity m = meTab();
        waitFor("company", () -> "晨光体育俱乐部".equals(text(m, R.id.title)));
        assertEquals("李教练", text(m, R.id.company_name));
        assertEquals("会员号 C20230101", text(m, R.id.menber_num));
        oneProfileHeader(m);
        ImageView logo = (ImageView) header(m, R.id.header_view);
        // Polls until the logo is drawn from something other than the default placeholder
        // resource.
        waitFor("logo", () -> logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.mipmap.default_company_header);
        assertEquals(H5 + "/Competition/EventCertification", page(start(() -> header(m, R.id.layout_entrance1).performClick())));
        assertEquals(H5 + "Athletes/MyApplyForAssessment", page(start(() -> header(m, R.id.layout_entrance3).performClick())));
        // The me tab's icon shows which kind of session is active, company here and personal after
        // the switch.
        assertEquals(R.drawable.selector_tab_me_c, meIcon(m));

        // Saved to show that switching back issues a different token.
        String at = s().getAccessToken();
        header(m, R.id.back_personal).performClick();
        // Confirms the switch in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_confirm_with_title_right).performClick();
        waitFor("personal header", () -> "李教练".equals(text(m, R.id.title)));
        // Type 1 is a personal session and 2 a company session, as the assertions across these
        // tests use them.
        assertEquals(1, s().getLoginAccountType());
        assertNotEquals(at, s().getAccessToken());
        assertEquals(R.drawable.selector_tab_me_p, meIcon(m));
        assertEquals("会员号 P20230002", text(m, R.id.menber_num));
        // The header is still a single copy after switching from company to personal.
        oneProfileHeader(m);
    }

    @Test
    public void smsCodeLoginRegistersAndOpensHome() {
        Standin.activate();
        Activity a = screen(LoginFragment.class);
        TextView send = a.findViewById(R.id.getVerifyCode_button);
        smsCode(a, "13800000009");
        // The send button counts down in whole seconds, and one idle second on the main looper
        // moves it down by one.
        assertEquals("59秒后重发", send.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("58秒后重发", send.getText().toString());
        Intent home = start(() -> a.findViewById(R.id.login_btn).performClick());
        assertEquals(MainBottomActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, s().getLoginAccountType());
        assertTrue(s().isLogin());
        // A direct profile request on the new session answers code 0, so the token is accepted by
        // the server.
        assertEquals(0, call(PersonalInfoResponse.class, l -> HttpLoader.getInstance().getPersonalUserProfile("/User/GetPersonalUserProfile", l)).code);
    }

    @Test
    public void refusesUntickedAgreementWrongPhoneAndEmptyCode() {
        Standin.activate();
        Activity a = screen(LoginFragment.class);
        TextView phone = a.findViewById(R.id.phone_edit);
        CheckBox agree = a.findViewById(R.id.protocol_check);
        View login = a.findViewById(R.id.login_btn);
        phone.setText("13800000001");
        ((TextView) a.findViewById(R.id.password_edit)).setText("123456");
        login.performClick();
        assertEquals(a.getString(R.string.read_agree_register), ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        // Ten digits, one short of a mobile number.
        phone.setText("1380000000");
        login.performClick();
        assertEquals("手机号有误", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        ((TextView) a.findViewById(R.id.password_edit)).setText("");
        login.performClick();
        assertEquals(a.getString(R.string.verify_code_is_null), ShadowToast.getTextOfLatestToast());
        // Runs queued work so a late start would be caught by the next assertion.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(s().isLogin());
    }

    @Test
    public void passwordLoginForAResultAndTheRememberedPassword() {
        Standin.activate();
        // The wrong password is tried first; the right one is typed later on the same screen.
        Activity a = passwordLoginForResult("abc000000");
        TextView password = a.findViewById(R.id.password_edit);
        ((CheckBox) a.findViewById(R.id.remenber_check)).setChecked(true);
        a.findViewById(R.id.login_btn).performClick();
        // The refusal comes back from the server, so the toast is awaited rather than read at
        // once.
        waitFor("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s().isLogin());
        password.setText("abc123456");
        a.findViewById(R.id.login_btn).performClick();
        // Opened for a result, a successful login finishes the screen instead of opening the main
        // screen.
        waitFor("result", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, s().getLoginAccountType());

        Activity again = screen(LoginFragment.class);
        // The screen's delayed setup runs before switching to the password form, after which the
        // saved phone and password are filled in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        again.findViewById(R.id.account_login).performClick();
        assertEquals("13800000001", ((TextView) again.findViewById(R.id.phone_edit)).getText().toString());
        assertEquals("abc123456", ((TextView) again.findViewById(R.id.password_edit)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remenber_check)).isChecked());

        // unticked, the password is not kept for next time
        ((CheckBox) again.findViewById(R.id.remenber_check)).setChecked(false);
        ((CheckBox) again.findViewById(R.id.protocol_check)).setChecked(true);
        // Logs in again with remember unticked, and start waits for the navigation that follows.
        start(() -> again.findViewById(R.id.login_btn).performClick());
        Activity third = screen(LoginFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        third.findViewById(R.id.account_login).performClick();
        // With remember unticked last time, the password field comes back empty.
        assertEquals("", ((TextView) third.findViewById(R.id.password_edit)).getText().toString());
    }

    @Test
    public void leavingBeforeTheReplyLeavesTheCallerCancelled() {
        Standin.activate();
        Activity a = passwordLoginForResult("abc123456");
        a.findViewById(R.id.login_btn).performClick();
        // The progress dialog shown while the request is in flight.
        Dialog progress = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        waitFor("reply", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the progress dialog closes a second after the reply
            return !progress.isShowing();
        });
        // The reply came after the back press, so the caller sees RESULT_CANCELED and no session
        // was stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(s().isLogin());
    }

    @Test
    public void agreementPrivacyAndForgottenPasswordPages() {
        for (Class<? extends Fragment> f : List.of(LoginFragment.class, CompanyLoginFragment.class)) {
            Activity a = screen(f);
            assertEquals(H5 + "Rules/UserAgreement", page(start(() -> a.findViewById(R.id.protocol_text).performClick())));
            assertEquals(H5 + "Rules/PrivacyAgreement", page(start(() -> a.findViewById(R.id.protocol_text2).performClick())));
        }
        Activity a = screen(LoginFragment.class);
        // The forgotten-password link lives on the password form, reached through account_login.
        a.findViewById(R.id.account_login).performClick();
        assertEquals(H5 + "/Account/ForgetPassword", page(start(() -> a.findViewById(R.id.forget_text).performClick())));
    }

    @Test
    public void oneCompanyLogsStraightInSeveralGoToTheChooser() {
        Standin.activate();
        assertEquals(MainBottomActivity.class.getName(), companyLogin("13800000002").getComponent().getClassName());
        assertEquals(2, s().getLoginAccountType());
        assertEquals("晨光体育俱乐部", companyProfile().companyInfo.name);

        Intent chooser = companyLogin("13800000003");
        assertEquals(CompanySelectFragment.class.getName(), fragmentOf(chooser));
        // With two companies, the chooser receives them as a parcelable list under
        // auditedCompanies.
        assertEquals(2, chooser.getBundleExtra("arg_fragment_args").getParcelableArrayList("auditedCompanies").size());
    }

    @Test
    public void registerAnInstitutionOpensTheFormForAResult() {
        Activity a = screen(CompanyLoginFragment.class);
        a.findViewById(R.id.register_btn).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10001, r.requestCode);
        // Checks the request code and the registration page that is opened for a result.
        assertEquals(H5 + "/Account/AgencyRegistration?type=1", page(r.intent));
    }

    @Test
    public void chosenCardLogsInThatCompany() {
        Standin.activate();
        Activity a = build(companyLogin("13800000003"));
        RecyclerView cards = a.findViewById(R.id.recyclerview);
        // Scrolls to the second card, then idles three seconds so the scroll settles before
        // confirming.
        cards.smoothScrollToPosition(1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent home = start(() -> a.findViewById(R.id.complete_button).performClick());
        // OPNE_INDEX 4 is the me tab, the same index meTabIntent uses.
        assertEquals(4, home.getIntExtra("OPNE_INDEX", -1));
        assertEquals(2, s().getLoginAccountType());
        // The company logged in is the second card's, not the first.
        assertEquals("南岭网球中心", companyProfile().companyInfo.name);
    }

    @Test
    public void chooserLeftBeforeTheReplyShowsNoError() {
        Standin.activate();
        Intent chooser = companyLogin("13800000003");
        // SHOW_LOGIN reproduces the chooser as opened from a page's login.
        chooser.getBundleExtra("arg_fragment_args").putBoolean("SHOW_LOGIN", true); // as opened for a page's login
        ActivityController<TerminalActivity> c = Robolectric.buildActivity(TerminalActivity.class, chooser).setup();
        c.get().findViewById(R.id.complete_button).performClick();
        // The screen is destroyed while the company login request is still in flight.
        c.pause().stop().destroy();
        waitFor("company login", () -> s().getLoginAccountType() == 2);
        // Once the login lands, the destroyed screen must not raise the generic error toast.
        assertNotEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACompanyRegisterAndSkipLogInAsAPerson() {
        Standin.activate();
        // Both dialog buttons are tried in turn; either way the phone ends up logged in as a
        // person.
        for (int button : new int[] {R.id.tv_common_confirm_with_title_right, R.id.tv_common_confirm_with_title_left}) {
            build(companyLogin("13800000001"));
            assertEquals("抱歉", dialogText(R.id.tv_common_title_text));
            Intent home = start(() -> ShadowDialog.getLatestDialog().findViewById(button).performClick());
            assertEquals(4, home.getIntExtra("OPNE_INDEX", -1));
            // Only the right-hand button passes a registration page on to the main screen.
            assertEquals(button == R.id.tv_common_confirm_with_title_right ? H5 + "/Account/AgencyRegistration?type=3" : null,
                    home.getStringExtra("OPNE_LINK"));
            assertEquals(1, s().getLoginAccountType());
            assertEquals("跑者小明", call(PersonalInfoResponse.class, l -> HttpLoader.getInstance().getPersonalUserProfile("/User/GetPersonalUserProfile", l)).personalInfo.nickname);
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheMeTab() {
        Standin.activate();
        Standin.login("13800000001", "abc123456");
        String at = s().getAccessToken();
        Activity a = screen(SettingMainFragment.class);
        a.findViewById(R.id.logout).performClick();
        // Confirming the logout dialog starts the main screen.
        Intent home = start(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_confirm_with_title_right).performClick());
        assertEquals(MainBottomActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("OPNE_INDEX", -1));
        assertFalse(s().isLogin());
        assertEquals("", s().getAccessToken());
        // Logout empties both tokens locally.
        assertEquals("", s().getRefreshToken());
        // The old token is put back to show the server no longer accepts it.
        s().setAccessToken(at);
        assertEquals(9621, call(PersonalInfoResponse.class, l -> HttpLoader.getInstance().getPersonalUserProfile("/User/GetPersonalUserProfile", l)).code);
    }

    @Test
    public void checkForUpdatesPromptsAndOpensTheDownload() {
        Standin.activate();
        Activity a = screen(SettingMainFragment.class);
        a.findViewById(R.id.setting_update).performClick();
        waitFor("update prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_description) != null);
        assertEquals("发现新版本 2.4.0，是否立即更新？", dialogText(R.id.tv_common_description));
        // Confirming opens the download address in a browser through ACTION_VIEW.
        Intent browser = start(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_confirm_with_title_right).performClick());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://backend.example/files/sample.pdf", browser.getDataString());

        // with the release taken back the check answers "up to date"
        Standin.control("withdraw?version=24010815");
        a.findViewById(R.id.setting_update).performClick();
        String upToDate = a.getString(R.string.string_setting_update_noupdate);
        waitFor("up to date", () -> upToDate.equals(dialogText(R.id.tv_common_description)));
    }

    @Test
    public void rowsOpenTheirPagesAndLoginRowsHideWhenLoggedOut() {
        Activity out = screen(SettingMainFragment.class);
        assertEquals(View.GONE, out.findViewById(R.id.layout_personal_info).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.layout_acccount_protect).getVisibility());
        // Logout is INVISIBLE rather than GONE while logged out, unlike the two account rows.
        assertEquals(View.INVISIBLE, out.findViewById(R.id.logout).getVisibility());
        int[] rows = {R.id.layout_user_protcol, R.id.layout_personal, R.id.layout_help, R.id.layout_contract_us, R.id.icp_text};
        String[] pages = {H5 + "Rules/UserAgreement", H5 + "Rules/PrivacyAgreement", H5 + "Rules/HelpCenter", H5 + "Rules/ContactUs", "https://beian.miit.gov.cn"};
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // row is copied into a local so the lambda can capture it.
            assertEquals(pages[i], page(start(() -> out.findViewById(row).performClick())));
        }
        // Setting account type 1 is enough for this screen to show the logged-in rows.
        s().setLoginAccountType(1);
        Activity in = screen(SettingMainFragment.class);
        assertEquals(View.VISIBLE, in.findViewById(R.id.logout).getVisibility());
        assertEquals(H5 + "/Account/Information", page(start(() -> in.findViewById(R.id.layout_personal_info).performClick())));
        assertEquals(H5 + "Account/AccountSecurity", page(start(() -> in.findViewById(R.id.layout_acccount_protect).performClick())));
    }

    // ---- driving the screens ----

    private static SettingManager s() {
        return SettingManager.getInstance();
    }

    private static Activity build(Intent intent) {
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
    }

    private static Activity screen(Class<? extends Fragment> fragment) {
        // The fragment is wrapped in TerminalActivity through the app's own intent factory, with
        // no arguments.
        return build(TerminalActivity.newWrapIntent(RuntimeEnvironment.getApplication(), fragment, null).getIntent());
    }

    /** The login screen opened for a result, switched to the password form with the phone, password and agreement filled in. */
    private static Activity passwordLoginForResult(String password) {
        // A bare activity acts as the caller, so the login screen's result code can be read
        // afterwards.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFragment.showForResult(caller);
        // Opens the login screen from the exact intent the caller sent for a result.
        Activity a = Robolectric.buildActivity(TerminalActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen's own delayed setup runs first
        a.findViewById(R.id.account_login).performClick();
        ((TextView) a.findViewById(R.id.phone_edit)).setText("13800000001");
        ((TextView) a.findViewById(R.id.password_edit)).setText(password);
        ((CheckBox) a.findViewById(R.id.protocol_check)).setChecked(true);
        return a;
    }

    /** The main screen opened on the me tab, as the logout and the company chooser open it. */
    private static MainBottomActivity meTab() {
        return Robolectric.buildActivity(MainBottomActivity.class, meTabIntent()).setup().get();
    }

    private static Intent meTabIntent() {
        // Index 4 selects the me tab.
        return new Intent(RuntimeEnvironment.getApplication(), MainBottomActivity.class).putExtra("OPNE_INDEX", 4);
    }

    /** Runs action and gives the activity it starts (waiting for a network reply if need be). */
    private static Intent start(Runnable action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Empties the queue of started activities so only starts caused by action are returned.
        while (app.getNextStartedActivity() != null) {
            // drop earlier starts
        }
        action.run();
        // Polls instead of checking once because some starts follow a network reply.
        waitFor("a started activity", () -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    private static String fragmentOf(Intent terminal) {
        // TerminalActivity intents name the fragment to show under this extra.
        return terminal.getStringExtra("arg_fragment_class_name");
    }

    private static String page(Intent terminal) {
        // Fails unless the intent opens the web page fragment, then returns its URL argument.
        assertEquals(CommonWebFragment.class.getName(), fragmentOf(terminal));
        return terminal.getBundleExtra("arg_fragment_args").getString(CommonWebFragment.URL);
    }

    /** Phone typed, code sent, the code read from the stand-in's SMS outbox typed, agreement ticked. */
    private static void smsCode(Activity a, String phone) {
        ((TextView) a.findViewById(R.id.phone_edit)).setText(phone);
        View send = a.findViewById(R.id.getVerifyCode_button);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The button disables itself once the code is sent, which is also when the countdown
        // starts.
        waitFor("code sent", () -> !send.isEnabled());
        ((TextView) a.findViewById(R.id.password_edit)).setText(control("sms?phone=" + phone).get("VerificationCode").getAsString());
        ((CheckBox) a.findViewById(R.id.protocol_check)).setChecked(true);
    }

    /** CompanyLoginFragment as a person uses it; gives the screen it opens. */
    private static Intent companyLogin(String phone) {
        Activity a = screen(CompanyLoginFragment.class);
        smsCode(a, phone);
        return start(() -> a.findViewById(R.id.login_btn).performClick());
    }

    private static CompanyInfoResponse companyProfile() {
        return call(CompanyInfoResponse.class, l -> HttpLoader.getInstance().getCompanyUserProfile("/User/GetCompanyUserProfile", l));
    }

    private static ListView list(MainBottomActivity m) {
        // Found by its class-name tag, so the me tab's fragment must already be added.
        return m.getSupportFragmentManager().findFragmentByTag(AccountFragment.class.getName()).getView().findViewById(R.id.listview);
    }

    /** A view in the me tab's current headers, found through the list's adapter (on screen or not). */
    private static View header(MainBottomActivity m, int id) {
        ListView list = list(m);
        HeaderViewListAdapter headers = (HeaderViewListAdapter) list.getAdapter();
        // Headers are rebuilt through the adapter's getView, so views scrolled off screen are
        // still found. The helper returns null when no header holds the id.
        for (int i = 0; i < headers.getHeadersCount(); i++) {
            View v = headers.getView(i, null, list).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The list's pull header and the one profile header, each once. */
    private static void oneProfileHeader(MainBottomActivity m) {
        // One header is the list's own pull header and the other is the profile header. A third
        // would mean the profile header was added twice.
        assertEquals(2, ((HeaderViewListAdapter) list(m).getAdapter()).getHeadersCount());
    }

    private static String text(MainBottomActivity m, int id) {
        View v = header(m, id);
        // Null when the view isn't in any header, as for member info while logged out.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static void pull(MainBottomActivity m) {
        ListView list = list(m);
        // All three events share one timestamp, since the pull handling reads only the Y
        // positions.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    private static int meIcon(MainBottomActivity m) {
        BottomNavigationView nav = m.findViewById(R.id.navigation);
        // Reads which drawable resource built the me item's icon.
        return shadowOf(nav.getMenu().findItem(R.id.menu_me).getIcon()).getCreatedFromResId();
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads from the most recent dialog and fails with a null pointer if that dialog lacks the
        // view.
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
