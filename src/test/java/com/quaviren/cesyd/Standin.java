package com.quaviren.cesyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviren.cesyd.activity.ActivityStack;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.http.download.DownloadManager;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.ClientActiveFirstResponse;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.util.AndroidDes3Util;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.UmShareUtils;
import com.quaviren.cesyd.util.ShaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Test helper: the stand-in's control endpoints, waiting under the paused main looper, activation and login the app's way. */
public final class Standin {
    private Standin() {
    }

    /** Idles the main looper until cond holds (15 s at most). */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The condition is tested before any idling, so a condition that already holds returns at
        // once without running the looper.
        long end = System.currentTimeMillis() + 15_000;
        while (!cond.getAsBoolean()) {
            // Each pass checks the deadline first, so a condition that never holds fails after
            // about 15 s with the given label in the message.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // With Robolectric's paused looper, work posted to the main thread runs only when the
            // test idles it, and that includes Retrofit's Android callbacks. Without this call no
            // reply would ever arrive.
            ShadowLooper.idleMainLooper();
            // The short pause lets the OkHttp and download threads make progress, so the loop does
            // not spin on a condition that cannot change yet.
            sleep(10);
        }
    }

    /** GET https://backend.example/_standin/OP; waits up to 30 s for the stand-in to come up. */
    public static JsonObject control(String op) {
        // The deadline is longer than waitFor's because the server may still be starting when the
        // first test runs.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // op may carry a query string, as in "expire?token=..." from the web bridge tests. The
            // body must be a JSON object, or gson throws, and that error is not retried.
            try (InputStream in = new URL("https://backend.example/_standin/" + op).openStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                // Only an IOException is retried, every 250 ms, which is about 120 attempts within
                // the 30 s window.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("stand-in not answering", e);
                }
                sleep(250);
            }
        }
    }

    /** Runs one HttpLoader call and returns its decoded reply of class type (fails on onError). */
    public static <T> T call(Class<T> type, Consumer<HttpListener<T>> request) {
        // The slot is typed Object so it can hold either the reply or the AssertionError from
        // onError. Any non-null value marks the call as finished.
        AtomicReference<Object> got = new AtomicReference<>();
        // The lambda must pass this listener to an HttpLoader method; if it never does, the wait
        // below times out.
        request.accept(new HttpListener<T>() {
            @Override
            public void onSuccess(T t) {
                got.set(t);
            }

            @Override
            public void onError(String message) {
                // The error is stored and not thrown, because this runs inside the looper idle. It
                // is rethrown on return as this call's failure.
                got.set(new AssertionError("onError: " + message));
            }
        });
        // An onSuccess with a null reply leaves the slot empty, so it shows up as a timeout and
        // not as a null result.
        waitFor("reply", () -> got.get() != null);
        if (got.get() instanceof AssertionError) {
            throw (AssertionError) got.get();
        }
        // A reply of another class throws ClassCastException here, not later in the test.
        return type.cast(got.get());
    }

    /** A new app process as far as the app's static state goes (the sandbox keeps statics between tests). */
    public static void fresh() {
        // Each field is private, so each one is opened with setAccessible before it is cleared.
        try {
            Field f = SettingManager.class.getDeclaredField("instance");
            f.setAccessible(true);
            // Nulls SettingManager's static instance field. A static field needs no receiver,
            // hence the first null.
            f.set(null, null);
            f = ActivityStack.class.getDeclaredField("mActivities");
            f.setAccessible(true);
            ((List<?>) f.get(ActivityStack.getInstance())).clear();
            f = UmShareUtils.class.getDeclaredField("dialog"); // a share dialog left open by an earlier test
            f.setAccessible(true);
            f.set(UmShareUtils.getInstance(), null);
            f = DownloadManager.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            // DownloadManager's static mInstance is nulled, so a download from an earlier test is
            // not tracked by this one.
            f.set(null, null);
            // androidx FileProvider caches each authority's roots, which lie in the first test's data directory
            f = FileProvider.class.getDeclaredField("sCache");
            // The cache map is static, so it is read with a null receiver and emptied in place.
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Chained assignments reset all five shared strings, so a test starts without the keys of
        // an earlier activation.
        AppConstants.RequestDigestKey = AppConstants.RequestEncryptKey = "";
        AppConstants.ResponseDigestKey = AppConstants.ResponseEncryptKey = AppConstants.AppRandomString = "";
    }

    public static void activate() {
        // The no-tamper run must end in "active". Otherwise the assertion message names the step
        // where it stopped.
        assertEquals("active", activate(null));
    }

    /**
     * WelcomeActivity.startActivate (WelcomeActivity.java:158-218) step by step; tamper, if set, replaces
     * AppConstants.AppRandomString just before the hash check. Gives "active", or where it stopped.
     */
    public static String activate(String tamper) {
        // Clearing the app state and resetting the server together makes both sides start the
        // handshake without keys.
        fresh();
        control("reset");
        AtomicReference<String> out = new AtomicReference<>();
        // The first step uses the raw Retrofit Call, so the reply fields are read directly instead
        // of going through an HttpLoader listener.
        Call<ClientActiveFirstResponse> call = HttpLoader.getInstance().clientActivateFirstCall("/Client/ClientActivateFirst");
        call.enqueue(new Callback<ClientActiveFirstResponse>() {
            @Override
            public void onResponse(Call<ClientActiveFirstResponse> c, Response<ClientActiveFirstResponse> response) {
                ClientActiveFirstResponse r = response.body();
                if (r.code != 0) {
                    out.set("step 1 code " + r.code);
                    return;
                }
                // One IV, derived from the server's timestamp, is used for all four decodes that
                // follow.
                String iv = AndroidDes3Util.getTimeStampIv(r.TimeStamp);
                // The two response keys are decoded with the app secret, and the later fields are
                // decoded with the ResponseEncryptKey set here. The order of these lines matters.
                AppConstants.ResponseDigestKey = AndroidDes3Util.decode(r.responsedigestkey, AppConstants.appSecret, iv);
                AppConstants.ResponseEncryptKey = AndroidDes3Util.decode(r.responseencryptkey, AppConstants.appSecret, iv);
                String svrRandomString = AndroidDes3Util.decode(r.svrrandomstring, AppConstants.ResponseEncryptKey, iv);
                String hash = AndroidDes3Util.decode(r.apprandomstringhash, AppConstants.ResponseEncryptKey, iv);
                // The substitution happens after every decode and just before the comparison. Any
                // tamper string whose SHA-256 differs from the real one's ends in "hash mismatch".
                if (tamper != null) {
                    AppConstants.AppRandomString = tamper;
                }
                if (!hash.equals(ShaUtils.getSHA256Str(AppConstants.AppRandomString))) {
                    out.set("hash mismatch");
                    return;
                }
                // The keys are stored before step two is sent, so a failed step two still leaves
                // them in SettingManager.
                SettingManager s = SettingManager.getInstance();
                s.setRequestDigestKey(AppConstants.RequestDigestKey);
                s.setRequestEncryptKey(AppConstants.RequestEncryptKey);
                s.setResponseDigestKey(AppConstants.ResponseDigestKey);
                s.setResponseEncryptKey(AppConstants.ResponseEncryptKey);
                // Step two sends back the server random string decoded above, with the activation
                // cookie from step one.
                HttpLoader.getInstance().clientActivateSecond("/Client/ClientActivateSecond", svrRandomString,
                        r.activationCookie, new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse b) {
                                if (!HttpResponseUtils.isSuccess(b)) {
                                    out.set("step 2 code " + b.code);
                                    return;
                                }
                                // The active flag is set only after step two succeeds, and this is
                                // the flag the start-up tests poll.
                                SettingManager.getInstance().setActive(true);
                                out.set("active");
                            }

                            @Override
                            public void onError(String message) {
                                out.set("step 2 " + message);
                            }
                        });
            }

            @Override
            public void onFailure(Call<ClientActiveFirstResponse> c, Throwable t) {
                // The Throwable's toString goes into the result, so a connection failure shows up
                // in activate's return value.
                out.set("step 1 " + t);
            }
        });
        // Every branch above sets out exactly once, so this wait ends on the first outcome.
        waitFor("activation", () -> out.get() != null);
        return out.get();
    }

    /** Password login of a seed user, tokens stored as LoginFragment.loginSuccess does. */
    public static void login(String phone, String password) {
        // A reply from onError fails the test inside call. A reply that arrives but is not a
        // success fails the next assertion, which shows its code.
        UserLoginResponse r = call(UserLoginResponse.class, l -> HttpLoader.getInstance().loginByPassword("/User/LoginByPassword", phone, password, l));
        assertTrue("login: " + r.code, HttpResponseUtils.isSuccess(r));
        SettingManager s = SettingManager.getInstance();
        // Account type 1 stands for a password login; the web bridge's getUserState later reports
        // it as Type 1.
        s.setLoginAccountType(1);
        s.setAccessToken(r.sessionToken.accessToken);
        s.setRefreshToken(r.sessionToken.refreshToken);
    }

    /** Installs an app whose activity handles action on data of mimeType (Robolectric starts with no other app). */
    public static void install(String pkg, String cls, String action, String mimeType) {
        ComponentName c = new ComponentName(pkg, cls);
        IntentFilter filter = new IntentFilter(action);
        // startActivity resolves implicit intents only against filters that include
        // CATEGORY_DEFAULT, so without it the viewer would never be chosen.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A malformed MIME type raises a checked exception, which is turned into a failed
            // assertion.
            filter.addDataType(mimeType);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered before its filter, because the filter is attached to that
        // component.
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }

    private static void sleep(long ms) {
        try {
            // An interrupt during a wait is reported as a failure instead of being swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
