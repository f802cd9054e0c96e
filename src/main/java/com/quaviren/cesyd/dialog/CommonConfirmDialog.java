/*
 * Centered confirm dialog with a title, a message, a confirm button and an optional cancel button.
 * The constructors only store texts. The views exist once onCreate inflates the layout, and
 * setContent then copies in the non-empty texts and shows or hides the cancel button together with
 * its divider. Each button dismisses the dialog before calling the ClickListner, if one is set.
 * show configures a centered, translucent window with a transparent background before the base
 * show runs.
 */
package com.quaviren.cesyd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.util.ResourceUtil;

public class CommonConfirmDialog extends Dialog {

  private Activity mContext;
  private String mTitle = "";
  private String mContent = "";


  private TextView titleText, contentText, confirmText, cancleText;
  private String mConfirm = "";
  private String mCancle = "";
  private View line;
  private View mDialogView;
  private ClickListner clickListner;

  /**
   * The confirm and cancel labels come from string resources, so both buttons are shown.
   */
  public CommonConfirmDialog(@NonNull Activity context, String mTitle, String mContent) {
    super(context);
    mContext = context;
    this.mTitle = mTitle;
    this.mContent = mContent;
    mConfirm = ResourceUtil.getString(R.string.confirm);
    mCancle = ResourceUtil.getString(R.string.cancle);
  }

  /**
   * Sets mCancle to null, so setContent hides the cancel button and its divider and only confirm
   * remains.
   */
  public CommonConfirmDialog(@NonNull Activity context, String mTitle, String mContent,
      String mConfirm) {
    super(context);
    mContext = context;
    this.mTitle = mTitle;
    this.mContent = mContent;
    this.mConfirm = mConfirm;
    mCancle = null;
  }

  public CommonConfirmDialog(@NonNull Activity context, String mTitle, String mContent,
      String mConfirm, String mCancle) {
    super(context);
    mContext = context;
    this.mTitle = mTitle;
    this.mContent = mContent;
    this.mConfirm = mConfirm;
    this.mCancle = mCancle;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater inflater = (LayoutInflater) YdApplication.getApplication()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mDialogView = inflater.inflate(R.layout.dialog_common_confirm, null);
    // Tapping content_layout dismisses the dialog, independently of the cancelable flags set
    // below.
    mDialogView.findViewById(R.id.content_layout).setOnClickListener(v -> {
      dismiss();
    });
    setContentView(mDialogView);
    // The window is sized after setContentView so the full-screen layout applies to the installed
    // content.
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);

    // initView needs the content view in place, because its findViewById calls search the view set
    // just above.
    initView();
    setCancelable(true);
    setCanceledOnTouchOutside(true);
  }

  private void initView() {
    titleText = findViewById(R.id.tv_common_title_text);
    contentText = findViewById(R.id.tv_common_description);
    confirmText = findViewById(R.id.tv_common_confirm_with_title_right);
    cancleText = findViewById(R.id.tv_common_confirm_with_title_left);
    line = findViewById(R.id.tv_common_confirm_with_title_line);

    setContent();

    // dismiss runs before the callback, so the listener runs after the dialog is already closing.
    findViewById(R.id.tv_common_confirm_with_title_right).setOnClickListener(v -> {

      dismiss();
      if (clickListner != null) {
        clickListner.onConfirmClick();
      }
    });

    findViewById(R.id.tv_common_confirm_with_title_left).setOnClickListener(v -> {
      dismiss();
      if (clickListner != null) {
        clickListner.onCancleClick();
      }
    });
  }

  /**
   * Does nothing before onCreate, because cancleText stays null until initView runs.
   */
  public void hideCancle() {
    if (cancleText != null) {
      cancleText.setVisibility(View.GONE);
    }
  }

  /**
   * Must run only after initView, because it dereferences the views without null checks. An empty
   * title, content or confirm text keeps the layout's own text. The cancel button and the divider
   * are shown only when mCancle is non-empty, so both the null from the four-argument constructor
   * and "" hide them.
   */
  public void setContent() {
    if (!TextUtils.isEmpty(mTitle)) {
      titleText.setText(mTitle);
    }
    if (!TextUtils.isEmpty(mContent)) {
      contentText.setText(mContent);
    }
    if (!TextUtils.isEmpty(mConfirm)) {
      confirmText.setText(mConfirm);
    }
    if (!TextUtils.isEmpty(mCancle)) {
      cancleText.setText(mCancle);
      cancleText.setVisibility(View.VISIBLE);
      line.setVisibility(View.VISIBLE);
    } else {
      cancleText.setVisibility(View.GONE);
      line.setVisibility(View.GONE);
    }
  }

  public void setClickListner(ClickListner clickListner) {
    this.clickListner = clickListner;
  }

  @Override
  public void show() {
    //获得window窗口的属性
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.gravity = Gravity.CENTER;
    // Plain assignment replaces every flag already on the window instead of adding to them.
    lp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    lp.format = PixelFormat.TRANSLUCENT;
    //用lp设置窗口的属性
    getWindow().setAttributes(lp);
    // The transparent window background leaves only the inflated layout visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    super.show();
  }

  public interface ClickListner {

    void onConfirmClick();

    void onCancleClick();
  }

}
