/*
 * Logs a company in by phone number and SMS verification code. Typing at least 11 characters shows
 * the send-code button. getVerifyCode requests a code, keeps the returned serial number, and
 * starts a countdown that mHandler drives with one message per second. onInstitutionLogin checks
 * the agreement box and the inputs, then sends the phone number, code and serial. When the reply
 * carries a company id, it stores the tokens and the account type and either returns RESULT_OK or
 * opens the home screen. Otherwise it stores a one-time token and opens CompanySelectFragment. The
 * SHOW_LOGIN argument turns on the mode that returns a result, and results for request 10001 are
 * passed back to the host activity.
 */
package com.quaviren.cesyd.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.model.response.VerifyCodeResponse;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.InputHelper;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.EditTextWithClearButton;

import java.util.ArrayList;

public class CompanyLoginFragment extends BaseFragment {

    private EditTextWithClearButton mPhoneNumEdit;
    private EditTextWithClearButton verifyCodeEdit;
    private Button login;//登录按钮
    private Button register;//注册按钮
    private String phoneNum;
    private TextView protocolText;
    private TextView protocolText2;
    private TextView protocolTextRead;
    private CheckBox agreeCheck;//同意我们的协议
    /**
     * True when the caller started this screen for a result; it is read from the SHOW_LOGIN
     * argument in getExtras.
     */
    private boolean showForLogin;

