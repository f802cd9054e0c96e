/*
 * Bridges JavaScript in a WebView to native Android features such as login, tokens, file and image
 * saving, photos, calls, sharing, WeChat launch and pay, and update checks. Bridge methods are
 * called by the page on a WebView background thread. Most of them parse their JSON argument with
 * the shared Gson into a bean, then post UI work to the main thread through MainHandlerUtil and
 * act on the current Activity taken from YdApplication. Login state and tokens live in the
 * SettingManager singleton, which several methods read and overwrite. Actions that need storage
 * permission store their data on the CustomePresenter before asking, and later activity results
 * come back through the request codes used here.
 */
package com.quaviren.cesyd.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.activity.BaseFragmentActivity;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.dialog.BottomDialogUtils;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.http.download.DownloadListner;
import com.quaviren.cesyd.http.download.DownloadManager;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.bean.CallBeans;
import com.quaviren.cesyd.model.bean.FileBean;
import com.quaviren.cesyd.model.bean.ImageBean;
import com.quaviren.cesyd.model.bean.OpenWebViewBean;
import com.quaviren.cesyd.model.bean.PayBean;
import com.quaviren.cesyd.model.bean.RequestErrorBean;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.model.bean.ToLoginBean;
import com.quaviren.cesyd.model.bean.TypeBean;
import com.quaviren.cesyd.model.bean.UpdatePortraitBean;
import com.quaviren.cesyd.model.bean.WxMIniAppBean;
import com.quaviren.cesyd.model.response.LoginResponse;
import com.quaviren.cesyd.model.response.RefreshTokenResponse;
import com.quaviren.cesyd.model.response.UpdateResponse;
import com.quaviren.cesyd.util.BrowserUtil;
import com.quaviren.cesyd.util.ChannelUtil;
import com.quaviren.cesyd.util.DeviceUtil;
import com.quaviren.cesyd.util.FileUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.ImageDownloadUtil;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.MapTable;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.PermissionUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.StoreUtils;
import com.quaviren.cesyd.util.TimeStampUtil;
import com.quaviren.cesyd.util.UmShareUtils;
import com.quaviren.cesyd.util.WXPayUtils;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * jsBrige 与js互调接口
 */

public class JsBrige {

    /**
     * Request code passed to startActivityForResult in goPermissionSetting, so the settings
     * screen's return reaches that activity's onActivityResult under this code.
     */
    private static final int GOSETTING = 1000;

    /**
     * Used for the FileProvider URI in openInFile, for the WeChat API and for starting
     * CommonWebFragment and MainBottomActivity.
     */
    Context context = null;
    /**
     * Set only through setShowForLogin and read only in closeWebView's type 1 branch, where it
     * chooses between returning a result and opening the home screen.
     */
    private boolean showForLogin;//从登录页打开时，关闭后返回结果

    /**
     * Receives page network requests and holds the pending image URL, file bean and portrait bean
     * while a permission request or picker is in progress.
     */
    private CustomePresenter customePresenter;

    /**
     * One Gson instance serves every bridge method, both on the calling thread and inside posted
     * runnables.
     */
    private Gson gson;
    public JsBrige(Context ctx, CustomePresenter mPresenter){
        this.context =ctx;
        this.customePresenter = mPresenter;
        this.gson = new Gson();
    }


    /**
     * 对接口属性进行混淆时，会混淆掉本类中的所有类名和方法， 加入@Keep注解以保证混淆后的程序可以正常运行。
     * 被@Keep注解的类或方法不允许混淆。
     */
    @Keep
    @JavascriptInterface
    public void jsRequestData(String url, String param, String calllBackName) {
        // Forwards the request to the presenter with the JavaScript callback name unchanged. A
        // null presenter makes this a no-op, and any exception thrown by getRequest is caught and
        // printed so it does not reach the WebView bridge thread.
        Log.e("JsRequest","jsRequestData, url" + url + ", param=" + param + ", callbackName=" + calllBackName);
        if (customePresenter != null) {
            try {
                customePresenter.getRequest(url, param, calllBackName);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Keep
    @JavascriptInterface
    public void selectAddressResult() {
        Log.e("JsRequest","selectAddressResult");
        // Toasts need a thread with a Looper, and the bridge thread has none, so the toast is
        // posted to the main thread.
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithDrawable("selectAddressResult");
            }
        });

    }

