package com.quaviren.cesyd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for every run (listed in robolectric.properties): this host has no WebView provider, so
 * FileChooserParams.parseResult throws; it gives the picked file's uri, as WebView parses it.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class FileChooserResultShadow {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
    }
}
