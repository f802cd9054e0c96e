/*
 * Drives HttpLoader's request methods one after another through Standin.call, which hands each
 * method a listener and returns the reply decoded into the named response class, then checks one
 * field of each reply. The single test runs in a fixed order because later calls depend on what
 * earlier ones stored in SettingManager. That includes the tokens from the SMS login, the
 * refreshed access token, the company access token and the one-time tokens from the company
 * pre-logins. ok rejects any reply whose code is not 0, and smsLogin bundles the send-code,
 * read-code and login steps that three of the flows share.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.call;
import static com.quaviren.cesyd.Standin.control;
import static com.quaviren.cesyd.Standin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.CompanyInfoResponse;
import com.quaviren.cesyd.model.response.EventListResponse;
import com.quaviren.cesyd.model.response.LoginResponse;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse;
import com.quaviren.cesyd.model.response.PersonalInfoResponse;
import com.quaviren.cesyd.model.response.RefreshTokenResponse;
import com.quaviren.cesyd.model.response.SubLeagueListResponse;
import com.quaviren.cesyd.model.response.SwitchLoginResponse;
import com.quaviren.cesyd.model.response.UpdateResponse;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.model.response.VerifyCodeResponse;
import com.quaviren.cesyd.util.SettingManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every other HttpLoader method reaches its path on the stand-in and gets its reply decoded. */
@RunWith(RobolectricTestRunner.class)
public class HttpLoaderCallsTest {
    private final HttpLoader h = HttpLoader.getInstance();

    /**
     * Fails with the server's own message as the assertion text when the code is not 0, so a
     * refused call shows why; it returns the same response so a field check can chain onto it.
     */
    private static <T extends BaseResponse> T ok(T r) {
        assertEquals(r.message, 0, r.code);
        return r;
    }

