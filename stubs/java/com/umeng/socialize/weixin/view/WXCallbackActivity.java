// Stand-in for the Umeng share SDK's WXCallbackActivity: the UI-less activity WeChat calls back into
// (<package>.wxapi.WXEntryActivity). The subclass handles the WeChat intent itself (IWXAPIEventHandler).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later callback replaces the launching one, so getIntent() returns what WeChat sent last.
        setIntent(intent);
    }
}
