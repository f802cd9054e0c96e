/*
 * Receives callbacks that the WeChat SDK routes to this activity and either sends the user into
 * the app or closes itself. onCreate builds an IWXAPI handle and passes the launching intent to
 * handleIntent, which calls back onReq for requests sent from WeChat and onResp for results of
 * shares or mini-program launches. A ShowMessageFromWX request opens WelcomeActivity when the
 * application object is missing or reports isAppStart, then finishes, and share and mini-program
 * results finish the activity whether they failed or not.
 */
package com.quaviren.cesyd.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.activity.WelcomeActivity;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    
    /**
     * Created in onCreate, and handleIntent on it is what triggers onReq and onResp on this
     * instance.
     */
    private IWXAPI api;
    
    /**
     * Last messageExt handled by this instance. It starts null, so the first request always passes
     * the duplicate check in onReq.
     */
    private String message = null;
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 4: 微信传来的 ShowMessageFromWX 请求
        if (baseReq.getType() == 4 && baseReq instanceof ShowMessageFromWX.Req) {
            String extraData = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
            LogUtil.d("onReq", extraData);
            // A request whose messageExt equals the one already stored is skipped entirely,
            // including the finish call below.
            if (TextUtils.isEmpty(message) || !message.equals(extraData)) {
                message = extraData;
                // With no application object the process is treated as not running, so the app is
                // entered through WelcomeActivity.
                if (YdApplication.getApplication() != null) {
                    LogUtil.d("onReq", "App进程已开启");
                    // isAppStart true is logged as a cold start and routed through
                    // WelcomeActivity. False is logged as a warm start, no activity is started,
                    // and only this one is finished.
                    if (YdApplication.getApplication().isAppStart()) {
                            LogUtil.d("ActivityLifecycleCallbacks onActivityStarted", "冷启动");
                            startActivity(new Intent(this, WelcomeActivity.class));
                        } else {
                            LogUtil.d("ActivityLifecycleCallbacks onActivityStarted", "热启");
                        }
                } else {
                    LogUtil.d("onReq", "App进程未开启");
                    startActivity(new Intent(this, WelcomeActivity.class));
                }
                finish();
            }
        }

    }


    @Override
    public void onResp(BaseResp baseResp) {//刚微信分享回来  或进入小程序回来
        Log.i("WXEntryActivity", ">>>onResp  ");
        // Failures are handled by request type. On success, a share response (type 2) or the
        // return from a launched mini program (type 19) finishes this activity.
        if (baseResp.errCode != 0) {

            // Among failed responses, only mini-program launches (19) and shares (2) have a case
            // here.
            switch (baseResp.getType()){
                case 19://拉起小程序回调

                    // The cast relies on type 19 responses arriving as WXLaunchMiniProgram.Resp.
                    // extMsg is logged before the failure toast.
                    WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
                    Log.i("WXEntryActivity", ">>>launchMiniProResp.extMsg = " + launchMiniProResp.extMsg);
                    ToastUtils.show("调起小程序失败");
                    finish();
                    break;
                case 2://分享回调
                    Log.i("WXEntryActivity", ">>>errCode = " + baseResp.errCode);
                    finish();
                    break;
            }

        }else {//分享成功或小程序返回
            if (baseResp.getType() == 2 || baseResp.getType() == 19) {
                finish();
            }
        }
    }
}
