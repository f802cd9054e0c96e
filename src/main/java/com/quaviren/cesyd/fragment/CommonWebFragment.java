/*
 * Hosts a CustomeWebView that loads the URL given in the arguments, and passes native events to
 * the page's JavaScript. onInitView reads URL and showForLogin, ties page load start and finish to
 * BaseFragment's progress dialog, and moves full-screen video into flVideoContainer. While
 * started, the fragment is registered on EventBus and hands payment results to the page. The
 * setTabStyle methods restyle topActionBar and its right button when a caller asks. Back presses
 * first ask the page through backPage(), then fall back to web history or finishing the activity;
 * storage permission results go to the web view or lead to a settings prompt.
 */
package com.quaviren.cesyd.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.model.event.OnPayResultEvent;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.UmShareUtils;
import com.quaviren.cesyd.view.TopActionBar;
import com.quaviren.cesyd.webview.CustomePresenter;
import com.quaviren.cesyd.webview.CustomeWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonWebFragment extends BaseFragment {


    /**
     * Argument key for a boolean passed to the web view through setShowForLogin; only the
     * three-argument show puts it in the bundle.
     */
    public static final String SHOW_FORLOGIN = "showForLogin";

    public static final String URL = "URL";
    protected CustomeWebView webView;
    protected String url = "";
    protected TopActionBar topActionBar;
    private FrameLayout flVideoContainer;


    private boolean showForLogin = false;

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_common_web_layout;
    }


    @Override
    protected void onInitView(View containerView) {
        // Arguments are read here rather than in getExtras, so url stays empty when no URL was
        // passed, and that empty string is what loadUrl receives.
        if (getArguments() != null && getArguments().containsKey(URL)) {
            url = getArguments().getString(URL);
        }
        if (getArguments() != null && getArguments().containsKey(SHOW_FORLOGIN)) {
            showForLogin = getArguments().getBoolean(SHOW_FORLOGIN);
        }
        topActionBar = containerView.findViewById(R.id.web_view_title);
        flVideoContainer = containerView.findViewById(R.id.flVideoContainer);
        webView = containerView.findViewById(R.id.web_view);
        webView.setContext(getActivity());
        webView.setShowForLogin(showForLogin);
        topActionBar.setLeftButtonClickListener(backView -> onBackPressed());
        webView.setListener(new CustomeWebView.WebViewStateListener() {
            @Override
            public void loadStart(String url) {
                LogUtil.d("MainActivity", url + " loadStart");
                // A load that starts while the dialog is already showing does not open a second
                // one, because the show call returns early in that case.
                showAllScreenProgressDialog("加载中...", false);
            }

            @Override
            public void loadFinish(String url, String title) {
                // Pages that finish within a second still keep the dialog for PROGRESS_SHOW_TIME,
                // because of the fixed delay in hideProgressDialog.
                hideProgressDialog();
                LogUtil.d("MainActivity", url + " loadFinish");
            }
        });

        webView.setVideoWebViewCallBack((fullscreen, customView) -> {
            // The subclass hook runs first; then the custom view is added, or every child of the
            // container is removed.
            onVideWebViewCallBack(fullscreen);
            if (fullscreen) {
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(customView);
            } else {
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
            }
        });
        // Loading starts during onCreateView, before the base class runs onInitListener and
        // onLoadNetworkData.
        webView.loadUrl(url);
        LogUtil.d("MainActivity", url + " 开始加载 loading");
    }

    /**
     * webview 全屏播放视频
     *
     * @param fullscreen true:进入全屏， false:退出全屏
     */
    protected void onVideWebViewCallBack(boolean fullscreen) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the window to full screen and portrait switches it back; any other
        // orientation value leaves the flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // 取消全屏模式
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, because registration
     * follows that window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPayResult(OnPayResultEvent event) {
        LogUtil.d("OnPayResult", "--------------");
        if (webView != null && event != null) {
            LogUtil.d("OnPayResult", "status  =  " + event.status);
            JsonObject params = new JsonObject();
            params.addProperty("Status", event.status);
            // The JSON is wrapped in single quotes, so the page receives it as a string; for a
            // numeric status of 1 the call is javascript:paymentResult('{"Status":1}'). The result
            // callback is null, so nothing the page returns is read.
            String payResult = "javascript:paymentResult('" + params.toString() + "')";
            webView.evaluateJavascript(payResult, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each onStart; because onStop removes it, the next start does not hit
        // EventBus's error for registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }


    public static void show(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        // Opens this fragment in TerminalActivity with only the URL argument, so showForLogin
        // stays false.
        TerminalActivity.showFragment(context, CommonWebFragment.class, bundle, true);
    }

    public static void show(Context context, String url, boolean showForLogin) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putBoolean(SHOW_FORLOGIN, showForLogin);
        // Same as the two-argument show, but also sets SHOW_FORLOGIN and starts for a result with
        // request code 10001.
        TerminalActivity.showFragmentForResult(context, CommonWebFragment.class, bundle, 10001, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Results of the web view's own requests come back here, and so do returns from
            // goSetting with code GOSETTING.
            webView.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // These four request codes share one path. Only the first grant result is checked, and
            // the rationale check always asks about WRITE_EXTERNAL_STORAGE, whatever permission
            // was requested.
            case 10010:
            case 10011:
            case 10012:
            case 10014:
                if (grantResults.length > 0) {
                    boolean grant = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean tip = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // A denial with no rationale to show means the system will not ask again, so
                    // the settings prompt is the only way forward. A denial with a rationale
                    // available does nothing, and a grant hands requestCode back to the web view.
                    if (!grant && !tip) {
                        showDialog();
                    } else if (grant) {
                        webView.onRequestPermissionsResult(getActivity(), this, requestCode);
                    }
                }
                break;

        }
    }

    /**
     * Built on first use and then kept, so later denials reuse the same dialog and its listeners.
     */
    private Dialog dialog;

    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dialog_theme);
            View view = View.inflate(getActivity(), R.layout.alert_dialog, null);
            dialog.setContentView(view);
            TextView content = view.findViewById(R.id.dialog_tv_content);
            content.setText("为上传和保存文件，此应用需要使用 文件存储，请在 权限管理 中允许 应用使用该权限。");
            TextView cancel = view.findViewById(R.id.dialog_btn_left);
            cancel.setText("残忍拒绝");
            TextView confrim = view.findViewById(R.id.dialog_btn_right);
            confrim.setText("去开启");
            view.findViewById(R.id.dialog_btn_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            view.findViewById(R.id.dialog_btn_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings open before the dialog is dismissed; the return comes back with
                    // request code GOSETTING.
                    goSetting();
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private static final int GOSETTING = 1000;


    public void goSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app opens the settings screen directly on the app's own details
        // page.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, GOSETTING);
    }

    public void setTabStyle(TabStyleBean tabStyleBean, CustomePresenter customePresenter) {

        // A show value of 0 hides the bar; any other value shows it. navigationBar 2 picks the
        // dark scheme, and every other value picks the light one.
        if (tabStyleBean.show == 0) {
            topActionBar.setVisibility(View.GONE);
        } else {

            topActionBar.setVisibility(View.VISIBLE);

            if (tabStyleBean.navigationBar != 2) {  //非黑色
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
                topActionBar.setttitleColor(Color.parseColor("#000000"));
                topActionBar.showButtonImage(R.mipmap.icon_nav_back_black, TopActionBar.AREA_LEFT);
                // Only a functional value of "share" gets a share icon and a click handler that
                // passes tabStyleBean.params to UmShareUtils; any other value leaves the right
                // button as it was.
                if ("share".equals(tabStyleBean.functional)) {
                    // The right-hand button area, the same one setRightIcon hides.
                    topActionBar.showButtonImage(R.mipmap.icon_nav_share_black, TopActionBar.AREA_RIGHT);
                    topActionBar.setRightButtonClickListener(view -> UmShareUtils.getInstance().showIntroduceBottomDialog(getActivity(), tabStyleBean.params));
                }
            } else {
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setBackgroundColor(Color.parseColor("#1B1C1E"));
                topActionBar.setttitleColor(Color.parseColor("#FFFFFF"));
                topActionBar.showButtonImage(R.mipmap.icon_nav_back_white, TopActionBar.AREA_LEFT);
                if ("share".equals(tabStyleBean.functional)) {
                    topActionBar.showButtonImage(R.mipmap.icon_nav_share_white, TopActionBar.AREA_RIGHT);
                    topActionBar.setRightButtonClickListener(view -> UmShareUtils.getInstance().showIntroduceBottomDialog(getActivity(), tabStyleBean.params));
                }

            }
        }
    }

    public void setTabStyle(int color, String rightIcon, int navShow, CustomePresenter customePresenter) {

        // Colours 1, 2 and 3 pick a white, grey or yellow bar; default catches every other value,
        // 0 included, and hides the bar. setRightIcon still runs afterwards in every case.
        switch (color) {
            default: //隐藏导航栏
                topActionBar.setVisibility(View.GONE);
                break;
            case 1: //白色导航栏
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
                topActionBar.setttitleColor(Color.parseColor("#000000"));
                break;
            case 2: //灰色导航栏
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setBackgroundColor(Color.parseColor("#EDEDED"));
                topActionBar.setttitleColor(Color.parseColor("#000000"));
                break;
            case 3:
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.setBackgroundColor(Color.parseColor("#FFD200"));
                topActionBar.setttitleColor(Color.parseColor("#A0B2E2"));
                break;
        }

        setRightIcon(rightIcon, navShow, customePresenter);
    }


    private void setRightIcon(String icon, int navShow, CustomePresenter customePresenter) {
        // An empty or null icon hides the right area and sets no listener. Every non-empty name
        // takes the same path, since both switch branches only break.
        if (TextUtils.isEmpty(icon)) {
            topActionBar.getArea(TopActionBar.AREA_RIGHT).setVisibility(View.GONE);
            return;
        }
        switch (icon) {
            case "icon3@2x.png":
                break;
            default:
                break;
        }

        topActionBar.setRightButtonClickListener(new TopActionBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View view) {
                // navShow reaches the page as a quoted string through the presenter: 2 becomes
                // javascript:tabBtnResult('2').
                String tabBtnResult = "javascript:tabBtnResult('" + navShow + "')";
                customePresenter.callbackTojs(tabBtnResult);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The page's answer and a 200 ms timer race, and backEvaluated settles the race. The flag
        // is reset here; whichever of the two reaches webViewGoBack first acts, and each then sets
        // the flag so the other returns early. An answer of "1" means the page handled back itself
        // and only sets the flag, so the timer then does nothing; any other answer goes back at
        // once. If the page gives no answer within 200 ms, the timer goes back. Returning true
        // marks the press as consumed.
        backEvaluated = false;
        String evaluate = "javascript:backPage()";
        //获取本地是否有处理事件
        webView.evaluateJavascript(evaluate, value -> {
            // The callback value is JSON, so a returned string arrives quoted and Gson unwraps it.
            // A page without backPage gives "null", which parses to null and counts as not
            // handled.
            String backPageResult = new Gson().fromJson(value, String.class);
            LogUtil.e("webViewGoBack", evaluate + " " + backPageResult);
            if (backPageResult == null || !"1".equals(backPageResult)) {
                webViewGoBack(false);
            }
            backEvaluated = true;
        });

        //超时处理
        MainHandlerUtil.postDelayed(() -> {
            webViewGoBack(true);
            backEvaluated = true;
        }, 200);
        return true;
    }

    /**
     * Static, so a single flag is shared by every instance of this fragment.
     */
    private static volatile boolean backEvaluated;

    private void webViewGoBack(boolean timedOut) {
        LogUtil.e("webViewGoBack", timedOut ? "delay 200 BackPage  " : "JsCall BackPage  ");
        if (backEvaluated) {
            return;
        }
        // Web history is tried first; the host activity finishes only when there is no page to go
        // back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            LogUtil.e("webViewGoBack", "webView goBack");
        } else {
            finish();
            LogUtil.e("webViewGoBack", "activity finish");
        }
    }

}
