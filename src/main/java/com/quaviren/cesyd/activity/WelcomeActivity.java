/*
 * Serves as the launch screen, which first gates on the stored user-agreement flag and then either
 * goes straight to the main screen or activates the device with a two-step handshake. In the first
 * step, the server sends keys encrypted with the app secret and a timestamp-based IV. The client
 * checks a hash of its own random string, stores the keys, then sends the server's random string
 * and cookie back. State is shared through the SettingManager singleton and static AppConstants
 * fields. goMain sets up the analytics and share SDKs, starts the heartbeat service and opens the
 * main screen about two seconds after onCreate.
 */
package com.quaviren.cesyd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.dialog.UserArgumentDialog;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.http.download.BannerLoadUtils;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.ClientActiveFirstResponse;
import com.quaviren.cesyd.service.KeepAliveService;
import com.quaviren.cesyd.util.AndroidDes3Util;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.ShaUtils;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends BaseFragmentActivity
{
    /**
     * WeChat API handle created in regToWx; the broadcast receiver there reuses it to register the
     * app again.
     */
    private IWXAPI api;

    /**
     * Kept as a field so the anonymous click listener can dismiss the dialog; each offline check
     * creates a new one.
     */
    private CommonConfirmDialog netWorkNotDialog;

    private UserArgumentDialog userArgumentDialog;

    /**
     * Millisecond time at which onCreate began; goMain subtracts the time since then from its 2000
     * ms delay, and a value of 0 means the full delay is used.
     */
    private long timeStart = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recorded before any checks so that time spent on dialogs or activation counts toward the
        // splash delay.
        timeStart = System.currentTimeMillis();
        // When the agreement is not yet stored, the dialog is shown and onCreate stops here; the
        // dialog's confirm listener repeats the branch below.
        if(!checkArgument()){
            return;
        }
        if (SettingManager.getInstance().getActive())
        {
            BannerLoadUtils.getInstance().getBannerList();
            goMain();
        }
        else
        {
            // When offline, only the no-network dialog appears; this class has no retry, so the
            // screen stays until it is relaunched.
            if (checkNetWork())
            {
                startActivate();
                BannerLoadUtils.getInstance().getBannerList();
            }
        }
    }

    /**
     * Creates the WeChat API and registers the app id, then listens for WeChat's refresh broadcast
     * so the registration is repeated when WeChat asks for it.
     */
    private void regToWx()
    {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // 将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Returns true when the agreement flag is already stored; otherwise it shows the dialog,
     * returns false and leaves the rest of the startup to the confirm callback.
     */
    private boolean checkArgument(){
        if (!SettingManager.getInstance().isAgree())
        {
            userArgumentDialog = new UserArgumentDialog(this);
            userArgumentDialog.setClickListner(() -> {
                userArgumentDialog.dismiss();
                // Persisted before branching so later launches skip the dialog.
                SettingManager.getInstance().setAgree(true);
                if (SettingManager.getInstance().getActive())
                {
                    goMain();
                }
                else
                {
                    if (checkNetWork())
                    {
                        startActivate();
                        BannerLoadUtils.getInstance().getBannerList();
                    }
                }
            });
            userArgumentDialog.show();
            return  false;
        }
        return  true;
    }

    /**
     * Initialises the analytics SDK with the "umeng" channel and configures the WeChat, QQ and
     * Weibo share platforms with this app's file provider authority.
     */
    private void umInit()
    {
        // 开发初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.quaviren.cesyd.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.quaviren.cesyd.fileprovider");
        // Tells the QQ SDK that permission is granted; goMain, the only caller, runs only after
        // the agreement flag is set.
        Tencent.setIsPermissionGranted(true);
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
    }

    /**
     * Returns false and shows a dialog when NetUtil reports NETWORK_NONE; both dialog buttons
     * simply dismiss it.
     */
    private boolean checkNetWork()
    {
        if (NetUtil.getNetWorkState(getBaseContext()) == NetUtil.NETWORK_NONE)
        {
            netWorkNotDialog = new CommonConfirmDialog(this, getString(R.string.string_no_network), getString(R.string.string_no_network_tip));
            netWorkNotDialog.setClickListner(new CommonConfirmDialog.ClickListner()
            {
                @Override
                public void onConfirmClick()
                {
                    netWorkNotDialog.dismiss();
                }

                @Override
                public void onCancleClick()
                {
                    netWorkNotDialog.dismiss();
                }
            });
            netWorkNotDialog.show();
            return false;
        }
        return true;
    }

    /**
     * First activation step; every failure shows a toast and returns, leaving the active flag
     * unset so the next launch runs the handshake again.
     */
    private void startActivate()
    {
        Call<ClientActiveFirstResponse> call = HttpLoader.getInstance().clientActivateFirstCall("/Client/ClientActivateFirst");
        call.enqueue(new Callback<ClientActiveFirstResponse>()
        {
            @Override
            public void onResponse(Call<ClientActiveFirstResponse> call, Response<ClientActiveFirstResponse> response)
            {
                ClientActiveFirstResponse activeResponse = response.body();
                // Retrofit gives a null body for unsuccessful or empty responses, so the toast
                // shows the HTTP status, for example "500 Internal Server Error".
                if (activeResponse == null)
                {
                    ToastUtils.showWithDrawable(response.code() + " " + response.message());
                    return;
                }
                if (activeResponse.code != 0)
                {
                    ToastUtils.showWithDrawable(activeResponse.message);
                    return;
                }

                // One IV derived from this response's timestamp is used for all four decodes
                // below.
                String iv = AndroidDes3Util.getTimeStampIv(activeResponse.TimeStamp);

                // The two response keys are decoded with the app secret; ResponseEncryptKey must
                // be set before the next two decodes, which use it as their key.
                AppConstants.ResponseDigestKey = AndroidDes3Util.decode(activeResponse.responsedigestkey, AppConstants.appSecret, iv);

                AppConstants.ResponseEncryptKey = AndroidDes3Util.decode(activeResponse.responseencryptkey, AppConstants.appSecret, iv);

                String svrRandomString = AndroidDes3Util.decode(activeResponse.svrrandomstring,
                        AppConstants.ResponseEncryptKey, iv);

                String appRandomStringHash = AndroidDes3Util.decode(activeResponse.apprandomstringhash,
                        AppConstants.ResponseEncryptKey, iv);

                // The server echoes a hash of the client's random string; a mismatch stops the
                // flow before any key is persisted.
                String localAppRandomStringHash = ShaUtils.getSHA256Str(AppConstants.AppRandomString);

                if (!appRandomStringHash.equals(localAppRandomStringHash))
                {
                    ToastUtils.showWithDrawable("appRandomStringHash" + appRandomStringHash + " \n localAppRandomStringHash" + localAppRandomStringHash);
                    return;
                }

                // The request keys are copied from AppConstants as they stand; only the response
                // keys are written in this callback.
                SettingManager.getInstance().setRequestDigestKey(AppConstants.RequestDigestKey);
                SettingManager.getInstance().setRequestEncryptKey(AppConstants.RequestEncryptKey);
                SettingManager.getInstance().setResponseDigestKey(AppConstants.ResponseDigestKey);
                SettingManager.getInstance().setResponseEncryptKey(AppConstants.ResponseEncryptKey);

                // Second step: it sends the decrypted server random string and the activation
                // cookie, and only its success marks the device active.
                HttpLoader.getInstance().clientActivateSecond("/Client/ClientActivateSecond",
                        svrRandomString, activeResponse.activationCookie, new HttpListener<BaseResponse>()
                                {
                                    @Override
                                    public void onSuccess(BaseResponse response)
                                    {
                                        if (!HttpResponseUtils.isSuccess(response))
                                        {
                                            ToastUtils.showWithDrawable(response.message);
                                            return;
                                        }
                                        // Set before goMain because startKeepAlive starts the
                                        // service only when getActive is true.
                                        SettingManager.getInstance().setActive(true);
                                        goMain();
                                    }

                                    @Override
                                    public void onError(String errorMessage)
                                    {
                                        ToastUtils.showWithDrawable(errorMessage);
                                    }
                                }
                );
            }

            @Override
            public void onFailure(Call<ClientActiveFirstResponse> call, Throwable t)
            {
                ToastUtils.showWithDrawable(t.getMessage());
            }
        });

    }

    private  void goMain(){

        umInit();
        //启动心跳
        startKeepAlive();

        // Example: if 600 ms have passed since onCreate, the delay is 1400 ms; if 2500 ms have
        // passed, it is -500 and the Handler runs the task as soon as possible.
        long delayTime = 2000;
        long currentTime = System.currentTimeMillis();
        if(timeStart>0){
            delayTime = delayTime - (currentTime - timeStart);
        }
        LogUtil.d("WelcomeActivity","delayTime  = "+delayTime);


        MainHandlerUtil.getMainHandle().postDelayed(() -> {
            Intent intent = new Intent(WelcomeActivity.this, MainBottomActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the main screen does
            // not return here.
            finish();
        },delayTime);
    }

    /**
     * Starts the heartbeat service only for activated devices. From Android O onward, a service
     * started from here must go through startForegroundService. Any exception, such as a
     * background-start restriction, is printed and ignored.
     */
    private void startKeepAlive(){
        try {
            if (SettingManager.getInstance().getActive()) {
                Intent startIntent = new Intent(getBaseContext(),KeepAliveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                    startForegroundService(startIntent);
                } else {
                    startService(startIntent);
                }
                LogUtil.e("心跳","心跳开始了");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissed so that a dialog still showing does not outlive its window when the activity
        // is destroyed.
        if(userArgumentDialog !=null){
            userArgumentDialog.dismiss();
        }
    }
}
