/*
 * Tests of the in-app browser: a web page opened in TerminalActivity whose script calls are played
 * by the js helper. js invokes the cesyd interface's annotated methods by name on a separate
 * thread, so they run off the main thread as the WebView would run them. The test then checks what
 * reaches the app's settings, the started intents, the dialogs and toasts, and the javascript:
 * URLs loaded back into the page. setUp activates against the server and opens the page through
 * CommonWebFragment.show, and each test drives it from there. The bridge thread is started in
 * setUp and quit in tearDown.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.control;
import static com.quaviren.cesyd.Standin.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.http.download.DownloadManager;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.util.DeviceUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.view.TopActionBar;
import com.quaviren.cesyd.webview.CustomeWebView;
import com.quaviren.cesyd.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app browser: a page opened in TerminalActivity, whose script is played by calling the
 * `cesyd` interface's @JavascriptInterface methods by name on a bridge thread, as the WebView does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * This permission is the one requested and granted in the image and file saving tests.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingManager s;
    /**
     * The bridge thread has a Looper, unlike the bare thread used when plain is set.
     */
    private final HandlerThread bridge = new HandlerThread("JavaBridge");
    private TerminalActivity act;
    private CustomeWebView web;
    private ShadowWebView sw;
    /**
     * When true, js runs each call on a new thread without a Looper instead of posting it to the
     * bridge thread.
     */
    private boolean plain;

    @Before
    public void setUp() {
        // Activation gives the keys that the page receives in its AppInfo and that signed requests
        // need.
        Standin.activate();
        s = SettingManager.getInstance();
        bridge.start();
        CommonWebFragment.show(app, NetUtil.BASE_URL_H5 + "/Match/MatchDetail/1");
        // The activity is built from the intent that show started, so the page opens exactly as
        // the app would open it.
        act = Robolectric.buildActivity(TerminalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        web = act.findViewById(R.id.web_view);
        sw = shadowOf(web);
    }

    @After
    public void tearDown() {
        bridge.quitSafely();
    }

    @Test
    public void pageGetsAppInfoAndSessionCalls() throws Exception {
        assertEquals(NetUtil.BASE_URL_H5 + "/Match/MatchDetail/1", sw.getLastLoadedUrl());
        // The user agent must end with the app's own tag followed by the channel id.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" cesyd/12_23122612_" + AppConstants.channelId));
        // The page start is fired by hand, because that is where the AppInfo script is evaluated.
        web.getWebViewClient().onPageStarted(web, sw.getLastLoadedUrl(), null);
        String set = sw.getLastEvaluatedJavascript(), head = "window.localStorage.setItem('AppInfo', '";
        assertTrue(set, set.startsWith(head) && set.endsWith("');"));
        // Strips the setItem head and the closing "');", which is three characters, leaving the
        // JSON.
        JsonObject info = json(set.substring(head.length(), set.length() - 3));
        assertEquals(DeviceUtil.getDeviceId(), info.get("ClientId").getAsString());
        String[][] keys = {{"RequestDigestKey", AppConstants.RequestDigestKey}, {"RequestEncryptKey", AppConstants.RequestEncryptKey},
                {"ResponseDigestKey", AppConstants.ResponseDigestKey}, {"ResponseEncryptKey", AppConstants.ResponseEncryptKey}};
        // Each of the four keys must be set and must equal the value in AppConstants.
        for (String[] k : keys) {
            assertFalse(k[1].isEmpty());
            assertEquals(k[0], k[1], info.get(k[0]).getAsString());
        }
        assertEquals(info, json(js("getAppInfo")));
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        web.getWebViewClient().onPageStarted(web, "https://www.example.com/news/1", null); // another site's page: no keys
        // The same String object is still the last evaluated script, so nothing was evaluated for
        // the other site's page.
        assertSame(set, sw.getLastEvaluatedJavascript());

        // The state is Type 0 before login and Type 1 after a password login. resetToken with
        // UserType 2 replaces both tokens and changes the state to Type 2.
        assertEquals("{\"Type\":0}", js("getUserState"));
        Standin.login("13800000001", "abc123456");
        JsonObject data = json(js("getAppData"));
        assertEquals(s.getAccessToken(), data.get("Token").getAsString());
        // The timestamp is in seconds and must be within 60 s of the test's clock.
        assertEquals(System.currentTimeMillis() / 1000, data.get("Timestamp").getAsLong(), 60);
        assertEquals("{\"Type\":1}", js("getUserState"));
        js("resetToken", "{\"AccessToken\":\"at2\",\"RefreshToken\":\"rt2\",\"UserType\":2}");
        assertEquals("at2", s.getAccessToken());
        assertEquals("rt2", s.getRefreshToken());
        assertEquals("{\"Type\":2}", js("getUserState"));
    }

    @Test
    public void videoTabStyleAndBack() throws Exception {
        FrameLayout box = act.findViewById(R.id.flVideoContainer);
        View video = new View(act);
        // A custom view, as used for full-screen video, goes into the video container, hides the
        // WebView and switches to landscape. Hiding it reverses all three.
        web.getWebChromeClient().onShowCustomView(video, () -> { });
        assertSame(video, box.getChildAt(0));
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        web.getWebChromeClient().onHideCustomView();
        assertEquals(0, box.getChildCount());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());

        TopActionBar bar = act.findViewById(R.id.web_view_title);
        View decor = act.getWindow().getDecorView();
        // With NavigationBar 2 the bar and status bar are dark and the light status bar flag is
        // cleared. The share function shows the right area, and tapping it opens the share dialog.
        js("setTabStyle", "{\"Show\":1,\"NavigationBar\":2,\"Functional\":\"share\",\"Params\":{\"Type\":8,\"Title\":\"赛事\",\"Link\":\"https://backend.example/web/#/Match\"}}");
        assertEquals(0xff1b1c1e, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0xff1b1c1e, act.getWindow().getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(View.VISIBLE, bar.getArea(TopActionBar.AREA_RIGHT).getVisibility());
        bar.getArea(TopActionBar.AREA_RIGHT).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the share dialog
        // With NavigationBar 1 both bars turn white and the light status bar flag is set. Show 0
        // then removes the bar.
        js("setTabStyle", "{\"Show\":1,\"NavigationBar\":1}");
        assertEquals(0xffffffff, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0xffffffff, act.getWindow().getStatusBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        js("setTabStyle", "{\"Show\":0}");
        assertEquals(View.GONE, bar.getVisibility());

        // Back first asks the page through backPage(). The answer "1" means the page handled it,
        // so there is neither a goBack nor a finish.
        act.onBackPressed();
        assertEquals("javascript:backPage()", sw.getLastEvaluatedJavascript());
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        // Moving 200 ms forward lets the time limit on the page's answer expire if it is going to.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0, sw.getGoBackInvocations());
        assertFalse(act.isFinishing());
        sw.setCanGoBack(true);
        act.onBackPressed();
        // A null answer with history available makes the WebView go back one page.
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, sw.getGoBackInvocations());
        sw.setCanGoBack(false);
        act.onBackPressed(); // the page does not answer within 200 ms
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // With no answer and no history, the time limit finishes the page.
        assertTrue(act.isFinishing());
    }

    @Test
    public void signedPageRequestAndRequestErrors() throws Exception {
        // The arguments are the path, the request body and the page callback's name. The reply
        // reaches the page as a javascript: call to that callback, here holding the server's five
        // events.
        js("jsRequestData", "/Common/GetEventsListForMiniapp", "{}", "onEvents");
        JsonObject reply = json(callback("onEvents"));
        assertEquals(0, reply.get("Code").getAsInt());
        assertEquals(5, reply.getAsJsonArray("EventsList").size());
        // the reply text reaches the page as sent, its JSON escapes (release notes' \n) included
        js("jsRequestData", "/Client/CheckAppNewVersion", "{}", "onVersion");
        // The doubled backslash in the Java literal is a JSON \n escape, which must reach the page
        // as written and not as a real line break.
        assertTrue(callback("onVersion").contains("\"1. 首页赛事列表改版\\n2. 修复已知问题\""));

        Standin.login("13800000001", "abc123456");
        String at = s.getAccessToken();
        // The server marks the current token as expired, so the refresh that follows code 9612
        // must return a new one.
        control("expire?token=" + at);
        js("requestError", "{\"Code\":9612}");
        assertEquals("Token 过期", ShadowToast.getTextOfLatestToast());
        waitFor("refreshed tokens", () -> !at.equals(s.getAccessToken()));
        assertTrue(s.isLogin());
        // Code 9629 clears both tokens and logs the user out.
        js("requestError", "{\"Code\":9629}");
        assertEquals("", s.getAccessToken());
        assertEquals("", s.getRefreshToken());
        assertFalse(s.isLogin());
        // Codes 9111 and 9221 each show only their own toast.
        js("requestError", "{\"Code\":9111}");
        assertEquals("时间戳过期", ShadowToast.getTextOfLatestToast());
        js("requestError", "{\"Code\":9221}");
        assertEquals("版本过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationLoginAndDialer() throws Exception {
        ShadowActivity sa = shadowOf(act);
        // Opening a URL starts another page host carrying that URL in its argument bundle.
        js("webviewOpenUrl", "{\"Url\":\"https://backend.example/web/#/News/2\"}");
        Intent next = sa.getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://backend.example/web/#/News/2", next.getBundleExtra("arg_fragment_args").getString(CommonWebFragment.URL));
        // Type 1 returns to the main screen on tab 4 with the company management link.
        js("closeWebView", "{\"Type\":1}");
        next = sa.getNextStartedActivity();
        assertEquals(MainBottomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("OPNE_INDEX", 0));
        assertEquals(NetUtil.BASE_URL_H5 + "/Account/CompanyManagement", next.getStringExtra("OPNE_LINK"));
        Standin.login("13800000001", "abc123456");
        // Type 2 returns to the main screen without a link and logs the user out.
        js("closeWebView", "{\"Type\":2}");
        next = sa.getNextStartedActivity();
        assertEquals(MainBottomActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("OPNE_LINK"));
        assertFalse(s.isLogin());
        assertEquals("", s.getAccessToken());

        // Type 2 opens the company login for result with request code 10001. An OK result whose
        // extra is 2 is reported to the page as loginSuccess with Type 2.
        js("toLogin", "{\"Type\":2}");
        ShadowActivity.IntentForResult login = sa.getNextStartedActivityForResult();
        assertEquals(10001, login.requestCode);
        assertEquals(CompanyLoginFragment.class.getName(), login.intent.getStringExtra("arg_fragment_class_name"));
        sa.receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA", 2));
        assertEquals("javascript:loginSuccess('{\"Type\":2}')", sw.getLastLoadedUrl());
        js("toLogin", "{\"Type\":1}");
        login = sa.getNextStartedActivityForResult();
        assertEquals(LoginFragment.class.getName(), login.intent.getStringExtra("arg_fragment_class_name"));
        // A cancelled login is reported to the page through cancelLogin().
        sa.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cancelLogin()", sw.getLastLoadedUrl());

        js("makingCalls", "{\"TelNo\":\"01088886666\"}");
        next = sa.getNextStartedActivity();
        // The number opens in the dialer with ACTION_DIAL and is not called directly.
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:01088886666", next.getDataString());

        js("closeWebView", "{\"Type\":3}");
        assertTrue(act.isFinishing());
    }

    @Test
    public void saveImageAndFileAfterThePermission() throws Exception {
        ShadowActivity sa = shadowOf(act);
        // asked before; this time the user refuses for good: the dialog leads to the app's settings page
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        js("saveImage", "{\"ImgUrl\":\"https://backend.example/pics/event-3.png\"}");
        // The image save waits on permission request 10012.
        assertEquals(10012, sa.getLastRequestedPermission().requestCode);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        act.onRequestPermissionsResult(10012, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        refused.findViewById(R.id.dialog_btn_right).performClick();
        Intent settings = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        js("saveImage", "{\"ImgUrl\":\"https://backend.example/pics/event-3.png\"}"); // asked again: the bridge's own dialog
        Dialog again = ShadowDialog.getLatestDialog();
        // While the refusal stands, the bridge shows a new dialog of its own instead of requesting
        // again. It leads to the same settings intent, compared through toUri.
        assertNotSame(refused, again);
        again.findViewById(R.id.dialog_btn_right).performClick();
        assertEquals(settings.toUri(0), sa.getNextStartedActivity().toUri(0));

        // granted: the picture is downloaded from the stand-in and saved to the gallery
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        js("saveImage", "{\"ImgUrl\":\"https://backend.example/pics/event-3.png\"}");
        shadowOf(app).grantPermissions(WRITE);
        act.onRequestPermissionsResult(10012, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor("saved picture", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest row in the images table must be the saved picture, named picture_ and byte
        // for byte equal to the server's file on disk.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToLast());
            assertTrue(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).startsWith("picture_"));
            assertBytes("stubs/server/pics/event-3.png", ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow("_id"))));
        }

        // with the permission: the file is downloaded and opened by a viewer through the FileProvider
        Standin.install("com.example.pdf", "com.example.pdf.Viewer", Intent.ACTION_VIEW, "application/pdf");
        // The queue is cleared so that the wait below sees only the viewer's intent.
        sa.clearNextStartedActivities();
        js("saveFile", "{\"FileUrl\":\"https://backend.example/files/sample.pdf\",\"FileName\":\"sample.pdf\"}");
        Intent[] open = new Intent[1];
        // The one-element array lets the lambda keep the intent that it takes from the queue.
        waitFor("viewer", () -> (open[0] = sa.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals("application/pdf", open[0].getType());
        // The file is shared through the app's FileProvider authority and not as a file path.
        assertEquals("com.quaviren.cesyd.fileprovider", open[0].getData().getAuthority());
        assertBytes("stubs/server/files/sample.pdf", open[0].getData());
        assertFalse(DownloadManager.getInstance().isDownloading("https://backend.example/files/sample.pdf")); // can run again

        // what the server does not have (404): a failed download, nothing saved or opened, no success shown
        String missing = "https://backend.example/files/missing.pdf";
        js("saveFile", "{\"FileUrl\":\"" + missing + "\",\"FileName\":\"missing.pdf\"}");
        // The download is no longer tracked once it has failed, and nothing is left in the
        // download folder.
        waitFor("failed download", () -> !DownloadManager.getInstance().isDownloading(missing));
        assertFalse(new File(DownloadManager.getInstance().getFilesDir(), "YiDongTiYu/missing.pdf").exists());
        assertNull(sa.getNextStartedActivity());
        js("saveImage", "{\"ImgUrl\":\"https://backend.example/pics/missing.png\"}");
        // A missing picture ends in the save-failed toast.
        waitFor("save failed", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstAskIsTheSystemPromptAndDialogsComeUpOnTheMainThread() throws Exception {
        // A dialog built on this bare thread would throw, so the dialogs below show that the
        // bridge posts them to the main thread.
        plain = true; // a bridge thread without a Looper: a dialog built on it throws
        // No rationale has been set yet, so this save leads to the system's permission request.
        js("saveImage", "{\"ImgUrl\":\"https://backend.example/pics/event-3.png\"}"); // never asked: the system prompt
        assertEquals(10012, shadowOf(act).getLastRequestedPermission().requestCode);
        js("saveFile", "{\"FileUrl\":\"https://backend.example/files/sample.pdf\",\"FileName\":\"sample.pdf\"}"); // refused for good since
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // The refusal dialog's right button is the one that leads to the settings.
        assertEquals("去开启", ((TextView) refused.findViewById(R.id.dialog_btn_right)).getText().toString());
        // Menu 0 opens a chooser dialog, and its first button starts the camera for a result.
        js("updatePortrait", "{\"Menu\":0}"); // the camera / album chooser
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_01).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void portraitUploadAndFileChooser() throws Exception {
        ShadowActivity sa = shadowOf(act);
        // Menu 1 starts the camera directly with request code 10016. The resolutions "60,40" give
        // the crop ratio and the size of the uploaded image.
        js("updatePortrait", "{\"Menu\":1,\"Bucket\":\"cesyd-avatar\",\"ObjectNamePrefix\":\"avatar/\",\"Resolutions\":\"60,40\"}");
        ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(10016, camera.requestCode);
        // The test writes the picture to the camera's output URI, as a camera app would.
        try (OutputStream photo = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(Files.readAllBytes(Paths.get("stubs/server/pics/banner-1.png"))); // the camera's picture, 64 x 36
        }
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The aspect ratio Y passed to the cropper is 40 / 60, about 0.667.
        assertEquals(40 / 60f, crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0), 1e-6);
        // The real crop activity runs on the intent, and its result is handed back to the page
        // host.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        sa.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        // The upload runs in the background, so the test waits for the page's uploadSuccess call.
        waitFor("uploadSuccess", () -> String.valueOf(sw.getLastLoadedUrl()).startsWith("javascript:uploadSuccess"));
        // The server lists the stored objects. The first one must use the requested bucket and key
        // prefix.
        JsonObject object = control("objects").getAsJsonArray("Objects").get(0).getAsJsonObject();
        assertEquals("cesyd-avatar", object.get("Bucket").getAsString());
        assertTrue(object.get("Key").getAsString().startsWith("avatar/"));
        String url = object.get("Url").getAsString();
        assertEquals("javascript:uploadSuccess ('{\"Url\":\"" + url + "\"}')", sw.getLastLoadedUrl());
        // The uploaded picture is 60 x 40, the size from Resolutions, and not the camera's 64 x
        // 36.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(60, uploaded.getWidth());
            assertEquals(40, uploaded.getHeight());
        }
        // the album instead: its picture goes to the cropper
        shadowOf(app).grantPermissions(WRITE);
        js("updatePortrait", "{\"Menu\":2,\"Bucket\":\"cesyd-avatar\",\"ObjectNamePrefix\":\"avatar/\",\"Resolutions\":\"60,40\"}");
        ShadowActivity.IntentForResult album = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        sa.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked URI becomes the cropper's input.
        assertEquals(picked, sa.getNextStartedActivityForResult().intent.getParcelableExtra("com.yalantis.ucrop.InputUri"));

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> page = v -> chosen[0] = v;
        // These parameters return no intent of their own, so the app builds the GET_CONTENT intent
        // itself and wraps it in a chooser.
        web.getWebChromeClient().onShowFileChooser(web, page, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult chooser = sa.getNextStartedActivityForResult();
        assertEquals(10011, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // The chosen file reaches the page's callback as a one-element array.
        sa.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void updateAlipayMiniAppAndWeChatPay() throws Exception {
        // The update check is asynchronous. The server offers a version whose description mentions
        // 2.4.0.
        js("checkNewVersion");
        waitFor("update prompt", () -> ShadowDialog.getLatestDialog() instanceof CommonConfirmDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tv_common_description)).getText().toString().contains("2.4.0"));
        // Confirming opens the download URL from the reply in an ACTION_VIEW intent.
        prompt.findViewById(R.id.tv_common_confirm_with_title_right).performClick();
        Intent download = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://backend.example/files/sample.pdf", download.getDataString());
        // After the server withdraws that version, the same check ends in the no-update text.
        Standin.control("withdraw?version=24010815");
        js("checkNewVersion");
        String upToDate = act.getString(R.string.string_setting_update_noupdate);
        waitFor("up to date", () -> upToDate.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_description)).getText().toString()));

        // an alipays:// link: no Alipay, the install dialog; with Alipay, the link is handed to it
        String alipay = "alipays://platformapi/startapp?appId=20000067";
        // The proxy answers only getUrl. Every other method returns null, so the code under test
        // may use only the URL.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> "getUrl".equals(m.getName()) ? Uri.parse(alipay) : null);
        // With activity checks on, starting an intent that nothing handles throws, which is how
        // the missing client is simulated and the install dialog appears.
        shadowOf(app).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(install).getMessage());
        // Checks are turned off again, so the install link and the second try at the link are
        // started and recorded.
        shadowOf(app).checkActivities(false);
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://d.alipay.com", shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(alipay, shadowOf(act).getNextStartedActivity().getDataString());

        js("jumpWxMiniApp", "{\"wxPageUrl\":\"pages/index/index\"}");
        // Without the WeChat package, the mini-program jump shows only a toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat installed (its signing certificate as the SDK knows it): the pay request goes to WeChat
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // This meta-data names the activity that the pay request is sent to.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wx);
        // payParams is a JSON string inside the JSON argument, which is why its quotes are escaped
        // twice.
        js("requestPayment", "{\"provider\":\"wxpay\",\"payParams\":\"{\\\"appId\\\":\\\"wx5d1f\\\",\\\"partnerId\\\":\\\"1900001\\\",\\\"prepayId\\\":\\\"wx2024\\\","
                + "\\\"package\\\":\\\"Sign=WXPay\\\",\\\"nonceStr\\\":\\\"n0nce\\\",\\\"timeStamp\\\":\\\"1704700000\\\",\\\"sign\\\":\\\"5A1B\\\"}\"}");
        Intent toWx = shadowOf(act).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXPayEntryActivity", toWx.getComponent().getClassName());
        // The request is rebuilt from the intent's extras, so every payment field must have been
        // passed through unchanged.
        PayReq req = new PayReq();
        req.fromBundle(toWx.getExtras());
        assertEquals("wx5d1f|1900001|wx2024|Sign=WXPay|n0nce|1704700000|5A1B", String.join("|", req.appId, req.partnerId,
                req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        // WeChat answers the app's WXPayEntryActivity: the user cancelled
        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The same number is given both as the sdkVersion extra and to the checksum call, so the
        // two must match.
        int sdk = 0x27000d00;
        Intent back = new Intent(app, WXPayEntryActivity.class).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://pay").putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://pay", sdk, "com.tencent.mm"));
        // Starting the app's entry activity with a result of -2 must forward it to the page as
        // paymentResult with Status -2.
        Robolectric.buildActivity(WXPayEntryActivity.class, back).setup();
        assertEquals("javascript:paymentResult('{\"Status\":-2}')", sw.getLastEvaluatedJavascript());
    }

    /** The page's script calling window.cesyd.method(args): on the bridge thread (with plain, one without a Looper), by name, as the WebView does. */
    private String js(String method, String... args) throws Exception {
        // The interface object is the one registered on the WebView under the name cesyd.
        Object cesyd = sw.getJavascriptInterface("cesyd");
        FutureTask<Object> call = new FutureTask<>(() -> {
            for (Method m : cesyd.getClass().getMethods()) {
                // Only annotated methods are callable from a page, and overloads are told apart by
                // their argument count. Every argument is a String.
                if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                    return m.invoke(cesyd, (Object[]) args);
                }
            }
            throw new NoSuchMethodException(method);
        });
        if (plain) {
            new Thread(call).start();
        } else {
            new Handler(bridge.getLooper()).post(call);
        }
        // The call must finish within 30 s. An exception thrown by the method surfaces here
        // wrapped in an ExecutionException.
        Object r = call.get(30, TimeUnit.SECONDS);
        // Idling runs the work that the bridge method posted to the main thread before the caller
        // asserts on it.
        ShadowLooper.idleMainLooper();
        // A void method gives null, and a non-String return throws ClassCastException.
        return (String) r;
    }

    /** The argument of the page's named callback as its script receives it (javascript: URL decoded, then the string literal). */
    private String callback(String name) {
        // The head includes the opening quote, and the substring steps back one character to keep
        // it. For example, "javascript:f('%7B%7D')" gives "'%7B%7D'", which decodes to "'{}'", and
        // gson's lenient parse reads that as "{}".
        String head = "javascript:" + name + "('";
        waitFor(name, () -> String.valueOf(sw.getLastLoadedUrl()).startsWith(head));
        String got = sw.getLastLoadedUrl();
        return JsonParser.parseString(Uri.decode(got.substring(head.length() - 1, got.length() - 1))).getAsString();
    }

    private void assertBytes(String file, Uri saved) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            // The URI is used as the failure message, so a mismatch names the saved item.
            assertArrayEquals(saved.toString(), Files.readAllBytes(Paths.get(file)), in.readAllBytes());
        }
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }
}
