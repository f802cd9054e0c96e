/*
 * Runs the app's background network jobs against the test server and checks what they leave in
 * SettingManager. The activation tests cover the four keys and the active flag it stores, and a
 * refused activation both through Standin.activate and on the welcome screen. The other tests
 * cover the banner list and picture files that BannerLoadUtils caches, the tokens KeepAliveService
 * rotates, and how reply codes from the profile call lead to a token refresh or a cleared login.
 * Each test starts with Standin.activate or Standin.fresh, and control requests change server
 * state, such as expiring or revoking a token, between calls.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.call;
import static com.quaviren.cesyd.Standin.control;
import static com.quaviren.cesyd.Standin.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaviren.cesyd.activity.WelcomeActivity;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.download.BannerLoadUtils;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.response.PersonalInfoResponse;
import com.quaviren.cesyd.model.response.RefreshTokenResponse;
import com.quaviren.cesyd.service.KeepAliveService;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.SettingManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activation, banner pre-load, heartbeat and session codes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Test
    public void activationStoresTheFourKeysAndSetsActive() {
        Standin.activate();
        SettingManager s = SettingManager.getInstance();
        // Each pair names a SettingManager key and the AppConstants field holding the value
        // activation produced; every value must be non-empty and stored under its key.
        String[][] keys = {{AppConstants.RequestDigestKey_, AppConstants.RequestDigestKey},
                {AppConstants.RequestEncryptKey_, AppConstants.RequestEncryptKey},
                {AppConstants.ResponseDigestKey_, AppConstants.ResponseDigestKey},
                {AppConstants.ResponseEncryptKey_, AppConstants.ResponseEncryptKey}};
        for (String[] k : keys) {
            assertFalse(k[0], k[1].isEmpty());
            assertEquals(k[0], k[1], s.getString(k[0]));
        }
        assertTrue(s.getActive());
    }

    @Test
    public void wrongAppRandomStringHashIsRefused() {
        // A wrong hash makes activate return the server's refusal text, and afterwards neither a
        // key nor the active flag may be stored.
        assertEquals("hash mismatch", Standin.activate("tampered"));
        SettingManager s = SettingManager.getInstance();
        assertFalse(s.containsKey(AppConstants.RequestDigestKey_));
        assertFalse(s.getActive());
    }

    @Test
    public void refusedSecondStepIsShownOnTheWelcomeScreen() {
        Standin.fresh();
        control("reset");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Tapping tv_enable in the first-launch dialog starts activation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_enable).performClick();
        // agreed: step 1 is on its way; step 2 gets sealed with another key, which the stand-in refuses (9404)
        AppConstants.RequestEncryptKey = "ABCDEFGHIJKLMNOPQRSTUVWX";
        waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("激活校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingManager.getInstance().getActive());
    }

    @Test
    public void bannerPreloadCachesTheListAndBothPictures() throws Exception {
        Standin.activate();
        BannerLoadUtils b = BannerLoadUtils.getInstance();
        b.getBannerList();
        // Three banners with two pictures each give 3 × 2 = 6 map entries, and the wait ends only
        // when all six are cached.
        waitFor("6 pictures", () -> b.getPicMap().size() == 6);
        List<String> cached = new ArrayList<>();
        // The callback collects names in the order delivered, and they must match the three
        // banners in the server's order.
        b.getBannerList(false, list -> list.forEach(x -> cached.add(x.name)));
        assertEquals(List.of("全民健身季", "运动员等级申请", "机构赛事报名"), cached);
        // Each entry maps a picture URL to a local path; the file name after the last slash finds
        // the source under stubs/server/pics, and the cached bytes must equal it exactly.
        for (Map.Entry<String, String> e : b.getPicMap().entrySet()) {
            String name = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
            assertArrayEquals(e.getKey(), Files.readAllBytes(Paths.get("stubs/server/pics", name)),
                    Files.readAllBytes(Paths.get(e.getValue())));
        }
    }

    @Test
    public void heartbeatStoresTheRotatedTokens() {
        Standin.activate();
        Standin.login("13800000001", "abc123456");
        SettingManager s = SettingManager.getInstance();
        String at = s.getAccessToken(), rt = s.getRefreshToken();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which starts the
        // heartbeat.
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        // The rotation happens in the background, so the test waits for the stored access token to
        // change and then checks that the refresh token changed too.
        waitFor("rotated tokens", () -> !at.equals(s.getAccessToken()));
        assertNotEquals(rt, s.getRefreshToken());
        // the stored pair is the live one, each in its place (the old refresh token died with the rotation)
        assertEquals(0, call(RefreshTokenResponse.class, l -> HttpLoader.getInstance().refreshClientToken("/Client/RefreshToken",
                s.getAccessToken(), s.getRefreshToken(), l)).code);
        service.destroy();
    }

    @Test
    public void expiredTokenIsRefreshedAndRevokedSessionLogsOut() {
        Standin.activate();
        Standin.login("13800000001", "abc123456");
        SettingManager s = SettingManager.getInstance();
        String at = s.getAccessToken();
        // After expire, the server treats this access token as expired, and the next profile call
        // answers 9612.
        control("expire?token=" + at);
        assertEquals(9612, profile().code);
        // Once the 9612 reply has gone through isSuccess, the refresh runs in the background; the
        // wait ends when the stored access token changes, and the next profile call then succeeds.
        waitFor("refreshed tokens", () -> !at.equals(s.getAccessToken()));
        assertEquals(0, profile().code);

        control("revoke?token=" + s.getAccessToken());
        // A revoked token answers 9621, which must clear both tokens and the login at once, with
        // no wait needed.
        assertEquals(9621, profile().code);
        assertEquals("", s.getAccessToken());
        assertEquals("", s.getRefreshToken());
        assertFalse(s.isLogin());

        // a refresh token that died too: the refresh answers 97xx and the login is cleared
        Standin.login("13800000001", "abc123456");
        control("expire?token=" + s.getAccessToken());
        control("expire?token=" + s.getRefreshToken());
        // With both tokens expired the profile call still answers 9612, but the refresh after it
        // fails, so the wait is for isLogin to turn false and not for a new token.
        assertEquals(9612, profile().code);
        waitFor("logged out", () -> !s.isLogin());
        assertEquals("", s.getAccessToken());
    }

    /** The profile call with its reply passed through HttpResponseUtils.isSuccess, as AccountFragment does. */
    private static PersonalInfoResponse profile() {
        PersonalInfoResponse r = call(PersonalInfoResponse.class, l -> HttpLoader.getInstance().getPersonalUserProfile("/User/GetPersonalUserProfile", l));
        // The boolean result is ignored; the call is made only for what isSuccess does to the
        // stored session.
        HttpResponseUtils.isSuccess(r);
        return r;
    }
}
