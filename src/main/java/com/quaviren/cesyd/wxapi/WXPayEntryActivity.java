/*
 * Receives WeChat payment results and rebroadcasts them inside the app. The SDK handle built in
 * onCreate hands each incoming intent, including ones delivered through onNewIntent, to onResp.
 * onResp maps errCode 0, -1 and -2 to an OnPayResultEvent carrying the same code, posts it on the
 * default EventBus and finishes, while requests are ignored.
 */
package com.quaviren.cesyd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviren.cesyd.model.event.OnPayResultEvent;
import com.quaviren.cesyd.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this instance is reused,
        // and handleIntent then delivers that new result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq baseReq) {
    
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        int code = baseResp.errCode;
        LogUtil.d("OnPayResult", "code  =  "+code);
        // Only these three codes post an event and finish; any other errCode is only logged.
        switch (code) {
            case 0://支付成功
                OnPayResultEvent resultEvent = new OnPayResultEvent(0);
                // Subscribers registered on the default bus receive this event, and this activity
                // only posts it.
                EventBus.getDefault().post(resultEvent);
                finish();
                break;
            case -1: //支付失败
                OnPayResultEvent failedEvent = new OnPayResultEvent(-1);
                EventBus.getDefault().post(failedEvent);
                finish();
                break;
            case -2://用户取消
                OnPayResultEvent cancelEvent = new OnPayResultEvent(-2);
                EventBus.getDefault().post(cancelEvent);
                finish();
                break;
        }
    }
}
