// Stand-in for the Umeng share SDK's ShareAction: share() hands the text / link / picture to the
// platform's own app with an explicit ACTION_SEND intent and reports to the UMShareListener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareAction {
    /** Extra naming the target platform ({@link SHARE_MEDIA#name()}). */
    static final String EXTRA_PLATFORM = "com.umeng.socialize.PLATFORM";
    /** Extra carrying the app id configured in {@link PlatformConfig} for the platform, if any. */
    static final String EXTRA_APP_ID = "com.umeng.socialize.APP_ID";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (platform == null) {
            throw new IllegalStateException("ShareAction: no platform set");
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        String pkg = packageOf(platform);
        Intent intent;
        try {
            intent = buildIntent(pkg);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        // Resolve first: startActivity on a package that is not installed must not count as shared.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(notInstalled(pkg, null));
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(notInstalled(pkg, e));
            return;
        }
        // This stub reports onResult as soon as the other app starts and never calls onCancel,
        // whereas the Umeng SDK reports the result the platform sends back after the user finishes
        // or cancels.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private void fail(Throwable t) {
        if (listener != null) {
            listener.onError(platform, t);
        }
    }

    private Throwable notInstalled(String pkg, Throwable cause) {
        return new IllegalStateException(platform + ": app not installed (" + pkg + ")", cause);
    }

    private static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                throw new IllegalArgumentException("unsupported platform " + platform);
        }
    }

    private Intent buildIntent(String pkg) throws IOException {
        StringBuilder body = new StringBuilder();
        append(body, text);
        UMImage picture = image;
        if (web != null) {
            append(body, web.getTitle());
            append(body, web.getDescription());
            append(body, web.getUrl());
            if (picture == null) {
                picture = web.getThumb();
            }
        }
        // This stub hands the content to the platform's app with a plain ACTION_SEND intent,
        // whereas the Umeng SDK shares through each platform's own SDK.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg);
        intent.putExtra(EXTRA_PLATFORM, platform.name());
        String appId = PlatformConfig.appId(platform);
        if (appId != null) {
            intent.putExtra(EXTRA_APP_ID, appId);
        }
        if (body.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        }
        if (picture != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, writePng(picture.toBitmap()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    private static void append(StringBuilder sb, String s) {
        if (s != null && !s.trim().isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(s);
        }
    }

    /** Writes the picture to a PNG in the cache dir and returns its FileProvider content uri. */
    private Uri writePng(Bitmap bitmap) throws IOException {
        File dir = new File(activity.getCacheDir(), "umeng_share");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = File.createTempFile("share_", ".png", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot encode the picture as PNG");
            }
        }
        String authority = PlatformConfig.fileProvider(platform);
        if (authority == null) {
            authority = activity.getPackageName() + ".fileprovider";
        }
        return FileProvider.getUriForFile(activity, authority, file);
    }
}
