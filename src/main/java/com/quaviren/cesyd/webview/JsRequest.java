/*
 * Exposes app features to JavaScript running in a WebView, with every @JavascriptInterface method
 * callable by the page by name. JSON strings from the page are parsed with Gson into small beans
 * on the calling thread. Work that touches views or starts activities is posted to the main thread
 * through MainHandlerUtil. Shared state lives in SettingManager (tokens, login flag, account type,
 * keys) and in the presenter, which is handed the pending image URL, file bean or portrait bean
 * before a permission request or picker starts. Permission and activity results come back to the
 * current activity under request codes 10010, 10012, 10014, 10015, 10016 and GOSETTING.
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.activity.BaseFragmentActivity;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.dialog.BottomDialogUtils;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.http.download.DownloadListner;
import com.quaviren.cesyd.http.download.DownloadManager;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.bean.FileBean;
import com.quaviren.cesyd.model.bean.ImageBean;
import com.quaviren.cesyd.model.response.LoginResponse;
import com.quaviren.cesyd.model.bean.OpenWebViewBean;
import com.quaviren.cesyd.model.response.RefreshTokenResponse;
import com.quaviren.cesyd.model.bean.RequestErrorBean;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.model.bean.ToLoginBean;
import com.quaviren.cesyd.model.bean.TypeBean;
import com.quaviren.cesyd.model.bean.UpdatePortraitBean;
import com.quaviren.cesyd.util.DeviceUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.ImageDownloadUtil;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.PermissionUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.TimeStampUtil;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

public class JsRequest {

    /**
     * Request code passed with the app-details settings intent in goPermissionSetting.
     */
    private static final int GOSETTING = 1000;
    /**
     * Used only to open CommonWebFragment and the home activity; every other action targets the
     * application's current activity instead.
     */
    Context context = null;

    /**
     * Runs generic requests for the page and holds pending image, file and portrait data across
     * permission prompts.
     */
    private CustomePresenter customePresenter;

    CustomeWebView.WebviewCallbak webviewCallbak;

    private Gson gson;

    /**
     * Camera output target: takePhoto sets mProviderUri on API 24 and above and mUri below, and
     * leaves the other field with whatever it held before.
     */
    protected Uri mUri;
    protected Uri mProviderUri;
    /**
     * Built by plain string concatenation, with no separator added between the files directory and
     * "cache"; takePhoto creates it on demand.
     */
    private String mFilepath = DownloadManager.getInstance().getFilesDir() + "cache";

    /**
     * Created on the first showDialog call and reused afterwards, so later calls show the same
     * view whose button listeners hold the activity from that first call.
     */
    private Dialog dialog;

    /**
     * Set through setShowForLogin; chooses between returning a result and opening the home screen
     * when closeWebView gets type 1.
     */
    private boolean showForLogin;


    /**
     * Gson is created once here and reused by every parsing method.
     */
    public JsRequest(Context context, CustomePresenter customePresenter) {
        this.context = context;
        this.customePresenter = customePresenter;
        gson = new Gson();
    }


    /**
     * 通用请求
     *
     * @param url          接口地址
     * @param dataObj      请求数据
     * @param callBackName js 界面回调函数名
     */
    @JavascriptInterface
    public void jsRequestData(String url, String dataObj, String callBackName) {
        Log.e("JsRequest", "jsRequestData, url" + url + ", param=" + dataObj + ", callbackName=" + callBackName);
        // With no presenter the request is dropped silently, and any exception from getRequest is
        // only printed, so the page's callback is never invoked in either case.
        if (customePresenter != null) {
            try {
                customePresenter.getRequest(url, dataObj, callBackName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 返回选择的地址信息
     */
    @JavascriptInterface
    public void selectAddressResult() {
        Log.e("JsRequest", "selectAddressResult");
        // JavaScript interface methods are called on a background thread, so the toast is posted
        // to the main thread.
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithDrawable("selectAddressResult");
            }

        });


    }

    /**
     * 跳转到指定Tab
     */
    @JavascriptInterface
    public void goTabPage(final int index) {
        Log.e("JsRequest", "goTabPage, index=" + index);
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                YdApplication.getApplication().getCurrentActivity();
            }
        });


    }


    @JavascriptInterface
    public void setTabStyle(String data) {
        Log.e("JsRequest", data);
        // Parsed on the bridge thread; the resulting bean is captured by the posted lambda.
        TabStyleBean bean = gson.fromJson(data, TabStyleBean.class);
        MainHandlerUtil.post(() -> {
            try {
                Activity currentActivity = YdApplication.getApplication().getCurrentActivity();
                // Only a TerminalActivity applies the style; any other current activity ignores
                // the call, and exceptions inside it are printed and swallowed.
                if (currentActivity instanceof TerminalActivity) {
                    ((TerminalActivity) currentActivity).setTabStyle(bean, customePresenter);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * //设置Tab按钮
     */
    @JavascriptInterface
    public void setTabBtn(final String type) {
        Log.e("JsRequest", "setTabBtn, type=" + type);
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithDrawable("setTabBtn" + type);
            }
        });

    }

    /**
     * 跳转到登录页
     */
    @JavascriptInterface
    public void toLogin(String data) {
        Log.e("JsRequest", "toLogin " + data);
        // Parsed before posting; in the runnable Type 2 opens the company login screen and every
        // other value opens the personal login screen.
        ToLoginBean toLoginBean = gson.fromJson(data, ToLoginBean.class);


        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {

                if (toLoginBean.Type == 2) {
                    CompanyLoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity());
                } else {
                    LoginFragment.showForResult(YdApplication.getApplication().getCurrentActivity());
                }
            }
        });
    }


    /**
     * 跳转到设置页
     */
    @JavascriptInterface
    public void goSetting() {
        Log.e("JsRequest", "goSetting");
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
            }

        });
    }


    /**
     * 为Js端提供用户登录信息
     */
    @JavascriptInterface
    public String getAppData() {
        Log.e("JsRequest", "getAppData");
        JsonObject jsonObject = new JsonObject();
        // Returns a JSON object string such as {"Token":"…","Timestamp":1700000000000}; Timestamp
        // is sent as a number, so a non-numeric timestamp string makes parseLong throw here.
        jsonObject.addProperty("Token", SettingManager.getInstance().getAccessToken());
        jsonObject.addProperty("Timestamp", Long.parseLong(TimeStampUtil.getTimestamp()));
        return jsonObject.toString();

    }

    /**
     * 更新 Token
     */
    @JavascriptInterface
    public void resetToken(String token) {
        Log.e("JsRequest", "resetToken");

        // Gson returns null for a null or empty string, in which case nothing is stored; otherwise
        // all three settings are overwritten, including with null fields.
        LoginResponse.UserTokenDTO sessionToken = gson.fromJson(token, LoginResponse.UserTokenDTO.class);
        if (sessionToken != null) {
            SettingManager.getInstance().setAccessToken(sessionToken.accessToken);
            SettingManager.getInstance().setRefreshToken(sessionToken.refreshToken);
            SettingManager.getInstance().setLoginAccountType(sessionToken.userType);
        }

    }

    /**
     * //获取应用登录状态 0无账号  1自然人  2法人
     */
    @JavascriptInterface
    public String getUserState() {
        Log.e("JsRequest", " getUserState" + "  " + SettingManager.getInstance().getLoginAccountType());
        JsonObject jsonObject = new JsonObject();
        // A logged-out user always reports Type 0, even if an account type is still stored; a
        // logged-in user reports the stored type.
        jsonObject.addProperty("Type", SettingManager.getInstance().isLogin() ? SettingManager.getInstance().getLoginAccountType() : 0);
        return jsonObject.toString();

    }

    /**
     * 获取APP基本信息
     */
    @JavascriptInterface
    public String getAppInfo() {
        Log.e("JsRequest", "getAppInfo");
        JsonObject jsonObject = new JsonObject();
        // Answers with the device client id, a version string whose suffix is the channel id, and
        // the four request and response key values from SettingManager, as one JSON object string.
        jsonObject.addProperty("ClientId", DeviceUtil.getDeviceId());
        jsonObject.addProperty("RequestNowVersion", "12_22063018_" + AppConstants.channelId);
        jsonObject.addProperty("RequestDigestKey", SettingManager.getInstance().getRequestDigestKey());
        jsonObject.addProperty("RequestEncryptKey", SettingManager.getInstance().getRequestEncryptKey());
        jsonObject.addProperty("ResponseDigestKey", SettingManager.getInstance().getResponseDigestKey());
        jsonObject.addProperty("ResponseEncryptKey", SettingManager.getInstance().getResponseEncryptKey());

        return jsonObject.toString();

    }

    /**
     * 打开外部Webview
     */
    @JavascriptInterface
    public void webviewOpenUrl(String data) {
        Log.e("JsRequest", "webviewOpenUrl" + "  " + data);
        //data  {"Url":"JS返回的json数据"}
        OpenWebViewBean openWebViewBean = gson.fromJson(data, OpenWebViewBean.class);

        MainHandlerUtil.post(() -> {

            // Opened with the constructor context rather than the current activity.
            CommonWebFragment.show(context, openWebViewBean.Url);

        });

    }

    /**
     * //关闭页面 1返回法人首页 2退出登录并返回首页 其余关闭页面
     */
    @JavascriptInterface
    public void closeWebView(String data) {
        Log.e("JsRequest", "closeWebView" + "  " + data);

        // The type is read inside the posted lambda: 1 and 2 have special handling and any other
        // value just closes the current activity.
        TypeBean typeBean = gson.fromJson(data, TypeBean.class);
        MainHandlerUtil.post(() -> {
            Log.e("JsRequest", "typeBean.type =" + "  " + typeBean.type);
            if (typeBean.type == 1) {
                // 返回法人首页
                if (YdApplication.getApplication().getCurrentActivity() != null) {
                    Activity currentActivity = YdApplication.getApplication().getCurrentActivity();
                    // When opened for login, the activity returns RESULT_OK with RESULT_EXTRA set
                    // to 1 and finishes; otherwise the home activity opens on tab index 2 with the
                    // company management page link.
                    if (showForLogin) {
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_EXTRA", typeBean.type);
                        LogUtil.e("Set Result_Extra", typeBean.type + "");
                        currentActivity.setResult(Activity.RESULT_OK, intent);
                        currentActivity.finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("OPNE_INDEX", 2);
                        bundle.putString("OPNE_LINK", "https://api.app.example/web/#/Account/CompanyManagement");
                        MainBottomActivity.openHomeActivity(context, bundle);
                    }
                }

            } else if (typeBean.type == 2) {
                // 退出登录并返回首页
                SettingManager.getInstance().setLoginState(false);
                // Together with the login flag cleared just above, both tokens are emptied, so
                // getUserState reports 0 afterwards; the home activity then opens on tab 2 without
                // a link.
                SettingManager.getInstance().setAccessToken("");
                SettingManager.getInstance().setRefreshToken("");
                Bundle bundle = new Bundle();
                bundle.putInt("OPNE_INDEX", 2);
                MainBottomActivity.openHomeActivity(context, bundle);
            } else {
                // 关闭当前页面
                if (YdApplication.getApplication().getCurrentActivity() != null) {
                    // Does nothing when there is no current activity.
                    Activity currentActivity = YdApplication.getApplication().getCurrentActivity();
                    currentActivity.finish();
                }
            }
        });

    }

    /**
     * //接口错误弹吐司语
     */
    @JavascriptInterface
    public void requestError(String data) {
        Log.e("JsRequest", "requestError" + "  " + data);
        RequestErrorBean requestErrorBean = gson.fromJson(data, RequestErrorBean.class);
        MainHandlerUtil.post(() -> {
            // Stays empty for codes 9621–9629 and any unlisted code, and the toast is still shown
            // with it.
            String msg = "";

            switch (requestErrorBean.Code) {
                case 9111:
                    msg = "时间戳过期";
                    break;
                case 9612: //AccessToken is expired
                    msg = "Token 过期";
                    // Refreshes only for a logged-in user; the call is asynchronous, so the toast
                    // below appears before the refresh finishes, and refresh errors are ignored.
                    if (SettingManager.getInstance().isLogin()) {
                        //  刷新 token
                        HttpLoader.getInstance().refreshClientToken("/Client/RefreshToken", SettingManager.getInstance().getAccessToken(), SettingManager.getInstance().getRefreshToken(), new HttpListener<RefreshTokenResponse>() {
                            @Override
                            public void onSuccess(RefreshTokenResponse responseBean) {
                                // Tokens change only when both response checks pass and a session
                                // token is present; otherwise the old tokens stay.
                                if (HttpResponseUtils.isSuccess(responseBean) && HttpResponseUtils.isRefreshSuccess(responseBean.code)) {
                                    if (responseBean.sessionToken != null) {
                                        SettingManager.getInstance().setAccessToken(responseBean.sessionToken.accessToken);
                                        SettingManager.getInstance().setRefreshToken(responseBean.sessionToken.refreshToken);
                                    }
                                }
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });
                    }
                    break;
                case 9221:
                    msg = "版本过期";
                    break;
                case 9621:
                case 9622:
                case 9623:
                case 9624:
                case 9625:
                case 9626:
                case 9627:
                case 9628:
                case 9629:
                    // Each of codes 9621 to 9629 logs the user out locally by clearing both tokens
                    // and the login flag, without navigating anywhere.
                    SettingManager.getInstance().setAccessToken("");
                    SettingManager.getInstance().setRefreshToken("");
                    SettingManager.getInstance().setLoginState(false);
                    break;
            }
            ToastUtils.showWithDrawable(msg);
        });

    }


    /**
     * //调用拨号
     */
    @JavascriptInterface
    public void telephone(final String data) {
        // Posted so the dialer intent starts from the main thread; the current activity is looked
        // up at run time.
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                callPhone(YdApplication.getApplication().getCurrentActivity(), data);
            }
        });


    }

    public void callPhone(Activity activity, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is appended as is; for example "12345" becomes "tel:12345". ACTION_DIAL opens
        // the dialer prefilled and does not place the call.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        activity.startActivity(intent);
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImage(String data) {
//        data       {"imgUrl":"图片地址"}
        Log.e("JsRequest", "saveImage" + "  " + data);

        ImageBean imageBean = gson.fromJson(data, ImageBean.class);
        // Unlike most bridge methods, the permission check and download start run directly on the
        // calling thread.
        Activity activity = YdApplication.getApplication().getCurrentActivity();
        int selfPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write permission the URL is parked with the presenter and a request is made
        // under code 10012; the download starts here only when permission is already granted.
        if (selfPermission != PackageManager.PERMISSION_GRANTED) {
            customePresenter.setImageUrl(imageBean.imgUrl);
            checkPermission(activity, 10012);
            return;
        }
        ImageDownloadUtil.downloadImage(activity, imageBean.imgUrl);

    }

    /**
     * 保存文件
     */
    @JavascriptInterface
    public void saveFile(String data) {
//        data  {"FileUrl":"文件地址","FileName":"文件名"}
        Log.e("JsRequest", "saveFile" + "  " + data);
        FileBean fileBean = gson.fromJson(data, FileBean.class);
        // Requires the current activity to be a BaseFragmentActivity, since its progress dialog is
        // used; the cast throws for any other activity.
        BaseFragmentActivity activity = (BaseFragmentActivity) YdApplication.getApplication().getCurrentActivity();
        int selfPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without permission the bean is parked with the presenter and code 10014 is requested,
        // and nothing is downloaded here.
        if (selfPermission != PackageManager.PERMISSION_GRANTED) {
            customePresenter.setFileBean(fileBean);
            checkPermission(activity, 10014);
            return;
        }
        // The listener is registered for this URL before download is called, so its callbacks are
        // already in place when the download begins.
        DownloadManager.getInstance().add(fileBean.FileUrl, fileBean.FileName, new DownloadListner() {
            @Override
            public void onFinished(String url) {
                // A finishing activity gets neither the dialog hide nor the toast; the success
                // toast also needs a non-empty URL.
                if (activity.isFinishing()) {
                    return;
                }
                activity.hideProgressDialog();
                if (!TextUtils.isEmpty(url))
                    ToastUtils.showWithDrawable("保存成功");
            }

            @Override
            public void onDownloadFailed(String url) {
                activity.hideProgressDialog();
            }

            @Override
            public void onDownloadTimeOut(String url) {
                activity.hideProgressDialog();
            }
        });
        // The progress dialog is shown before the download starts, and each of the three callbacks
        // hides it.
        activity.showProgressDialog();
        DownloadManager.getInstance().download(fileBean.FileUrl);
    }

    /**
     * Granted permission clears the stored never-ask flag. When it is not granted, a true flag
     * leads to the settings dialog and a false flag to the system prompt under the caller's
     * request code (10010, 10012 or 10014).
     */
    public void checkPermission(Activity activity, int requestCode) {
        boolean hasPermission = PermissionUtil.hasStorageWritePermission();
        if (hasPermission) {
            SettingManager.getInstance().putBoolean("PHONE_PERMISSION_NEVER_ASK", false);
        } else {
            boolean neverAsk = SettingManager.getInstance().getBoolean("PHONE_PERMISSION_NEVER_ASK");
            if (neverAsk) {
                // Posted because this method can be reached from the bridge thread and the dialog
                // must be built and shown on the main thread.
                MainHandlerUtil.post(() -> showDialog(activity));
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public void showDialog(Activity activity) {
        // Views, texts and listeners are set up only on the first call; later calls only show the
        // existing dialog.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.dialog_theme);
            View root = View.inflate(activity, R.layout.alert_dialog, null);
            dialog.setContentView(root);
            TextView textView = root.findViewById(R.id.dialog_tv_content);
            textView.setText("为上传和保存文件，此应用需要使用 文件存储，请在 权限管理 中允许 应用使用该权限。");
            TextView leftTextView = root.findViewById(R.id.dialog_btn_left);
            leftTextView.setText("残忍拒绝");
            TextView rightTextView = root.findViewById(R.id.dialog_btn_right);
            rightTextView.setText("去开启");
            // The refuse button only dismisses the dialog.
            root.findViewById(R.id.dialog_btn_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // The enable button opens this app's details settings screen, then dismisses the
            // dialog.
            root.findViewById(R.id.dialog_btn_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPermissionSetting(activity);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Targets this package's app details page, where the user can grant the storage permission by
     * hand; the result returns under GOSETTING.
     */
    public void goPermissionSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, GOSETTING);
    }

    public void setCallBack(CustomeWebView.WebviewCallbak callBack) {
        this.webviewCallbak = callBack;
    }


    /**
     * 头像
     */
    @JavascriptInterface
    public void updatePortrait(final String data) {
        Log.e("JsRequest", "updatePortrait" + "  " + data);
        UpdatePortraitBean updatePortraitBean = gson.fromJson(data, UpdatePortraitBean.class);
        final Activity activity = YdApplication.getApplication().getCurrentActivity();
        // The portrait bean is handed to the presenter before the bottom sheet is shown.
        customePresenter.setUpdatePortraitBean(updatePortraitBean);
        // The top option goes straight to the camera with no permission check; the bottom option
        // needs write permission, requesting it under code 10010 or else opening the gallery.
        MainHandlerUtil.post(() -> BottomDialogUtils.showBottomDialog(activity, new BottomDialogUtils.OnClickListener() {
            @Override
            public void onClickTop() {
                takePhoto(activity);
            }

            @Override
            public void onClickBottom() {
                int selfPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                    checkPermission(activity, 10010);
                    return;
                }
                selectPicture(activity);
            }
        }));
    }

    public void takePhoto(Activity activity) {
        // Each photo gets a millisecond-time name such as 1700000000000.jpg, and the parent
        // directory is created first if missing.
        File file = new File(mFilepath, System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 将拍取的照片保存到指定URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProviderUri = FileProvider.getUriForFile(activity, "com.quaviren.cesyd.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mProviderUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        }
        try {
            // The result returns under code 10016; with no camera app installed, the error toast
            // is shown instead.
            activity.startActivityForResult(intent, 10016);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showWithDrawable("摄像头未准备好！");
        }
    }

    public void selectPicture(Activity activity) {
        // Picks from external image media, with the result returned under code 10015.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 10015);
    }

    /**
     * Callers set this before closeWebView runs to decide how type 1 closes the page.
     */
    public void setShowForLogin(boolean showForLogin) {
        this.showForLogin = showForLogin;
    }
}
