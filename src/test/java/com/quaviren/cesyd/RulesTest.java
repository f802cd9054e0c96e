/*
 * Checks the rules the network jobs rest on, mostly without the server. These are
 * AndroidDes3Util's field cipher with an IV taken from the request timestamp, DigestUtils' SHA-256
 * request digest, and how HttpResponseUtils handles session and refresh reply codes. It also
 * checks that DensityUtil's font scale does not compound, and ends with a real signed password
 * login. SECRET, RDK and REK are fixed test keys, and setUp calls Standin.fresh before every test.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.util.AndroidDes3Util;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.DigestUtils;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.SettingManager;

import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: field cipher, request digest, reply codes, the signed request on the wire, font scale. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    // Test vectors of shared/inventory/protocol.md appendix A (checked there against a Python implementation).
    private static final String SECRET = "Sx9kP2mQ7vL4nR8tW1yZ3bC6";
    private static final String RDK = "q3Jd8fK2LmN9pQ4rS7tU1vW5xY0zA6bC";
    private static final String REK = "Hk3mP9qR2sT5uV8wX1yZ4aB7";

    @Before
    public void setUp() {
        Standin.fresh();
    }

    @Test
    public void des3UsesTheTimestampIvAndGivesEmptyForAnotherKey() {
        // The IV comes from the timestamp string, so encode and decode must be given the same one.
        String iv = AndroidDes3Util.getTimeStampIv("1733456789");
        // The plaintext is the key wrapped in double quotes, and decode gives back RDK without the
        // quotes.
        String enc = AndroidDes3Util.encode("\"" + RDK + "\"", SECRET, iv);
        assertEquals("SuTKQIRcJ9ZUg/9UPFZUQDXjkaTD5XCs2rEE40zSGPJEXwuCrutC9Q==", enc);
        assertEquals(RDK, AndroidDes3Util.decode(enc, SECRET, iv));
        // Decoding with a different key yields an empty string instead of throwing.
        assertEquals("", AndroidDes3Util.decode(enc, REK, iv));
        // the two-argument forms take the stored RequestEncryptKey (passwords)
        SettingManager.getInstance().setRequestEncryptKey(REK);
        // Once REK is stored, the two-argument encode must give the same cipher text as the
        // three-argument form called with REK.
        assertEquals(AndroidDes3Util.encode("\"abc123456\"", REK, iv), AndroidDes3Util.encode("\"abc123456\"", iv));
        assertEquals("abc123456", AndroidDes3Util.decode(AndroidDes3Util.encode("\"abc123456\"", iv), iv));
    }

    @Test
    public void digestIsPathTimestampKeyBody() throws Exception {
        SettingManager.getInstance().setRequestDigestKey(RDK);
        // The body holds non-ASCII text, which checks that both sides hash UTF-8 bytes.
        String path = "/SubLeague/GetSubLeagueList", ts = "1733456789", body = "{\"LeagueNameKeyword\":\"篮球\"}";
        // The expected value is computed independently: Base64 of SHA-256 over path, timestamp,
        // key and body joined in that order, with no separators.
        String own = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest((path + ts + RDK + body).getBytes(StandardCharsets.UTF_8)));
        // as HttpLoader calls it: getParamsDigest(url, param.toString(), nowTime)
        assertEquals(own, DigestUtils.getParamsDigest(path, body, ts));
    }

    @Test
    public void replyCodesClearTheLoginOnlyWhereTheyShould() {
        SettingManager s = SettingManager.getInstance();
        BaseResponse r = new BaseResponse();
        // A new BaseResponse with nothing set counts as success.
        assertTrue(HttpResponseUtils.isSuccess(r));
        assertTrue(HttpResponseUtils.isRefreshSuccess(0));
        // Codes 9621 to 9628 must clear the login, and only 9629 leaves the login flag and the
        // access token in place; logIn runs first so each code starts from a logged-in state.
        for (int code = 9621; code <= 9629; code++) {
            logIn(s);
            r.code = code;
            assertFalse(HttpResponseUtils.isSuccess(r));
            assertEquals("isSuccess " + code, code == 9629, s.isLogin() && !s.getAccessToken().isEmpty());
        }
        // For refresh codes, 9712, 9721 and 9731 must clear the login, while 9722 keeps the login,
        // the refresh token and account type 1.
        for (int code : new int[] {9712, 9721, 9731, 9722}) {
            logIn(s);
            assertFalse(HttpResponseUtils.isRefreshSuccess(code));
            assertEquals("isRefreshSuccess " + code, code == 9722,
                    s.isLogin() && !s.getRefreshToken().isEmpty() && s.getLoginAccountType() == 1);
        }
    }

    @Test
    public void fontScaleHoldsOnEveryCall() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        float sp = res.getDisplayMetrics().scaledDensity;
        for (int i = 0; i < 2; i++) { // as a getResources override calls it, again and again
            // The same base Resources is passed on each pass, so the scale must not build up: the
            // second call still gives sp × 1.3, not sp × 1.69.
            Resources big = DensityUtil.getResources(RuntimeEnvironment.getApplication(), res, 1.3f);
            assertEquals("call " + i, sp * 1.3f, big.getDisplayMetrics().scaledDensity, 0.01f);
        }
    }

    /**
     * Sets both tokens and account type 1, which the code checks above treat as a logged-in
     * session.
     */
    private static void logIn(SettingManager s) {
        s.setAccessToken("at");
        s.setRefreshToken("rt");
        s.setLoginAccountType(1);
    }

    @Test
    public void signedRequestArrivesAsSignedAndAnotherKeyIsRefused() {
        Standin.activate();
        // _InputPassword (16 cipher bytes) ends in "==", which an HTML-escaping Gson would send as \u003d;
        // the stand-in checks the Digest over the raw body and decrypts the password with the Timestamp's IV.
        UserLoginResponse ok = call(UserLoginResponse.class, l -> HttpLoader.getInstance().loginByPassword("/User/LoginByPassword", "13800000001", "abc123456", l));
        assertEquals(ok.message, 0, ok.code);
        assertNotNull(ok.sessionToken.accessToken);

        // After these two lines, the key in AppConstants and the stored key no longer match what
        // activation produced, and the same login must then be refused with 9301.
        AppConstants.RequestDigestKey = "";
        SettingManager.getInstance().setRequestDigestKey(RDK);
        UserLoginResponse refused = call(UserLoginResponse.class, l -> HttpLoader.getInstance().loginByPassword("/User/LoginByPassword", "13800000001", "abc123456", l));
        assertEquals(9301, refused.code);
    }
}
