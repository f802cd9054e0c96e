/*
 * Handles page file inputs and fullscreen video for CustomeWebView. onShowFileChooser stores the
 * page's callback and params, then opens a system chooser with request code 10011. The host routes
 * the result through CustomeWebView.onActivityResult into onActivityResult here, which hands the
 * parsed URIs back to the page. Entering fullscreen hides the WebView, forces landscape on its
 * activity and passes the player view to the registered callback; leaving reverses each step.
 */
package com.quaviren.cesyd.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.SettingManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DafyWebChromeClient extends WebChromeClient {

  private static final String TAG = "DafyWebChromeClient";
  /**
   * Lets the chooser offer files of any MIME type.
   */
  private static String file_type = "*/*";
  private final boolean multiple_files = false;
  /**
   * The page's pending callback, set in onShowFileChooser and answered in onActivityResult.
   */
  private ValueCallback<Uri[]> valueCallbackArray;
  private ValueCallback<Uri> valueCallback;
  private WebChromeClient.FileChooserParams fileChooserParams;
  private String cam_file_data = null;
  private CustomeWebView webView;
  private onVideoWebViewCallback onVideoWebViewCallback;


  public DafyWebChromeClient(CustomeWebView customeWebView) {
    this.webView = customeWebView;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    // Focus is requested at every progress step, so the page holds input focus while it loads.
    view.requestFocus();
  }

  @Override
  public boolean onShowFileChooser(
      WebView webView, ValueCallback<Uri[]> filePathCallback,
      WebChromeClient.FileChooserParams fileChooserParams) {
    Activity activity = YdApplication.getApplication().getCurrentActivity();
    this.valueCallbackArray = filePathCallback;
    this.fileChooserParams = fileChooserParams;
    onPermissionGet(activity);
    // Returning true tells WebView that this class will answer filePathCallback later.
    return true;
  }

  private void onPermissionGet(Activity activity) {
    SettingManager.getInstance().putBoolean("PHONE_PERMISSION_NEVER_ASK", false);
    // Nothing opens unless a page request is pending. The code 10011 must match the case in
    // CustomeWebView.onActivityResult.
    if (valueCallbackArray != null && fileChooserParams != null) {
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType(file_type);

      // The empty initial-intents array adds no entries beside the GET_CONTENT pickers.
      Intent intentArray[] = new Intent[0];
      Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
      chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
      chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
      activity.startActivityForResult(chooserIntent, 10011);
    }

  }

  public void onShowFileChooser(Activity activity) {
    onPermissionGet(activity);
  }

  /**
   * Returns a File named img_<timestamp>_.jpg in a subfolder of the public Pictures directory,
   * creating the folder if needed; the file itself is not created.
   */
  private File create_image() throws IOException {
    @SuppressLint("SimpleDateFormat")
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "img_" + timeStamp + "_";
    File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FolderName");
    if (!storageDir.exists()) {
      storageDir.mkdirs();
    }
    File imageFile = new File(storageDir, imageFileName + ".jpg");
    return imageFile;
  }

  private File create_video(Activity activity) throws IOException {
    @SuppressLint("SimpleDateFormat")
    String file_name = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
    String new_name = "file_" + file_name + "_";
    File sd_directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    return File.createTempFile(new_name, ".3gp", sd_directory);
  }

  public void onActivityResult(int resultCode, Intent data) {
    if (valueCallbackArray == null) {
      return;
    }
    if (resultCode == Activity.RESULT_CANCELED) {
      // null tells the page that no file was chosen.
      valueCallbackArray.onReceiveValue(null);
      return;
    }
    // parseResult turns the returned Intent's data into a Uri array, or null when there is none;
    // the field is then cleared, so a later result finds nothing pending.
    valueCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    valueCallbackArray = null;
  }

  public interface onVideoWebViewCallback {
    void onVideoWebViewCallback(boolean isFullScreen, View view);
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    LogUtil.d("ToVmp", "onShowCustomView");
    // Orientation and visibility change before the host callback receives the player view.
    landScreen();
    webView.setVisibility(View.GONE);
    if (onVideoWebViewCallback != null) {
      onVideoWebViewCallback.onVideoWebViewCallback(true, view);
    }
    super.onShowCustomView(view, callback);
  }

  @Override
  public void onHideCustomView() {
    LogUtil.d("ToVmp", "onHideCustomView");
    portraitScreen();
    webView.setVisibility(View.VISIBLE);
    if (onVideoWebViewCallback != null) {
      onVideoWebViewCallback.onVideoWebViewCallback(false, null);
    }
    super.onHideCustomView();
  }

  private void landScreen() {
    LogUtil.d("ToVmp", "当前屏幕方向 " + webView.getActivity().getResources().getConfiguration().orientation);
    // Reads the activity set through CustomeWebView.setContext, so that call must happen before
    // video goes fullscreen.
    webView.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    LogUtil.d("ToVmp", "横屏");

  }

  private void portraitScreen() {
    LogUtil.d("ToVmp", "当前屏幕方向 " + webView.getActivity().getResources().getConfiguration().orientation);
    webView.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    LogUtil.d("ToVmp", "竖屏");

  }

  public void setVideoWebViewCallBack(onVideoWebViewCallback onVideoWebViewCallback) {
    this.onVideoWebViewCallback = onVideoWebViewCallback;
  }
}