    private Button sendVerifyCode;//发送验证码按钮
    /**
     * Holds the serial from the last successful code request, and login sends it along with the
     * code.
     */
    private String verificationSerialNumber = "";//验证码流水号
    /**
     * Seconds left on the resend countdown; it goes back to 60 when the countdown ends.
     */
    protected int timeInt = 60;
    private final int SEND_VERIFYCODE = 1;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SEND_VERIFYCODE) {
                // Each message lowers the count first: the first one after a successful request
                // shows 59, and after 60 messages the count reaches 0 and the button is reset.
                timeInt--;
                if (timeInt > 0) {
                    if (sendVerifyCode.isEnabled()) {
                        sendVerifyCode.setEnabled(false);
                    }
                    sendVerifyCode.setTextColor(getResources().getColor(R.color.black));
                    sendVerifyCode.setText(timeInt + "秒后重发");
                    // Schedules the next tick, so the countdown runs until the count reaches 0.
                    mHandler.sendEmptyMessageDelayed(SEND_VERIFYCODE, 1000);
                } else {
                    timeInt = 60;
                    sendVerifyCode.setText("获取验证码");
                    sendVerifyCode.setTextColor(getResources().getColor(R.color.orange_FFA61C));
                    sendVerifyCode.setEnabled(true);
                }
                sendVerifyCode.postInvalidate();
            }
            // Returning false also passes the message to the Handler's own handleMessage.
            return false;
        }
    });

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_login_institution_layout;
    }

    @Override
    protected void onInitView(View parent) {
        (parent.findViewById(R.id.close_btn)).setOnClickListener(v -> finish());
        mPhoneNumEdit = parent.findViewById(R.id.phone_edit);
        verifyCodeEdit = parent.findViewById(R.id.password_edit);
        agreeCheck = parent.findViewById(R.id.protocol_check);

        sendVerifyCode = parent.findViewById(R.id.getVerifyCode_button);
        sendVerifyCode.setOnClickListener(v -> getVerifyCode());
        protocolText = parent.findViewById(R.id.protocol_text);
        protocolText2 = parent.findViewById(R.id.protocol_text2);
        protocolTextRead = parent.findViewById(R.id.read_protocol_text);
        protocolText.setOnClickListener(v -> {
            String url = NetUtil.BASE_URL_H5 + "Rules/UserAgreement";
            CommonWebFragment.show(getContext(), url);
        });
        protocolText2.setOnClickListener(v -> {
            String url = NetUtil.BASE_URL_H5 + "Rules/PrivacyAgreement";
            CommonWebFragment.show(getContext(), url);
        });
        protocolTextRead.setOnClickListener(v -> agreeCheck.setChecked(!agreeCheck.isChecked()));
        login = parent.findViewById(R.id.login_btn);
        login.setOnClickListener(v -> onInstitutionLogin());
        register = parent.findViewById(R.id.register_btn);
        register.setOnClickListener(v -> {
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Account/AgencyRegistration?type=1", showForLogin);
        });
        mPhoneNumEdit.setOnTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any shorter input hides the button again, even while a countdown is running.
                sendVerifyCode.setVisibility(s.length() >= 11 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void getVerifyCode() {
        String phoneNum = mPhoneNumEdit.getText().toString().trim();
        // The keyboard is hidden before the input is checked, so it closes even when an error
        // toast follows.
        View v = getActivity().getCurrentFocus();
        if (v != null)    // 隐藏软键盘
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // With empty input only a toast is shown and no request is sent.
        if (phoneNum == null || phoneNum.length() == 0) {
            ToastUtils.showWithDrawable(getResources().getString(R.string.register_phone_no_null), R.mipmap.icon_toast_error);
        } else {
            showProgressDialog();
            HttpLoader.getInstance().getAppRegOrLoginVerCode("/User/SendVerificationCodeForLoginOrRegister", phoneNum, new HttpListener<VerifyCodeResponse>() {
                @Override
                public void onSuccess(VerifyCodeResponse respons) {
                    hideProgressDialog();
                    if (HttpResponseUtils.isSuccess(respons)) {
                        verificationSerialNumber = respons.verificationSerialNumber;
                        // The button is disabled at once; the countdown messages keep it disabled
                        // until the count runs out.
                        sendVerifyCode.setEnabled(false);
                        sendVerifyCode.setTextColor(getResources().getColor(R.color.black));

                        // The first tick is handled immediately, and the ones after it follow at
                        // one-second intervals.
                        mHandler.sendEmptyMessage(SEND_VERIFYCODE);
                    } else {
                        ToastUtils.showWithDrawable(respons.message, R.mipmap.icon_toast_error);
                    }
                }

                @Override
                public void onError(String error) {
                    // A transport error only closes the progress dialog, so the button stays
                    // enabled for another try.
                    hideProgressDialog();
                }
            });
        }
    }

    private void onInstitutionLogin() {

        // The agreement box is checked before any input is read, so nothing else is checked until
        // it is ticked.
        if (!agreeCheck.isChecked()) {
            ToastUtils.showWithDrawable(ResourceUtil.getString(R.string.read_agree_register), R.mipmap.icon_toast_check);
            return;
        }
        // 机构登录
        phoneNum = mPhoneNumEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString();
        // A failed phone or code check ends the login here without a request.
        if (!InputHelper.checkPhoneNum(phoneNum)) {
            return;
        }
        if (!InputHelper.checkVerifyCode(verifyCode)) {
            return;
        }
        showProgressDialog();
        HttpLoader.getInstance().appRegOrMobileLogin("/User/CompanyPreLoginByVerificationCode",
                phoneNum, verifyCode, verificationSerialNumber, new HttpListener<UserLoginResponse>() {
                    @Override
                    public void onSuccess(UserLoginResponse response) {
                        hideProgressDialog();
                        if (HttpResponseUtils.isSuccess(response)) {
                            // A positive company id takes the direct-login path; zero or a
                            // negative id goes to company selection.
                            if (response.loggedInCompanyId > 0) {
                                // Each token is saved only when present, and the previously stored
                                // value is left as it was.
                                if (response.sessionToken != null) {
                                    if (response.sessionToken.accessToken != null) {
                                        SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                                    }
                                    if (response.sessionToken.refreshToken != null) {
                                        SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                                    }
                                }
                                // Account type 2 is stored on this path even when the reply had no
                                // tokens.
                                SettingManager.getInstance().setLoginAccountType(2);
                                if (getActivity() == null) {
                                    return; // the screen was left before the reply: nothing to finish or open
                                }
                                // In result mode the caller gets RESULT_OK; otherwise the home
                                // screen is opened.
                                if (showForLogin) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else
                                    MainBottomActivity.openHomeActivity(getContext(), null);
                            } else {
                                if (response.oneTimeToken != null && response.oneTimeToken.token != null) {
                                    SettingManager.getInstance().setOneTimeToken(response.oneTimeToken.token);
                                }
                                Bundle bundle = new Bundle();
                                // The cast needs the elements of auditedCompanies to be Parcelable
                                // so they can go into the bundle.
                                bundle.putParcelableArrayList("auditedCompanies", (ArrayList<? extends Parcelable>) response.auditedCompanies);
                                bundle.putBoolean("notRegisterCompanyYet", response.notRegisterCompanyYet);
                                if (getActivity() == null) {
                                    return; // the screen was left before the reply: nothing to finish or open
                                }
                                // In result mode the selection screen is opened for request 10001,
                                // so its result is passed back by onActivityResult.
                                if (showForLogin) {
                                    bundle.putBoolean("SHOW_LOGIN", true);
                                    TerminalActivity.showFragmentForResult(getContext(), CompanySelectFragment.class, bundle, 10001);
                                } else
                                    TerminalActivity.showFragment(getContext(), CompanySelectFragment.class, bundle);
                            }
                        } else {
                            ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        hideProgressDialog();
                    }
                });

    }

    /**
     * Uses request code 10001, the same code that onActivityResult passes back.
     */
    public static void showForResult(Context context) {
        showForResult(context, 10001);
    }

    public static void showForResult(Context context, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_LOGIN", true);
        TerminalActivity.showFragmentForResult(context, CompanyLoginFragment.class, bundle, requestCode, true);
    }

    @Override
    public boolean onBackPressed() {
        // Back always reports RESULT_CANCELED and closes the host before the base handling runs.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
        return super.onBackPressed();
    }

    @Override
    protected void getExtras() {
        // Without arguments showForLogin stays false, so a successful login opens the home screen.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showForLogin = bundle.getBoolean("SHOW_LOGIN");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is handled: its result code and data are handed unchanged to whoever
        // started this screen, and the host then closes.
        if (requestCode == 10001) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed so that no message reaches the button after the
        // fragment is destroyed.
        if (mHandler.hasMessages(SEND_VERIFYCODE))
            mHandler.removeMessages(SEND_VERIFYCODE);
    }
}
