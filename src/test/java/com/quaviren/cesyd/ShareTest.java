/*
 * Exercises the share flow that a web page starts through the cesyd JavaScript bridge in
 * TerminalActivity. It checks which dialog opens for each share type, and the package, text and
 * picture of the ACTION_SEND intent each target receives. It also covers saving share pictures to
 * MediaStore, the settings path when storage permission stays refused, and how WXEntryActivity
 * handles responses and messages built the way WeChat's SDK reads them. js() builds a new page and
 * stores it in page, which shareTo and the permission test read for started activities, so js()
 * must run before them. Before each test three platform apps are registered for ACTION_SEND, and
 * after each test every shown dialog is dismissed.
 */
package com.quaviren.cesyd;

import static com.quaviren.cesyd.Standin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.activity.WelcomeActivity;
import com.quaviren.cesyd.dialog.PermissionDialog;
import com.quaviren.cesyd.dialog.ShareCommonDialog;
import com.quaviren.cesyd.dialog.ShareWithGenerateDialog;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.view.TopActionBar;
import com.quaviren.cesyd.webview.JsBrige;
import com.quaviren.cesyd.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sharing, saving a share picture, WeChat calling back into WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String PIC = "https://backend.example/pics/event-5.png";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by js() to the activity it builds, and null until js() has run.
     */
    private TerminalActivity page;

    /** WeChat, QQ and Weibo are installed and take ACTION_SEND, as the share SDK expects. */
    @Before
    public void installPlatformApps() {
        Standin.fresh();
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            Standin.install(pkg, pkg + ".ShareActivity", Intent.ACTION_SEND, "*/*");
        }
    }

    /** UmShareUtils is a singleton that drops a share while its last dialog still shows. */
    @After
    public void dismissDialogs() {
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
    }

    @Test
    public void pagePosterCarriesTheLinksQrCodeToWeChat() throws Exception {
        // Type 5 with a Link opens ShareWithGenerateDialog; here the poster is made on the
        // generate_picture tap and then waited for.
        js().share("{\"Type\":5,\"Title\":\"全民健身赛\",\"Text\":\"报名开始\",\"Link\":\"https://backend.example/event/5\","
                + "\"LinkText\":\"详情：\",\"ImgLink\":\"" + PIC + "\"}");
        Dialog d = shown(ShareWithGenerateDialog.class);
        d.findViewById(R.id.generate_picture).performClick();
        ImageView poster = d.findViewById(R.id.generate_img);
        waitFor("poster", () -> poster.getDrawable() != null);
        // Target 0 is WeChat, and its text is Title and Text joined by " - ", with LinkText left
        // out.
        Intent sent = shareTo(d, 0);
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("全民健身赛 - 报名开始", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The shared picture is read back and its QR code decoded with ZXing; it must hold the
        // Link, which shows the poster carries the page link.
        BufferedImage png = picture(sent);
        int[] px = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(png.getWidth(), png.getHeight(), px)))).getText();
        assertEquals("https://backend.example/event/5", qr);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarShareSendsTheLinkToQqAndTextOnlyToWeibo() throws Exception {
        JsBrige js = js();
        // A Functional value of share puts a share button in the title bar's right area, and
        // Params becomes the share request.
        js.setTabStyle("{\"Show\":1,\"NavigationBar\":1,\"Functional\":\"share\",\"Params\":{\"Type\":8,"
                + "\"Title\":\"赛事直播\",\"Text\":\"今晚八点\",\"Link\":\"https://backend.example/live\",\"LinkText\":\"观看：\"}}");
        // The main looper is idled so any work posted to the main thread, including the title bar
        // change, runs before the bar is read.
        ShadowLooper.idleMainLooper();
        TopActionBar bar = page.findViewById(R.id.web_view_title);
        bar.getArea(TopActionBar.AREA_RIGHT).performClick();
        // QQ, target 2, gets Title, Text and Link on separate lines plus a picture, even though
        // Params has no ImgLink.
        Intent qq = shareTo(shown(ShareCommonDialog.class), 2);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("赛事直播\n今晚八点\nhttps://backend.example/live", qq.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(picture(qq));
        // A second tap opens a new dialog for the next target.
        bar.getArea(TopActionBar.AREA_RIGHT).performClick();
        // Weibo, target 4, gets Title, a space, LinkText and Link on one line, typed text/plain.
        Intent weibo = shareTo(shown(ShareCommonDialog.class), 4);
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("赛事直播 观看：https://backend.example/live", weibo.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", weibo.getType());
    }

    @Test
    public void certificateIsComposedAtOnceAndSharedAsPictureToMoments() throws Exception {
        // Type 6 makes the certificate as soon as the dialog opens, with no generate tap.
        js().share("{\"Type\":6,\"Title\":\"等级证书\",\"Link\":\"https://backend.example/cert\",\"ImgLink\":\"" + PIC + "\"}");
        Dialog d = shown(ShareWithGenerateDialog.class);
        ImageView cert = d.findViewById(R.id.generate_img);
        waitFor("certificate", () -> cert.getDrawable() != null);
        // The shown bitmap's width is kept to check that Moments, target 1, receives that same
        // picture.
        int w = ((BitmapDrawable) cert.getDrawable()).getBitmap().getWidth();
        Intent sent = shareTo(d, 1);
        assertEquals("com.tencent.mm", sent.getPackage());
        // The text is the Title alone; this request has no Text field.
        assertEquals("等级证书", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(w, picture(sent).getWidth());
    }

    @Test
    public void types1To7And12GetTheGenerateDialogOthersTheCommonOne() {
        JsBrige js = js();
        // Types 1 to 13 are tried in turn: 1 to 7 and 12 must open ShareWithGenerateDialog, and 8
        // to 11 and 13 ShareCommonDialog. Each dialog is dismissed before the next share, because
        // a share is dropped while the last dialog still shows.
        for (int type = 1; type <= 13; type++) {
            js.share("{\"Type\":" + type + ",\"Title\":\"t\",\"Link\":\"https://backend.example/\"}");
            Dialog d = shown(Dialog.class);
            boolean generate = type <= 7 || type == 12;
            assertEquals("type " + type, generate ? ShareWithGenerateDialog.class : ShareCommonDialog.class, d.getClass());
            d.dismiss();
        }
    }

    @Test
    public void sharePicturesAreSavedToTheGalleryWithThePermission() {
        // With the permission granted up front, both saves below go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JsBrige js = js();
        // Type 9 opens the common dialog, whose save_image must save the ImgLink picture and close
        // the dialog.
        js.share("{\"Type\":9,\"Title\":\"t\",\"ImgLink\":\"" + PIC + "\"}");
        Dialog common = shown(ShareCommonDialog.class);
        common.findViewById(R.id.save_image).performClick();
        waitFor("saved", () -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(common.isShowing());
        js.share("{\"Type\":12,\"Title\":\"t\"}");
        shown(ShareWithGenerateDialog.class).findViewById(R.id.download).performClick();
        // The second save is not waited for, so its insert must already be recorded when the
        // download click returns; two inserts in all means one per save.
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(2, saved.size());
        for (ShadowContentResolver.InsertStatement s : saved) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, s.getUri());
            ContentValues v = s.getContentValues();
            assertTrue(v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("picture_\\d+\\.png"));
            assertEquals("Pictures/", v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        }
    }

    @Test
    public void refusedForGoodThePermissionDialogOpensTheAppsSettings() {
        js().share("{\"Type\":12,\"Title\":\"t\"}");
        View download = shown(ShareWithGenerateDialog.class).findViewById(R.id.download);
        download.performClick(); // never asked: the system prompt, refused for good
        assertEquals(10017, shadowOf(page).getLastRequestedPermission().requestCode);
        // The second tap finds the permission still refused for good, so PermissionDialog opens
        // instead of a system prompt.
        download.performClick();
        Dialog d = shown(PermissionDialog.class);
        // The right button must start the settings page for this app's package and close the
        // dialog.
        d.findViewById(R.id.dialog_btn_right).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.quaviren.cesyd"), settings.getData());
        assertFalse(d.isShowing());
        // None of the taps may have written a MediaStore row.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void shareResponseFinishesAndAFailedMiniProgramShowsTheToast() {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // A plain share response is enough for WXEntryActivity to finish itself.
        assertTrue(fromWeChat(shared).get().isFinishing());
        WXLaunchMiniProgram.Resp failed = new WXLaunchMiniProgram.Resp();
        // ERR_COMM marks the mini-program launch as failed, which must both finish the screen and
        // show the failure toast.
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        assertTrue(fromWeChat(failed).get().isFinishing());
        assertEquals("调起小程序失败", ShadowToast.getTextOfLatestToast());
        // back from a mini program that opened: nothing to show, the callback screen goes
        assertTrue(fromWeChat(new WXLaunchMiniProgram.Resp()).get().isFinishing());
    }

    @Test
    public void weChatMessageStartsWelcomeOnlyWhenNoOtherScreenIsOpen() {
        // With no other screen of the app open, a message from WeChat must start WelcomeActivity
        // and finish the callback screen.
        ActivityController<WXEntryActivity> cold = fromWeChat(showMessage("cold"));
        Intent started = shadowOf(cold.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(cold.get().isFinishing());
        // The cold screen is destroyed and js() opens a page, so the second message finds another
        // screen open and must start nothing.
        cold.destroy();
        js();
        Activity wx = fromWeChat(showMessage("hot")).get();
        assertNull(shadowOf(wx).getNextStartedActivity());
        assertTrue(wx.isFinishing());
    }

    /** The page's bridge object ("cesyd") of a web page in TerminalActivity. */
    private JsBrige js() {
        Bundle args = new Bundle();
        args.putString(CommonWebFragment.URL, "https://backend.example/");
        Intent i = TerminalActivity.newWrapIntent(app, CommonWebFragment.class, args).getIntent();
        page = Robolectric.buildActivity(TerminalActivity.class, i).setup().get();
        // The bridge is registered on the WebView under the name cesyd, and the shadow returns
        // that object cast to JsBrige.
        return (JsBrige) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("cesyd");
    }

    /**
     * Idles the main looper so pending dialog work runs, then requires the latest dialog to be of
     * the given type and showing; on failure the message names the expected class.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(type.getSimpleName() + " shown", type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    /** Taps share target n (0 WeChat, 1 Moments, 2 QQ, 3 Qzone, 4 Weibo); the intent the platform app got. */
    private Intent shareTo(Dialog d, int n) {
        RecyclerView targets = d.findViewById(R.id.share_recyclerview);
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        targets.measure(0, 0);
        targets.layout(0, 0, 2000, 300);
        targets.findViewHolderForAdapterPosition(n).itemView.performClick();
        Intent[] sent = new Intent[1];
        // The share intent may start only after background work, so the page's started activities
        // are polled; the assignment inside the lambda keeps the intent that ended the wait.
        waitFor("share intent", () -> (sent[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        return sent[0];
    }

    private BufferedImage picture(Intent sent) throws Exception {
        // The picture arrives as a content Uri in EXTRA_STREAM and is read back through the app's
        // content resolver.
        try (InputStream in = app.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return ImageIO.read(in);
        }
    }

    /**
     * Builds a message request with ext used as both the extend info and messageExt; the two tests
     * pass different labels for the cold and hot cases.
     */
    private static ShowMessageFromWX.Req showMessage(String ext) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject(ext, (String) null));
        req.message.messageExt = ext;
        return req;
    }

    /** WXEntryActivity started by WeChat with a response or request, as IWXAPI.handleIntent reads it. */
    private ActivityController<WXEntryActivity> fromWeChat(Object message) {
        Bundle b = new Bundle();
        // A response and a message request each write their own fields into the bundle through
        // toBundle.
        if (message instanceof BaseResp) {
            ((BaseResp) message).toBundle(b);
        } else {
            ((ShowMessageFromWX.Req) message).toBundle(b);
        }
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int version = 0x27000000;
        // Besides the message bundle, the intent carries the content, SDK version and sending
        // package, with a checksum over those three.
        Intent i = new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the SDK's own checksum of content, version and package
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        // setup drives WXEntryActivity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup();
    }
}