    @Keep
    @JavascriptInterface
    public void goTabPage(int index) {
        Log.e("JsRequest","goTabPage, index=" + index);
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                YdApplication.getApplication().getCurrentActivity();
            }
        });
    }



    @Keep
    @JavascriptInterface
    public void setTabStyle(final String jsonStr) {
        Log.e("JsRequest","setTabStyle " + jsonStr);

        // Parsing happens on the bridge thread before posting, and the lambda captures the parsed
        // bean.
        final TabStyleBean bean = gson.fromJson(jsonStr,TabStyleBean.class);

        MainHandlerUtil.post(() -> {
            try {
                Activity mActivity =YdApplication.getApplication().getCurrentActivity();
                // Only a TerminalActivity on top gets the style, along with the presenter. Any
                // other activity ignores the call, and failures inside setTabStyle are caught so
                // the main thread keeps running.
                if (mActivity instanceof TerminalActivity){
                    ((TerminalActivity)mActivity).setTabStyle(bean,customePresenter);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });


    }

    @Keep
    @JavascriptInterface
    public void setTabBtn(String type) {
        Log.e("JsRequest","setTabBtn, type="+type);
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {

                // The toast text is the fixed prefix followed by type, e.g. type "2" shows
                // "setTabBtn2".
                ToastUtils.showWithDrawable("setTabBtn"+type);
            }
        });


    }

    @Keep
    @JavascriptInterface
    public void toLogin(String jsonStr) {
        Log.e("JsRequest","toLogin " + jsonStr);
        final ToLoginBean toLoginBean = gson.fromJson(jsonStr,ToLoginBean.class);
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // Type 2 opens the company login screen for a result. Any other Type opens the
                // personal login screen. Both target whatever activity is on top when the runnable
                // runs.
                if(toLoginBean.Type==2)
                   CompanyLoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity());
                else
                    LoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity());

            }
        });

    }

    @Keep
    @JavascriptInterface
    public void goSetting() {
        Log.e("JsRequest","goSetting");
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Keep
    @JavascriptInterface
    public String getAppData() {
        Log.e("JsRequest","getAppData");
        // Returned synchronously, so the page gets this JSON string as the call's return value.
        JsonObject json = new JsonObject();
        // Token is whatever SettingManager holds at the moment, which is blank after closeWebView
        // type 2 or a 9621–9629 error.
        json.addProperty("Token", SettingManager.getInstance().getAccessToken() );
        // The timestamp string is parsed to a long so it is written as a JSON number, e.g. "12345"
        // becomes {"Token":"abc","Timestamp":12345}.
        json.addProperty("Timestamp",Long.parseLong(TimeStampUtil.getTimestamp()));
        return json.toString();
    }
    @Keep
    @JavascriptInterface
    public void resetToken(String jsonStr) {
        Log.e("JsRequest"," accessToken");
        // Gson returns null for a null or empty string, in which case nothing stored changes.
        LoginResponse.UserTokenDTO dto = gson.fromJson(jsonStr,LoginResponse.UserTokenDTO.class);
        if (dto!=null) {
            // All three values are replaced together from the page's token object. The login flag
            // itself is not touched here.
            SettingManager.getInstance().setAccessToken(dto.accessToken);
            SettingManager.getInstance().setRefreshToken(dto.refreshToken);
            SettingManager.getInstance().setLoginAccountType(dto.userType);
        }

    }
    //0 未登录 1 个人 2企业
    @Keep
    @JavascriptInterface
    public String getUserState() {
        Log.e("JsRequest"," getUserState  " + SettingManager.getInstance().getLoginAccountType());
        JsonObject json = new JsonObject();
        // The stored account type is reported only while isLogin() is true, otherwise 0. For
        // example, after closeWebView type 2 the flag is false, so this gives {"Type":0} even
        // though the last account type is still stored.
        json.addProperty("Type",SettingManager.getInstance().isLogin() ? SettingManager.getInstance().getLoginAccountType():0);
        return json.toString();
    }



    @Keep
    @JavascriptInterface
    public String getAppInfo() {
        Log.e("JsRequest","getAppInfo");
        // Built and returned synchronously as one JSON object holding the device id, a version
        // string made of a fixed prefix plus AppConstants.channelId, and the four request and
        // response keys from SettingManager.
        JsonObject json = new JsonObject();
        json.addProperty("ClientId", DeviceUtil.getDeviceId() );
        json.addProperty("RequestNowVersion", "12_23122612_" + AppConstants.channelId);
        json.addProperty("RequestDigestKey",SettingManager.getInstance().getRequestDigestKey());
        json.addProperty("RequestEncryptKey",SettingManager.getInstance().getRequestEncryptKey());
        json.addProperty("ResponseDigestKey",SettingManager.getInstance().getResponseDigestKey());
        json.addProperty("ResponseEncryptKey",SettingManager.getInstance().getResponseEncryptKey());
        return json.toString();
    }



    @Keep
    @JavascriptInterface
    public void webviewOpenUrl(String jsonStr) {
        Log.e("JsRequest","webviewOpenUrl  " + jsonStr);
        final OpenWebViewBean bean = gson.fromJson(jsonStr,OpenWebViewBean.class);
        // Opens the page's Url in a new CommonWebFragment using the bridge's own context rather
        // than the current activity.
        MainHandlerUtil.post(() -> CommonWebFragment.show(context,  bean.Url));

    }


    @Keep
    @JavascriptInterface
    public void closeWebView(String jsonStr) {
        Log.e("JsRequest","closeWebView  " + jsonStr);
        final TypeBean bean = gson.fromJson(jsonStr,TypeBean.class);
        MainHandlerUtil.post(() -> {
            Log.e("JsRequest","typeBean.type =  " + bean.type);
            // Type 1 only acts when some activity is on top.
            if(bean.type==1){
                if(YdApplication.getApplication().getCurrentActivity()!=null){
                    Activity currentActivity =YdApplication.getApplication().getCurrentActivity();
                    // When opened from the login flow, the caller gets RESULT_OK with RESULT_EXTRA
                    // set to 1 and this activity finishes. Otherwise the home screen opens on
                    // index 4 with the company management link under the H5 base URL.
                    if(showForLogin) {
                        Intent data = new Intent();
                        data.putExtra("RESULT_EXTRA", bean.type);
                        LogUtil.e("Set Result_Extra", bean.type + "");
                        currentActivity.setResult(Activity.RESULT_OK, data);
                        currentActivity.finish();
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("OPNE_INDEX", 4);
                        bundle.putString("OPNE_LINK", NetUtil.BASE_URL_H5+"/Account/CompanyManagement");
                        MainBottomActivity.openHomeActivity(context, bundle);

                    }


                }

            }else if (bean.type ==2){
                // Type 2 clears the login flag and both tokens, then opens home on index 4 without
                // a link. The account type stays stored, but getUserState still reports 0 because
                // the flag is false.
                SettingManager.getInstance().setLoginState(false);
                SettingManager.getInstance().setAccessToken("");
                SettingManager.getInstance().setRefreshToken("");
                Bundle  bundle = new Bundle();
                bundle.putInt("OPNE_INDEX", 4);
                MainBottomActivity.openHomeActivity(context, bundle);
            }else {
                // Any other type just finishes the top activity, if there is one.
                if(YdApplication.getApplication().getCurrentActivity()!=null)
                    YdApplication.getApplication().getCurrentActivity().finish();

            }

        });

    }
    //9111（时间戳过期）
    @Keep
    @JavascriptInterface
    public void requestError(String jsonStr) {
        Log.e("JsRequest","requestError  " + jsonStr);
        final RequestErrorBean bean = gson.fromJson(jsonStr,RequestErrorBean.class);
        MainHandlerUtil.post(() -> {

            String msg = "";
            // Only 9111, 9221 and 9612 set a message. Codes 9621–9629 and unlisted codes leave msg
            // empty, but the toast below is still called.
            switch (bean.Code){
                case 9111: //时间戳过期
                    msg = "时间戳过期";
                    break;
                case 9221: //版本过期
                    msg = "版本过期";
                    break;
                case 9612: //Token过期
                    msg = "Token 过期";
                    // A refresh is tried only while the app still counts as logged in. Both
                    // current tokens are sent to /Client/RefreshToken, and the reply arrives
                    // asynchronously after this toast has been shown.
                    if(SettingManager.getInstance().isLogin()){
                        //如果还是登录状态
                        HttpLoader.getInstance().refreshClientToken("/Client/RefreshToken", SettingManager.getInstance().getAccessToken(),SettingManager.getInstance().getRefreshToken(), new HttpListener<RefreshTokenResponse>() {
                            @Override
                            public void onSuccess(RefreshTokenResponse refreshTokenResponse) {
                                // All three checks must pass before the stored tokens are
                                // replaced: the response succeeded, its code marks a refresh as
                                // done, and sessionToken is present. onError does nothing, so on
                                // failure the old tokens remain.
                                if(HttpResponseUtils.isSuccess(refreshTokenResponse)){
                                    if(HttpResponseUtils.isRefreshSuccess(refreshTokenResponse.code)){
                                        if(refreshTokenResponse.sessionToken!=null){
                                            SettingManager.getInstance().setAccessToken(refreshTokenResponse.sessionToken.accessToken);
                                            SettingManager.getInstance().setRefreshToken(refreshTokenResponse.sessionToken.refreshToken);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });

                    }
                    break;
                // Each of 9621 through 9629 falls through to the same branch, which blanks both
                // tokens and clears the login flag. getUserState then reports 0.
                case 9621:
                case 9622:
                case 9623:
                case 9624:
                case 9625:
                case 9626:
                case 9627:
                case 9628:
                case 9629:
                    //清除登录状态
                    SettingManager.getInstance().setAccessToken("");
                    SettingManager.getInstance().setRefreshToken("");
                    SettingManager.getInstance().setLoginState(false);
                    break;
            }
            ToastUtils.showWithDrawable(msg);

        });
    }

    @Keep
    @JavascriptInterface
    public void makingCalls(String jsonStr){

        // The current activity is looked up on the main thread, and the work is then passed to the
        // overload below.
        MainHandlerUtil.post(() -> {
            Activity mActivity =YdApplication.getApplication().getCurrentActivity();

            makingCalls(mActivity,jsonStr);
        });

    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
     * and the user still presses call. Unparsable JSON, a null bean or a null TelNo does nothing,
     * and any exception, such as having no dialer app, is caught and printed.
     */
    public void makingCalls(Activity mActivity,String jsonStr){
        try{
            Intent intent = new Intent(Intent.ACTION_DIAL);
            CallBeans beans = gson.fromJson(jsonStr, CallBeans.class);
            if(beans!=null&&beans.TelNo!=null){
                // For example, TelNo 12345 gives the URI tel:12345.
                Uri data = Uri.parse("tel:" + beans.TelNo);
                intent.setData(data);
                mActivity.startActivity(intent);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Keep
    @JavascriptInterface
    public void saveImage(String jsonStr) {

        Log.e("JsRequest","saveImage  " + jsonStr);

        final ImageBean bean = gson.fromJson(jsonStr,ImageBean.class);

        // Unlike most methods here, this one reads the current activity and checks permission on
        // the calling thread without posting.
        Activity mActivity =YdApplication.getApplication().getCurrentActivity();

        // Without write permission, the URL is kept on the presenter and a permission request with
        // code 10012 is made. With permission, the image downloads at once.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            customePresenter.setImageUrl(bean.imgUrl);
            // 没有写入文件的权限时先申请
            checkPermission(mActivity,10012);

        }else{
            ImageDownloadUtil.downloadImage(mActivity,bean.imgUrl);

        }

    }


    @Keep
    @JavascriptInterface
    public void share(final String jsonStr) {

        // Parsed as TabStyleBean.Params, the same params type used inside tab styles. The activity
        // is read on the bridge thread and the share dialog is shown on the main thread.
        final TabStyleBean.Params bean = gson.fromJson(jsonStr,TabStyleBean.Params.class);

        Activity mActivity =YdApplication.getApplication().getCurrentActivity();
        MainHandlerUtil.post(() -> UmShareUtils.getInstance().showIntroduceBottomDialog(mActivity,bean));

    }



    @Keep
    @JavascriptInterface
    public void jumpWxMiniApp(String jsonStr) {

        Log.e("JsRequest","jumpWxMiniApp  " + jsonStr);

        final WxMIniAppBean bean = gson.fromJson(jsonStr,WxMIniAppBean.class);
        MainHandlerUtil.post(() -> {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            // When WeChat is not installed, a toast is shown and no request is sent.
            if(!wxApi.isWXAppInstalled()){
                ToastUtils.show("未安装微信");
                return;
            }
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

            req.userName = "YOUR_MINI_PROGRAM_ID";

            // wxPageUrl from the page is the path inside the mini program. miniprogramType selects
            // its release build.
            req.path = bean.wxPageUrl;

            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            wxApi.sendReq(req);

        });

    }


    @Keep
    @JavascriptInterface
    public void saveFile(String jsonStr) {

        Log.e("JsRequest","saveFile  " + jsonStr);

        final FileBean fileBean = gson.fromJson(jsonStr, FileBean.class);

        // The cast is needed because showProgressDialog and hideProgressDialog live in
        // BaseFragmentActivity.
        final BaseFragmentActivity activity = (BaseFragmentActivity) YdApplication.getApplication().getCurrentActivity();

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Same pattern as saveImage: the bean waits on the presenter and the permission
            // request uses code 10014.
            customePresenter.setFileBean(fileBean);
            // 没有写入文件的权限时先申请
            checkPermission(activity,10014);

        }else {

            // The listener is registered under FileUrl before the download starts, and the
            // progress dialog is shown between add and download, so a callback always finds a
            // dialog to hide.
            DownloadManager.getInstance().add(fileBean.FileUrl, fileBean.FileName, new DownloadListner() {
                @Override
                public  void onFinished(final String filePath) {
                    // If the activity is finishing when the download ends, nothing else happens:
                    // the dialog is not hidden and no viewer opens.
                    if(activity.isFinishing()){
                        return;
                    }
                    activity.hideProgressDialog();
                    // An empty path skips opening the file. Failure and timeout below only hide
                    // the dialog.
                    if(!TextUtils.isEmpty(filePath)){
                        openInFile(activity, fileBean.FileUrl,filePath);
                    }
                }

                @Override
                public void onDownloadFailed(String fileName) {
                    activity.hideProgressDialog();
                }

                @Override
                public  void onDownloadTimeOut(String fileName) {
                    activity.hideProgressDialog();
                }
            });
            activity.showProgressDialog();
            DownloadManager.getInstance().download(fileBean.FileUrl);

        }

    }

    /**
     * @param url:打开文件的下载的url
     */
    public void openInFile( final BaseFragmentActivity activity,final String url, final String path){
        Intent intent =new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant flags let the viewer app read and write the content URI it receives.
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority is this app's package name plus ".fileprovider".
        Uri fileUri = FileProvider.getUriForFile(context, YdApplication.getApplication().getApplicationInfo().packageName + ".fileprovider", new File(path));
        // The MIME type is looked up by MapTable from the download URL, not from the local path.
        intent.setDataAndType(fileUri, MapTable.getMIMEType(url));

        // If no app can view the file, a toast gives its folder, as long as the parent path is
        // known. If neither holds, nothing is shown.
        if(activity!=null&& intent.resolveActivity(activity.getPackageManager())!=null){
            activity.startActivity(intent);

        }else if(!TextUtils.isEmpty(FileUtil.getParentPath(path))){
            ToastUtils.showWithDrawable("文件已经保存到"+ FileUtil.getParentPath(path));
        }

    }


    //检查写入文件的权限
    public void checkPermission(final Activity mActivity,int requestCode) {
        // 已有写入的权限，直接返回
        if (PermissionUtil.hasStorageWritePermission()) {
            return;
        }
        // 申请过且不需要说明时（已选不再询问），在主线程弹出引导去设置的对话框
        if (SettingManager.getInstance().getBoolean("STORAGE_PERMISSION_ASKED")
                && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Trace: on the first call the flag is unset, so it is set and the system prompt is
            // shown. After one denial, rationale is true and the prompt is shown again. After
            // "don't ask again", rationale is false and this dialog opens instead. The post is
            // needed because saveImage and saveFile reach here from the bridge thread.
            MainHandlerUtil.post(() -> showDialog(mActivity));
        }else {
            // 申请授权，
            SettingManager.getInstance().putBoolean("STORAGE_PERMISSION_ASKED", true);
            // requestCode returns in the activity's onRequestPermissionsResult and tells which
            // action asked: 10010, 10012 or 10014 in this bridge.
            ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

        }

    }

    public void showDialog(final Activity mActivity) {
        // Builds the dialog from alert_dialog with dialog_theme. The left button only dismisses,
        // while the right one opens the settings screen first and then dismisses.
        final Dialog dialog = new Dialog(mActivity,R.style.dialog_theme);
        View view = View.inflate(mActivity, R.layout.alert_dialog,null);
        dialog.setContentView(view);
        TextView tv_content=view.findViewById(R.id.dialog_tv_content);
        tv_content.setText("为上传和保存文件，此应用需要使用 文件存储，请在 权限管理 中允许 应用使用该权限。");
        TextView tv_left=view.findViewById(R.id.dialog_btn_left);

        tv_left.setText("残忍拒绝");
        TextView tv_right=view.findViewById(R.id.dialog_btn_right);
        tv_right.setText("去开启");

        view.findViewById(R.id.dialog_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPermissionSetting(mActivity);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void goPermissionSetting(Activity mActivity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings, where storage can
        // be granted.
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(intent, GOSETTING);
    }


    public void setCallBack(CustomeWebView.WebviewCallbak webviewCallbak) {
        // Stores the callback in the field below for later use.
        this.webviewCallbak = webviewCallbak;

    }

    CustomeWebView.WebviewCallbak  webviewCallbak;



    @Keep
    @JavascriptInterface
    public void updatePortrait(String jsonStr){
        Log.e("JsRequest","updatePortrait  " + jsonStr);

        final UpdatePortraitBean bean = gson.fromJson(jsonStr, UpdatePortraitBean.class);

        final Activity mActivity =  YdApplication.getApplication().getCurrentActivity();

        // The bean is stored on the presenter first, whatever menu value comes in.
        customePresenter.setUpdatePortraitBean(bean);

        //0、弹起对话框选择图片（1.拍照，2.从相册选择）； 1、拍照；2、从相册选择
        if(bean.menu==0) {

            // The bottom dialog is shown on the main thread. Its top choice takes a photo, and its
            // bottom choice picks from the gallery only after the storage check.
            MainHandlerUtil.post(() -> BottomDialogUtils.showBottomDialog(mActivity, new BottomDialogUtils.OnClickListener() {
                @Override
                public void onClickTop() {
                    takePhoto(mActivity);
                }

                @Override
                public void onClickBottom() {

                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        checkPermission(mActivity,10010);

                    }else {
                        //从相册选择
                        selectPicture(mActivity);
                    }

                }

            }));

        }else if(bean.menu==1){
            //拍照
            takePhoto(mActivity);

        }else if(bean.menu==2){

            // Without write permission, only the permission request with code 10010 runs and the
            // gallery is not opened in this call. Menu values other than 0, 1 and 2 do nothing
            // after the bean is stored.
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkPermission(mActivity,10010);

            }else {
                //从相册选择
                selectPicture(mActivity);
            }

        }

    }


    /**
     * The output URI of the last photo request. takePhoto sets only the one matching the running
     * Android version (mProviderUri on 7.0 and up, mUri below) and never clears the other.
     */
    protected Uri mUri;
    protected Uri mProviderUri;
    /**
     * A cache subfolder of DownloadManager's files dir. It is evaluated when the bridge is
     * constructed, so DownloadManager must be usable by then.
     */
    private String mFilepath = DownloadManager.getInstance().getFilesDir() + File.separator + "cache";

    public void takePhoto(Activity mActivity){
        // Each photo is named after the current milliseconds, e.g. 12345.jpg. Missing parent
        // folders are created on first use.
        File file = new File(mFilepath, System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
            mProviderUri = FileProvider.getUriForFile(mActivity, "com.quaviren.cesyd.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mProviderUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        }
        try {
            // The result reaches the activity with request code 10016. If no camera app can handle
            // the intent, a toast is shown instead.
            mActivity.startActivityForResult(intent, 10016);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showWithDrawable("摄像头未准备好！");
        }

    }


    public void selectPicture(Activity mActivity ) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, 10015);
    }


    public void setShowForLogin(boolean show) {
        // Must be set before closeWebView type 1 runs for the page to return a result instead of
        // opening home.
        showForLogin = show;
    }


    @Keep
    @JavascriptInterface
    public void requestPayment(final String jsonStr) {
        Log.e("JsRequest","requestPayment  " + jsonStr);

        MainHandlerUtil.post(() -> {
            // Parsing happens inside the posted lambda on the main thread.
            PayBean payBean = gson.fromJson(jsonStr, PayBean.class);

            if(payBean!=null&&payBean.payParams!=null&&payBean.provider!=null){

                // payParams is itself a JSON string, so it is parsed a second time into
                // PayParamsDTO. Only provider "wxpay" is handled, and any other provider is
                // ignored.
                PayBean.PayParamsDTO params = gson.fromJson(payBean.payParams, PayBean.PayParamsDTO.class);
                if("wxpay".equals(payBean.provider)){
                    if(params!=null){

                        WXPayUtils.WXPayBuilder wxPayBuilder = new WXPayUtils.WXPayBuilder();
                        // Each order field from the page is copied into the builder as given.
                        // packageValue comes from packageX, and toWXPayNotSign sends the request
                        // from the current activity.
                        wxPayBuilder.setAppId(params.appId)
                                .setPartnerId(params.partnerId)
                                .setPrepayId(params.prepayId)
                                .setPackageValue(params.packageX)
                                .setNonceStr(params.nonceStr)
                                .setTimeStamp(params.timeStamp)
                                .setSign(params.sign)
                                .build()
                                .toWXPayNotSign(YdApplication.getApplication().getCurrentActivity());
                    }
                }
            }
        });

    }

    @Keep
    @JavascriptInterface
    public void checkNewVersion() {
        // The cast gives access to the progress dialog methods, and the listener hides the dialog
        // on both success and error.
        final BaseFragmentActivity activity = (BaseFragmentActivity) YdApplication.getApplication().getCurrentActivity();
        HttpLoader.getInstance().checkAppNewVersion("/Client/CheckAppNewVersion", true,new HttpListener<UpdateResponse>() {
            @Override
            public void onSuccess(final UpdateResponse updateResponse) {
                activity.hideProgressDialog();
                if (!HttpResponseUtils.isSuccess(updateResponse)) {
                    return;
                }
                CommonConfirmDialog confirmDialog;
                // A non-null newVersion with a versionName means an update exists, so the dialog
                // offers update or cancel. Otherwise a single-button dialog reports that there is
                // no update.
                if (updateResponse.newVersion != null &&
                        updateResponse.newVersion.versionName != null) {
                    String title = activity.getString(R.string.string_setting_updata_title);
                    String content = activity.getString(R.string.string_setting_updata_content, updateResponse.newVersion.versionName);
                    String ok = activity.getString(R.string.string_setting_update);
                    String cancle = activity.getString(R.string.cancle);
                    confirmDialog = new CommonConfirmDialog(activity, title, content, ok, cancle);
                    final CommonConfirmDialog finalConfirmDialog = confirmDialog;
                    confirmDialog.setClickListner(new CommonConfirmDialog.ClickListner() {
                        @Override
                        public void onConfirmClick() {
                            finalConfirmDialog.dismiss();
                            final String channelId = ChannelUtil.getChannel(activity);
                            String url = updateResponse.NewVersionUrl ==null ? "": updateResponse.NewVersionUrl;
                            LogUtil.d("ChannelId", channelId);
                            // An empty channel or channel 10100 opens the download URL in a
                            // browser, and a null URL becomes an empty string. Any other channel
                            // goes to an app store.
                            if(TextUtils.isEmpty(channelId)  || channelId.equals("10100")){
                                BrowserUtil.goBrowserWitchParams(activity,url);
                            }else{
                                // The first installed store from AppStorePackageNames is
                                // preferred. If none is installed, the first listed store is still
                                // used, with url passed along. An empty list does nothing.
                                if (!updateResponse.AppStorePackageNames.isEmpty()){
                                    List<String> markets = StoreUtils.matchInstallAppMarkets(YdApplication.getApplication(), updateResponse.AppStorePackageNames);
                                    if(markets.isEmpty()){
                                        StoreUtils.launchAppDetail(YdApplication.getApplication(), YdApplication.getApplication().getPackageName(), updateResponse.AppStorePackageNames.get(0), url);
                                    }else{
                                        StoreUtils.launchAppDetail(YdApplication.getApplication(), YdApplication.getApplication().getPackageName(), markets.get(0), url);
                                    }
                                }

                            }

                        }

                        @Override
                        public void onCancleClick() {
                            // Cancelling records the current time in SettingManager as the reject
                            // time before closing the dialog.
                            SettingManager.getInstance().setRejectTime(TimeStampUtil.getTimestampLong());
                            finalConfirmDialog.dismiss();
                        }
                    });
                } else {
                    String title = activity.getString(R.string.string_setting_updata_title);
                    String content = activity.getString(R.string.string_setting_update_noupdate);
                    String ok = activity.getString(R.string.string_i_know);
                    confirmDialog = new CommonConfirmDialog(activity, title, content, ok);
                    final CommonConfirmDialog finalConfirmDialog = confirmDialog;
                    confirmDialog.setClickListner(new CommonConfirmDialog.ClickListner() {
                        @Override
                        public void onConfirmClick() {
                            finalConfirmDialog.dismiss();
                        }

                        @Override
                        public void onCancleClick() {
                            finalConfirmDialog.dismiss();
                        }
                    });
                }
                confirmDialog.show();
            }

            @Override
            public void onError(String msg) {
                activity.hideProgressDialog();
            }
        });
    }
}
