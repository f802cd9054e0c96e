/*
 * Shows a user-agreement prompt that cannot be cancelled, with clickable links in its text that
 * open the user agreement and privacy agreement pages in a browser. onCreate inflates the layout
 * and calls initView, which wires both buttons and fills the text through protocol. Declining
 * takes two presses: the first swaps in the second-step text through protocolStep2 and sets
 * isStep2, and the second dismisses the dialog and exits the process. Agreeing only calls the
 * ClickListner, so that callback has to dismiss the dialog itself.
 */
package com.quaviren.cesyd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.util.BrowserUtil;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.view.PoersonnalClickSpan;
import com.quaviren.cesyd.view.PolicyClickSpan;

/*****************************************************************************************
 * Title : 用户协议dialog
 */
public class UserArgumentDialog extends Dialog {

    private View mDialogView;
    private Context mContext;
    private TextView protocolText;
    private ClickListner clickListner;
    /**
     * Set once by protocolStep2 and never cleared; it decides whether the decline button shows the
     * second text or exits.
     */
    private boolean isStep2 = false;

    /**
     * Callback for the agree button; when it fires, the dialog neither dismisses itself nor
     * records the choice.
     */
    public interface ClickListner {
        void onConfirmClick();
    }

    public UserArgumentDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public UserArgumentDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected UserArgumentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) YdApplication.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.dialog_user_agreement_layout, null);
        setContentView(mDialogView);
        initView();
        // Back presses and outside taps are both disabled, so the two buttons are the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        protocolText = findViewById(R.id.tv_des1);
        findViewById(R.id.tv_enable).setOnClickListener(view -> {
            // With no listener set, pressing agree does nothing and the dialog stays up.
            if (clickListner != null) {
                clickListner.onConfirmClick();
            }
        });
        findViewById(R.id.tv_later).setOnClickListener(view -> {
            if (!isStep2) {
                protocolStep2();
            } else {
                dismiss();
                // System.exit ends the whole process, not just the current activity.
                System.exit(0);
            }
        });
        protocol();
    }

    private void protocol() {
        String string = ResourceUtil.getString(R.string.popup_argument_open_detail1);
        SpannableString spannableString = new SpannableString(string);
        PolicyClickSpan policyClickSpan = new PolicyClickSpan();
        PoersonnalClickSpan privateClickSpan = new PoersonnalClickSpan();
        // The link ranges are fixed character offsets into the resource string: characters 27 to
        // 32 and 34 to 39, six each, end exclusive. If the wording or a locale's translation
        // changes, these numbers must move, or the links land on the wrong text; setSpan throws if
        // an end passes the string's length.
        spannableString.setSpan(policyClickSpan, 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privateClickSpan, 34, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyClickSpan.setOnclickListener(() ->
                BrowserUtil.goBrowser(YdApplication.getApplication(), NetUtil.BASE_URL_H5 + "Rules/UserAgreement"));
        privateClickSpan.setOnclickListener(() ->
                BrowserUtil.goBrowser(YdApplication.getApplication(), NetUtil.BASE_URL_H5 + "Rules/PrivacyAgreement"));
        protocolText.setText(spannableString);
        // A TextView only routes taps on its text to the spans under them when it has a movement
        // method like this.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void protocolStep2() {
        String string = ResourceUtil.getString(R.string.popup_argument_open_detail2);
        SpannableString spannableString = new SpannableString(string);
        PolicyClickSpan policyClickSpan1 = new PolicyClickSpan();
        PolicyClickSpan policyClickSpan2 = new PolicyClickSpan();
        PoersonnalClickSpan privateClickSpan1 = new PoersonnalClickSpan();
        PoersonnalClickSpan privateClickSpan2 = new PoersonnalClickSpan();
        // The second-step text holds each link twice: user agreement at 7–12 and 47–52, privacy at
        // 14–19 and 54–59. Each range needs its own span object, because setting the same object
        // again on a Spannable moves it instead of adding a second range.
        spannableString.setSpan(policyClickSpan1, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(policyClickSpan2, 47, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privateClickSpan1, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privateClickSpan2, 54, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyClickSpan1.setOnclickListener(() ->
                BrowserUtil.goBrowser(YdApplication.getApplication(), NetUtil.BASE_URL_H5 + "Rules/UserAgreement"));
        policyClickSpan2.setOnclickListener(() ->
                BrowserUtil.goBrowser(YdApplication.getApplication(), NetUtil.BASE_URL_H5 + "Rules/UserAgreement"));
        privateClickSpan1.setOnclickListener(() ->
                BrowserUtil.goBrowser(YdApplication.getApplication(), NetUtil.BASE_URL_H5 + "Rules/PrivacyAgreement"));
        privateClickSpan2.setOnclickListener(() ->
                BrowserUtil.goBrowser(YdApplication.getApplication(), NetUtil.BASE_URL_H5 + "Rules/PrivacyAgreement"));
        protocolText.setText(spannableString);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // The decline button is relabelled and isStep2 is set, so the next press on it takes the
        // exit branch.
        TextView textView = findViewById(R.id.tv_later);
        textView.setText(ResourceUtil.getString(R.string.string_disagree_exit));
        isStep2 = true;
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public void show() {
        // Window attributes are set before super.show(), so the dialog opens centred and 300dp
        // wide (converted to pixels by DensityUtil). The transparent background means only the
        // inflated layout draws.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // These flags are assigned rather than OR-ed, so any flags the theme had set on the window
        // are dropped. The window stays focusable and touch modal, so touches outside it and back
        // stay with the dialog and never reach the screen behind it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = DensityUtil.dip2px(300);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.show();
    }
}