    @Test
    public void eachCallReachesItsPathAndItsReplyIsDecoded() {
        // Activation stores the request and response keys in SettingManager, and the calls below
        // are made only after that.
        Standin.activate();
        SettingManager s = SettingManager.getInstance();
        // content
        assertEquals("全民健身季", ok(call(BannerResponse.class, l -> h.getAppCarouselPicList("/Home/GetAppCarouselPicList", l))).carouselPicList.get(0).name);
        assertEquals("足球", ok(call(EventListResponse.class, l -> h.getEventsListForMiniapp("/Common/GetEventsListForMiniapp", l))).eventsList.get(0).name);
        assertEquals(3, ok(call(SubLeagueListResponse.class, l -> h.getSubLeagueList(0, 3, "/SubLeague/GetSubLeagueList", l))).continuedList.size());
        assertEquals("乒乓球裁判员培训班", ok(call(MixEntryPageListResponse.class, l -> h.getMixentryList(2, 0, 10, "/Home/GetMainListMixedEntryPageList", l))).continueList.get(0).title);
        // The boolean form is called before any reject time is stored, and its reply must offer
        // version 2.4.0.
        assertEquals("2.4.0", ok(call(UpdateResponse.class, l -> h.checkAppNewVersion("/Client/CheckAppNewVersion", true, l))).newVersion.versionName);
        s.setRejectTime(System.currentTimeMillis() / 1000); // declined just now: the numbered form stays quiet
        // With the reject time set to the current second, the numbered form still answers code 0,
        // but newVersion must be null.
        assertNull(ok(call(UpdateResponse.class, l -> h.checkAppNewVersion("/Client/CheckAppNewVersion", 23122612, l))).newVersion);
        // getServiceTime takes a raw OkHttp Callback instead of a typed listener, so the body is
        // kept as text in an AtomicReference that the callback writes and waitFor polls.
        AtomicReference<String> time = new AtomicReference<>();
        h.getServiceTime(new Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                // A failure is turned into a JSON reply with Code -1, so the code check below
                // fails with the exception text instead of the wait running out.
                time.set("{\"Code\":-1,\"Message\":\"" + e + "\"}");
            }

            @Override
            public void onResponse(okhttp3.Call c, Response r) throws IOException {
                time.set(r.body().string());
            }
        });
        waitFor("server time", () -> time.get() != null);
        JsonObject t = JsonParser.parseString(time.get()).getAsJsonObject();
        assertEquals(time.get(), 0, t.get("Code").getAsInt());
        // Only the length of ServerDateTime is checked, not its value, because the server clock
        // keeps moving.
        assertEquals(19, t.get("ServerDateTime").getAsString().length());

        // personal: account login, SMS login, profile, avatar, token refresh, logout
        assertEquals("跑者小明", ok(call(LoginResponse.class, l -> h.appLogin("/Account/UserLogin", "13800000001", "abc123456", l))).userInfo.nickName);
        UserLoginResponse personal = smsLogin("/User/PersonalLoginOrRegisterByVerificationCode", "13800000001");
        // Storing the SMS login's pair makes the profile, avatar, refresh and logout calls below
        // run under this session.
        s.setAccessToken(personal.sessionToken.accessToken);
        s.setRefreshToken(personal.sessionToken.refreshToken);
        assertEquals("跑者小明", ok(call(PersonalInfoResponse.class, l -> h.getPersonalUserProfile("/User/GetPersonalUserProfile", l))).personalInfo.nickname);
        ok(call(BaseResponse.class, l -> h.setAvatarUrl("https://backend.example/pics/avatar-2.png", l)));
        // The refresh sends the stored pair; only the new access token is stored afterwards, and
        // the refresh token stays as it was.
        RefreshTokenResponse refreshed = ok(call(RefreshTokenResponse.class, l -> h.refreshClientToken("/Client/RefreshToken", s.getAccessToken(), s.getRefreshToken(), l)));
        assertEquals(1, refreshed.sessionToken.userType);
        s.setAccessToken(refreshed.sessionToken.accessToken);
        ok(call(BaseResponse.class, l -> h.logout("/User/Logout", l)));

        // company: pre-login gives a one-time token, company login, profile, logo, back to personal; leave as a person
        UserLoginResponse pre = smsLogin("/User/CompanyPreLoginByVerificationCode", "13800000003");
        // The company pre-login must list two audited companies and give a one-time token, which
        // is stored for the company login.
        assertEquals(2, pre.auditedCompanies.size());
        s.setOneTimeToken(pre.oneTimeToken.token);
        SwitchLoginResponse company = ok(call(SwitchLoginResponse.class, l -> h.loginToCompany("/User/LoginToCompany", 102, l)));
        // The company login answers userType 2, while the refresh and the switches back to
        // personal answer 1.
        assertEquals(Integer.valueOf(2), company.sessionToken.userType);
        s.setAccessToken(company.sessionToken.accessToken);
        assertEquals("东方篮球学校", ok(call(CompanyInfoResponse.class, l -> h.getCompanyUserProfile("/User/GetCompanyUserProfile", l))).companyInfo.name);
        ok(call(BaseResponse.class, l -> h.setLogoUrl("https://backend.example/pics/logo-102.png", l)));
        // switchToPerson is called under the company access token, with no new pre-login before
        // it.
        assertEquals(Integer.valueOf(1), ok(call(SwitchLoginResponse.class, l -> h.switchToPerson("/User/SwitchToPersonal", l))).sessionToken.userType);
        // A second pre-login supplies a fresh one-time token before loginToPersonal is called.
        s.setOneTimeToken(smsLogin("/User/CompanyPreLoginByVerificationCode", "13800000003").oneTimeToken.token);
        assertEquals(Integer.valueOf(1), ok(call(SwitchLoginResponse.class, l -> h.loginToPersonal("/User/LoginToPersonal", l))).sessionToken.userType);
    }

    /**
     * Requests a code for the phone and asserts that shouldRegister is false. It then reads the
     * issued code through the sms control request and logs in at the given path with that code and
     * the serial number from the first reply; ok must pass at both steps.
     */
    private UserLoginResponse smsLogin(String path, String phone) {
        VerifyCodeResponse sent = ok(call(VerifyCodeResponse.class, l -> h.getAppRegOrLoginVerCode("/User/SendVerificationCodeForLoginOrRegister", phone, l)));
        assertFalse(sent.shouldRegister);
        String code = control("sms?phone=" + phone).get("VerificationCode").getAsString();
        return ok(call(UserLoginResponse.class, l -> h.appRegOrMobileLogin(path, phone, code, sent.verificationSerialNumber, l)));
    }
}
