/*
 * Dialog explaining that storage permission is needed to save images. The refuse button only
 * dismisses the dialog. The other button opens this app's page in the system settings and then
 * dismisses.
 */
package com.quaviren.cesyd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quaviren.cesyd.R;

public class PermissionDialog extends Dialog {

  /**
   * Request code for the settings activity, so the result comes back to the calling activity's
   * onActivityResult under this value.
   */
  private final static int GOSETTING = 1000;


  public PermissionDialog(Activity context) {
    super(context, R.style.dialog_theme);
    initView(context);
  }

  private void initView(Activity context) {

    final View view = View.inflate(context, R.layout.alert_dialog, null);
    setContentView(view);

    ((TextView) view.findViewById(R.id.dialog_tv_content))
        .setText("为保存图片，此应用需要使用 文件存储，请在 权限管理 中允许 应用使用该权限。");
    ((TextView) view.findViewById(R.id.dialog_btn_left)).setText("残忍拒绝");
    ((TextView) view.findViewById(R.id.dialog_btn_right)).setText("去开启");
    view.findViewById(R.id.dialog_btn_left).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    view.findViewById(R.id.dialog_btn_right).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goPermissionSetting(context);
        dismiss();
      }
    });
  }

  public void goPermissionSetting(Activity context) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // A "package" URI carrying this app's package name makes the details-settings screen open on
    // this app.
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    intent.setData(uri);
    context.startActivityForResult(intent, GOSETTING);
  }
}
