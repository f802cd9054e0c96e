/*
 * Hosts the app's H5 pages in a WebView subclass. Each constructor calls initView, which sets the
 * JavaScript and storage options, registers a JsBrige under the name cesyd, and installs a
 * WebViewClient and a DafyWebChromeClient. Results reach the page as javascript: URLs, either from
 * onSuccess and callbackTojs or from onActivityResult once a picture, crop, upload or login
 * finishes. The host must call setContext before a crop or fullscreen video starts, because both
 * read that Activity. It must also forward onActivityResult and onRequestPermissionsResult so that
 * the pending flows kept in CustomePresenter and JsBrige can continue.
 */
package com.quaviren.cesyd.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.quaviren.cesyd.BuildConfig;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.http.download.DownloadListner;
import com.quaviren.cesyd.http.download.DownloadManager;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.bean.FileBean;
import com.quaviren.cesyd.model.bean.UpdatePortraitBean;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.util.AliYunUploadUtil;
import com.quaviren.cesyd.util.BitmapUtil;
import com.quaviren.cesyd.util.DeviceUtil;
import com.quaviren.cesyd.util.ImageDownloadUtil;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.ThreadUtils;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class CustomeWebView extends WebView implements ToH5Contract.IToH5View {
  /**
   * Host activity, which stays null until setContext is called; startUcrop and the chrome client's
   * orientation changes dereference it.
   */
  Activity activity = null;
  /**
   * Created in initView and handed to JsBrige, so the bridge and this view read the same
   * UpdatePortraitBean, image URL and FileBean.
   */
  CustomePresenter customePresenter = null;
  private DafyWebChromeClient webChromeClient;
  private WebViewStateListener listener;
  private JsBrige jsBrige;

  private boolean isNeedClear = true;

  /**
   * Every constructor delegates to the matching WebView constructor and then runs initView, so
   * settings and clients are in place whichever constructor is used.
   */
  public CustomeWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  public CustomeWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
    super(context, attrs, defStyleAttr, privateBrowsing);
    initView(context);
  }

  public CustomeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public CustomeWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public void setContext(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  public void setShowForLogin(boolean isShowForLogin) {
    if (jsBrige != null) {
      jsBrige.setShowForLogin(isShowForLogin);
    }
  }

  //全屏播放需要
  public void setVideoWebViewCallBack(DafyWebChromeClient.onVideoWebViewCallback mOnVideoWebViewCallback) {
    if (webChromeClient != null) {
      webChromeClient.setVideoWebViewCallBack(mOnVideoWebViewCallback);
    }
  }

  private void initView(Context context) {
    WebSettings webSetting = this.getSettings();
    webSetting.setBuiltInZoomControls(false);
    webSetting.setJavaScriptEnabled(true);
    webSetting.setDomStorageEnabled(true);
    webSetting.setUseWideViewPort(true);
    webSetting.setLoadWithOverviewMode(true);
    webSetting.setAppCacheEnabled(true);
    webSetting.setAllowFileAccess(true);
    webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    webSetting.setLoadsImagesAutomatically(true);
    webSetting.setDefaultTextEncodingName("utf-8");
    // Appends a fixed tag and the channel id to the platform user agent; onPageStarted writes the
    // same tag as RequestNowVersion.
    webSetting.setUserAgentString(webSetting.getUserAgentString() + " cesyd/12_23122612_" + AppConstants.channelId);
    // Remote debugging of page contents is on only when the DEBUG_MODE build flag is set and the
    // platform is KitKat or later.
    if (BuildConfig.DEBUG_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // Called by reflection, so a platform without this method ends in the
        // NoSuchMethodException catch instead of crashing; the flag is set to false.
        Method m = webSetting.getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
        if (m != null)
          m.invoke(webSetting, false);
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    if (customePresenter == null) {
      // The presenter is given this view and the context; JsBrige gets the same presenter on the
      // next line.
      customePresenter = new CustomePresenter(this, context);
    }
    jsBrige = new JsBrige(context, customePresenter);
    // Registered before anything loads, so the bridge object named cesyd is present on every page
    // this view shows.
    addJavascriptInterface(jsBrige, "cesyd");
    setWebViewClient(new WebViewClient() {
      @Override
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        uri.getPath();
        Log.e("test8", "shouldOverrideUrlLoading  path=" + uri.toString());
        if (openWindow(uri.toString())) {
          return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The listener is told first, before the AppInfo script runs and before the base call.
        if (listener != null) {
          listener.loadStart(url);
        }
        // 密钥只写给本应用的网页
        if (url != null && (url.startsWith(NetUtil.PRODUCTION_APIV + "/") || url.startsWith(NetUtil.SANDBOX_APIV + "/"))) {
          JsonObject appInfoJson = new JsonObject();
          appInfoJson.addProperty("ClientId", DeviceUtil.getDeviceId());
          appInfoJson.addProperty("RequestNowVersion", "12_23122612_" + AppConstants.channelId);
          appInfoJson.addProperty("RequestDigestKey", SettingManager.getInstance().getRequestDigestKey());
          appInfoJson.addProperty("RequestEncryptKey", SettingManager.getInstance().getRequestEncryptKey());
          appInfoJson.addProperty("ResponseDigestKey", SettingManager.getInstance().getResponseDigestKey());
          appInfoJson.addProperty("ResponseEncryptKey", SettingManager.getInstance().getResponseEncryptKey());
          // The JSON is stored in page localStorage under the key AppInfo; passing null to
          // evaluateJavascript discards the script's return value.
          String appInfo = "window.localStorage.setItem('AppInfo', '" + appInfoJson.toString() + "');";
          evaluateJavascript(appInfo, null);
        }
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // A title is reported only when the page has one and the URL doesn't contain it. For
        // example, title abc on .../abc.html gives an empty string, while title Home on
        // .../index.html gives Home.
        String title = "";
        if (view.getTitle() != null && !view.getUrl().contains(view.getTitle())) {
          title = view.getTitle();
        }
        if (listener != null) {
          listener.loadFinish(url, title);
        }
        super.onPageFinished(view, url);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
      }
    });

    webChromeClient = new DafyWebChromeClient(this);

    setWebChromeClient(webChromeClient);
  }

  private boolean openWindow(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    // Uses the activity that YdApplication reports as current, not the activity field, so this
    // path doesn't depend on setContext.
    Activity context = YdApplication.getApplication().getCurrentActivity();

    if (path.contains("alipays://") || path.contains("alipay://")) {
      try {
        Uri uri = Uri.parse(path);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (Exception ex) {
        new AlertDialog.Builder(context).setMessage("未检测到支付宝客户端，请安装后重试。")
            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
              }
            }).setNegativeButton("取消", null).show();
      }
      return true;
    }
    return false;

  }


  /**
   * The callback is held by the bridge; this view only passes it through.
   */
  public void setJsrequestCallback(WebviewCallbak callback) {
    if (jsBrige != null) {
      jsBrige.setCallBack(callback);
    }
  }

  @Override
  public void onSuccess(String result, String callbackName) {
    // 回调名只收函数名；结果作为 JS 字符串字面量转义（javascript: URL 还会先解 % 编码）
    if (callbackName == null || !callbackName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
      return;
    }
    // Example: the result it's 5% becomes it\'s 5%25. The javascript: URL decodes that back to
    // it\'s 5% before the script reads it as the string it's 5%.
    String literal = String.valueOf(result).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("%", "%25");
    this.loadUrl("javascript:" + callbackName + "('" + literal + "')");
  }

  @Override
  public void onError(int requestType, String msg, String callbackName) {
  }

  @Override
  public void callbackTojs(String resultMessage) {
    // resultMessage is loaded as-is, so the caller has to supply a complete javascript: URL or
    // page URL.
    this.loadUrl(resultMessage);
  }

  /**
   * Dispatches results the host forwards. On RESULT_OK, 10016 and 10015 feed a picture into the
   * cropper, UCrop.REQUEST_CROP scales and uploads the crop, 10001 reports to the page's
   * loginSuccess, and 10011 finishes the chrome client's file chooser. Every non-OK result is
   * ignored except 10001, which calls cancelLogin on the page.
   */
  public void onActivityResult(BaseFragment baseFragment, int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 10016:
          // The ratio comes from the presenter's Resolutions. On Android N and later the bridge's
          // content URI mProviderUri is cropped; before N its file URI mUri is cropped.
          float ratio = caculateRatio(customePresenter.getUpdatePortraitBean());
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startUcrop(jsBrige.mProviderUri, ratio);
          } else {
            startUcrop(jsBrige.mUri, ratio);
          }
          break;
        case 10015:
          float noCutRatio = caculateRatio(customePresenter.getUpdatePortraitBean());
          // The chosen picture's URI is taken from the returned Intent.
          Uri uri = data.getData();
          startUcrop(uri, noCutRatio);
          break;
        case UCrop.REQUEST_CROP:
          final Uri resultUri = UCrop.getOutput(data);
          UpdatePortraitBean updatePortraitBean = customePresenter.getUpdatePortraitBean();
          LogUtil.e("oss", "Bucket=" + updatePortraitBean.Bucket + ", ObjectNamePrefix=" + updatePortraitBean.ObjectNamePrefix);
          if (baseFragment != null) {
            baseFragment.showProgressDialog();
          }
          // Each upload gets a random UUID name under ObjectNamePrefix, so a prefix of avatars/
          // gives avatars/<uuid>.jpg and repeated crops don't overwrite one another.
          String fileName = updatePortraitBean.ObjectNamePrefix + UUID.randomUUID().toString() + ".jpg";
          // The crop is first scaled to the Resolutions size; getNewUri falls back to the unscaled
          // crop if scaling fails.
          Uri newUri = getNewUri(updatePortraitBean.Resolutions, resultUri);
          AliYunUploadUtil.getInstance().UploadFile(updatePortraitBean.Bucket, fileName, newUri, new AliYunUploadUtil.UploadListener() {
            @Override
            public void UploadSuccess(String url) {
              if (baseFragment != null) {
                baseFragment.hideProgressDialog();
              }
              // Posted to the main thread because WebView calls such as loadUrl must run on the UI
              // thread, and the upload listener gives no thread guarantee. The page receives JSON
              // such as {"Url":"..."} in uploadSuccess.
              MainHandlerUtil.post(() -> {
                LogUtil.e("oss", url);
                JsonObject res = new JsonObject();
                res.addProperty("Url", url);
                String portraitSuccessMessage = res.toString();
                String resultMessage = "javascript:uploadSuccess ('" + portraitSuccessMessage + "')";
                loadUrl(resultMessage);
              });
            }

            @Override
            public void Uploaddefeated(String error) {
              LogUtil.e("oss", error);
              if (baseFragment != null) {
                baseFragment.hideProgressDialog();
              }
            }
          });
          break;
        case 10001:
          // Defaults to 0 when no Intent comes back. A RESULT_EXTRA of 2 reaches the page as
          // {"Type":2}.
          int resultAccountType = 0;
          if (data != null) {
            resultAccountType = data.getIntExtra("RESULT_EXTRA", 0);
          }
          JsonObject resultJson = new JsonObject();
          resultJson.addProperty("Type", resultAccountType);
          String resultMsg = resultJson.toString();
          LogUtil.e("onActivityResult", "javascript:loginSuccess('" + resultMsg + "')");
          loadUrl("javascript:loginSuccess('" + resultMsg + "')");
          break;
        case 10011:
          // 10011 is the request code DafyWebChromeClient uses to start its chooser, so the picked
          // files return to the page's file input.
          webChromeClient.onActivityResult(resultCode, data);
          break;
        default:
          break;
      }
    } else {
      if (requestCode == 10001) {
        loadUrl("javascript:cancelLogin()");
      }
    }
  }

  /**
   * 按 "宽,高" 缩放图片，缩放失败时返回原 Uri
   */
  public Uri getNewUri(String resolutions, Uri uri) {
    // Both values stay -1 unless Resolutions holds a comma. "300,400" gives 300 and 400, while
    // "300,x" sets width 300 and then throws, which leaves height at -1.
    int width = -1, height = -1;
    try {
      if (!TextUtils.isEmpty(resolutions) && resolutions.contains(",")) {
        String[] ps = resolutions.split(",");
        width = Integer.parseInt(ps[0]);
        height = Integer.parseInt(ps[1]);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Uri resultUri = BitmapUtil.getScaleBitmapByUri(uri, width, height);
    if (resultUri != null) {
      return resultUri;
    } else {
      return uri;
    }
  }


  /**
   * Looks for the MediaStore image whose DISPLAY_NAME equals the last path segment; for example,
   * /sdcard/DCIM/a.jpg queries for a.jpg. Returns the first match's content URI, or null when
   * nothing matches.
   */
  public Uri getMediaUriFromPath(String path) {
    Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor = YdApplication.getApplication().getContentResolver().query(mediaUri,
        null,
        MediaStore.Images.Media.DISPLAY_NAME + "= ?",
        new String[] { path.substring( path.lastIndexOf("/") + 1) },
        null);
 
    Uri uri = null;
    if(cursor.moveToFirst()) {
      uri = ContentUris.withAppendedId(mediaUri,
          cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
    }
    cursor.close();
    return uri;
  }

  public Uri toUri(String path) {
    Uri uri = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      uri = FileProvider.getUriForFile(YdApplication.getApplication(), YdApplication.getApplication().getApplicationInfo().packageName + ".fileprovider", new File(path));
    } else {
      uri = Uri.fromFile(new File(path));
    }
    return uri;
  }

  /**
   * Returns height divided by width from Resolutions, so "300,400" gives about 1.333. Missing,
   * comma-less or unparsable values give 1.0, and so does a null bean, whose exception lands in
   * the catch. A width of 0 gives Infinity, because this is float division.
   */
  private float caculateRatio(UpdatePortraitBean updatePortraitBean) {
    try {
      if (!TextUtils.isEmpty(updatePortraitBean.Resolutions) && updatePortraitBean.Resolutions.contains(",")) {
        String[] ps = updatePortraitBean.Resolutions.split(",");
        float width = Float.parseFloat(ps[0]);
        float height = Float.parseFloat(ps[1]);
        return height / width;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return 1.0f;
  }

  private void setPortraitUrl(String url, HttpListener<BaseResponse> listener) {
    // Account type 2 sets the logo URL; every other type sets the avatar URL.
    if (SettingManager.getInstance().getLoginAccountType() == 2) {
      HttpLoader.getInstance().setLogoUrl(url, listener);
    } else {
      HttpLoader.getInstance().setAvatarUrl(url, listener);
    }
  }

  /**
   * 启动图片裁剪
   */
  public void startUcrop(Uri uri, float ratio) {
    UCrop.Options options = new UCrop.Options();
    // Output always goes to uCrop.jpg in the activity's external cache dir, so each crop replaces
    // the previous file.
    File destinationFile = new File(activity.getExternalCacheDir(), "uCrop.jpg");
    UCrop uCrop = UCrop.of(uri, Uri.fromFile(destinationFile));
    // The frame is 1 wide by ratio high; for example, ratio 1.333 from "300,400" gives a 3:4
    // portrait frame.
    uCrop.withAspectRatio(1.0f, ratio);
    options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
    options.setToolbarTitle("移动和缩放");
    options.setCropGridStrokeWidth(2);
    options.setCropFrameStrokeWidth(10);
    options.setMaxScaleMultiplier(3.0f);
    options.setHideBottomControls(true);
    options.setShowCropGrid(false);
    options.setCircleDimmedLayer(false);
    options.setShowCropFrame(false);
    options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
    options.setDimmedLayerColor(Color.parseColor("#AA000000"));
    options.setToolbarColor(Color.parseColor("#000000"));
    options.setStatusBarColor(Color.parseColor("#000000"));
    options.setCropGridColor(Color.parseColor("#ffffff"));
    options.setCropFrameColor(Color.parseColor("#ffffff"));
    uCrop.withOptions(options);
    // Started from the host activity, so the crop result reaches this view only if that activity
    // forwards UCrop.REQUEST_CROP to onActivityResult.
    uCrop.start(activity);
  }

  /**
   * Continues the action that was waiting on a permission, keyed by request code. 10012 downloads
   * the presenter's pending image on a worker thread, 10011 reopens the file chooser, 10014
   * downloads the presenter's FileBean, and 10010 lets the bridge pick a picture.
   */
  public void onRequestPermissionsResult(Activity activity, BaseFragment baseFragment, int requestCode) {
    if (requestCode == 10012) {

      ThreadUtils.INSTANCE.execute(() -> {

        String url = customePresenter.getImageUrl();
        if (url != null) {
          // The pending URL is cleared before the download, so a later callback with this code
          // finds null and does nothing.
          customePresenter.setImageUrl(null);
          ImageDownloadUtil.downloadImage(activity, url);
        }

      });
    } else if (requestCode == 10011) {
      webChromeClient.onShowFileChooser(activity);
    } else if (requestCode == 10014) {
      FileBean fileBean = customePresenter.getFileBean();
      // The listener is registered before the download starts. onFinished hides the dialog only
      // while the activity is still running, and it shows the toast only for a non-empty unique.
      DownloadManager.getInstance().add(fileBean.FileUrl, fileBean.FileName, new DownloadListner() {
        @Override
        public void onFinished(String unique) {
          if (!activity.isFinishing() && baseFragment != null) {
            baseFragment.hideProgressDialog();
            if (!TextUtils.isEmpty(unique)) {
              ToastUtils.showWithDrawable("保存成功");
            }
          }
        }

        @Override
        public void onDownloadFailed(String unique) {
          if (baseFragment != null) {
            baseFragment.hideProgressDialog();
          }
        }

        @Override
        public void onDownloadTimeOut(String unique) {
          if (baseFragment != null) {
            baseFragment.hideProgressDialog();
          }
        }
      });
      baseFragment.showProgressDialog();
      DownloadManager.getInstance().download(fileBean.FileUrl);
    } else if (requestCode == 10010) {
      if (jsBrige != null) {
        jsBrige.selectPicture(activity);
      }
    }

  }


  public void setListener(WebViewStateListener listener) {
    this.listener = listener;
  }

  /**
   * loadStart is called at each page start; loadFinish gets the title filtered in onPageFinished,
   * which may be empty.
   */
  public interface WebViewStateListener {

    void loadFinish(String url, String title);

    void loadStart(String url);
  }


  public interface WebviewCallbak {
    void diamondRechargeResult(String result);
  }
}
