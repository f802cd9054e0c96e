/*
 * Drives a two-mode login screen: by default the user signs in or registers with a phone number
 * and an SMS code, and a link switches to phone-and-password login. showVerifyLogin and
 * showAccoutLogin reconfigure one shared input field (labels, hint, length limit, input type) and
 * set isVerifyLogin, which the text watchers, onLoginBtnClick and loginSuccess all read.
 * Requesting a code stores a serial number that the code login later submits, and it starts a
 * Handler countdown on the send button. A successful login writes the account, tokens and,
 * optionally, the password to SettingManager, then either returns RESULT_OK to the caller or opens
 * the home activity.
 */
package com.quaviren.cesyd.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.InputHelper;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.Methods;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.EditTextWithClearButton;
import com.quaviren.cesyd.view.PolicyClickSpan;

/**
 * 登录页
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key. showForResult puts true under it; when it is absent, getExtras leaves
     * showForLogin false, so a successful login opens the home activity instead of returning a
     * result.
     */
    private static final String SHOW_LOGIN = "SHOW_LOGIN";

    //是否为登录界面
    private boolean showForLogin;
    private EditTextWithClearButton mPhoneNumEdit;
    private EditTextWithClearButton passwordOrCodeEdit;
    private TextView mForgetPassword;
    private Button mLogin;

    private CheckBox remenberCheck;
    private String phoneNum;//输入的手机号
    private String passwordOrCode;//输入的密码或验证码
    private RelativeLayout contentLayout;
    private CheckBox passwordState;//是否显示密码可开启闭眼

    private InputMethodManager imm = null;

    /**
     * Stays empty until a code request succeeds. onLoginBtnClick sends whatever it holds, so a
     * code login without a prior request submits an empty serial.
     */
    private String verificationSerialNumber = "";//获取验证码的流水号，用于以验证码登录时提交
    /**
     * Seconds left. The handler decrements before showing it, so the first tick shows 59, and it
     * is reset to 60 when it reaches 0.
     */
    protected int timeInt = 60;//重新获取验证码的倒计时
    private TextView protocolText;//公司协议
    private TextView protocolText2;//公司隐私政策
    private TextView protocolTextRead;//点击切换是否同意协议
    private TextView verifyLogin;
    private CheckBox agreeCheck;
    private TextView accountLogin;

    /**
     * The what-code of the only message the countdown Handler posts to itself; onDestroy removes
     * pending messages by this code.
     */
    private final int SEND_VERIFYCODE = 1;
    private Button sendVerifyCode;
    private TextView loginTips;
    private TextView loginTitle;
    private TextView passWordText;
    private TextView accountText;
    /**
     * Countdown loop: each SEND_VERIFYCODE message lowers timeInt and, while it is still positive,
     * relabels the disabled button and re-posts itself one second later. Trace from 60: the
     * immediate first message shows 59, messages 2 to 59 show 58 down to 1 a second apart, and
     * message 60 brings timeInt to 0, restores the label and colour and re-enables the button
     * about 59 seconds after the code was sent.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == SEND_VERIFYCODE) {
                timeInt--;
                if (timeInt > 0) {
                    if (sendVerifyCode.isEnabled()) {
                        sendVerifyCode.setEnabled(false);
                    }
                    sendVerifyCode.setTextColor(getResources().getColor(R.color.black));
                    sendVerifyCode.setText(timeInt + "秒后重发");
                    mHandler.sendEmptyMessageDelayed(SEND_VERIFYCODE, 1000);
                } else {
                    timeInt = 60;
                    sendVerifyCode.setText("获取验证码");
                    sendVerifyCode.setTextColor(getResources().getColor(R.color.green_7AD21A));
                    sendVerifyCode.setEnabled(true);
                }
                sendVerifyCode.postInvalidate();
            }

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    /**
     * Mode flag: true for SMS-code login, false for password login. It is set only by
     * showVerifyLogin and showAccoutLogin, and it is read by both text watchers, onLoginBtnClick
     * and loginSuccess.
     */
    private boolean isVerifyLogin = false;
    private ScrollView scrollView;
    private boolean mHasFocus;
    /**
     * Shared by both inputs. The keyboard's Done action hides the soft keyboard and is consumed;
     * any other action returns false, so the field's default handling runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    };
    /**
     * Attached only to the code/password field. Gaining focus scrolls the page down by 100dp, and
     * losing it scrolls back to y=1. mHasFocus carries the latest state into the posted Runnable,
     * so if two changes arrive before it runs, both runs use the last value.
     */
    private EditTextWithClearButton.OnMyFocusChangeListener myFocusChangeListener = new EditTextWithClearButton.OnMyFocusChangeListener() {
        @Override
        public void onMyFocuschanged(View v, boolean hasFocus) {
            mHasFocus = hasFocus;
            MainHandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (mHasFocus) {
                        scrollView.smoothScrollTo(0, DensityUtil.dip2px(100));
                    } else {
                        scrollView.smoothScrollTo(0, 1);
                    }
                }
            });
        }
    };

    @Override
    protected void onPreConfigured() {
        super.onPreConfigured();
        // Prefills the phone number from the last saved account; initViews puts it into the field
        // only when it is non-null.
        phoneNum = SettingManager.getInstance().getCurrentAccount();
    }

    @Override
    protected void getExtras() {
        Bundle data = getArguments();
        if (data != null) {
            showForLogin = data.getBoolean(SHOW_LOGIN);
        }
    }

    @Override
    protected void onInitView(View rootView) {
        initViews(rootView);
    }

    private void initViews(View rootView) {
        scrollView = rootView.findViewById(R.id.scroll_view);
        contentLayout = rootView.findViewById(R.id.text_content);
        protocolText = rootView.findViewById(R.id.protocol_text);
        protocolText2 = rootView.findViewById(R.id.protocol_text2);
        protocolTextRead = rootView.findViewById(R.id.read_protocol_text);
        mPhoneNumEdit = rootView.findViewById(R.id.phone_edit);
        passwordOrCodeEdit = rootView.findViewById(R.id.password_edit);
        // Applied 100 ms later through MainHandlerUtil, so this emoji-plus-6-character set
        // replaces filters placed on the field before it runs, such as the emoji-only set in
        // onInitListener when that runs first. A later mode switch sets its own filters again.
        MainHandlerUtil.postDelayed(() -> passwordOrCodeEdit.setFilters(new InputFilter[]{emotionFilter, new InputFilter.LengthFilter(6)}), 100);
        passwordOrCodeEdit.setOnClickListener(this);
        passwordOrCodeEdit.setOnTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only in password mode does the show/hide toggle follow the text, appearing once
                // at least one character is present.
                if (!isVerifyLogin) {
                    passwordState.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mForgetPassword = rootView.findViewById(R.id.forget_text);
        mLogin = rootView.findViewById(R.id.login_btn);
        remenberCheck = rootView.findViewById(R.id.remenber_check);
        agreeCheck = rootView.findViewById(R.id.protocol_check);
        passwordState = rootView.findViewById(R.id.password_state);
        loginTips = rootView.findViewById(R.id.login_text_tips);
        loginTitle = rootView.findViewById(R.id.login_text);
        passwordState.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                passwordState.setText(ResourceUtil.getString(R.string.string_password_state_hide));
                passwordOrCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordOrCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordState.setText(ResourceUtil.getString(R.string.string_password_state_show));
                passwordOrCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordOrCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        });
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView.findViewById(R.id.close_btn).setOnClickListener(view -> getActivity().finish());
        mPhoneNumEdit.setOnEditorActionListener(onEditorActionListener);
        mPhoneNumEdit.setOnTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isVerifyLogin) {
                    // In code mode the send button appears once the number reaches 11 characters;
                    // showVerifyLogin itself checks for exactly 11.
                    sendVerifyCode.setVisibility(s.length() >= 11 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordOrCodeEdit.setMyFocusChangeListener(myFocusChangeListener);
        passwordOrCodeEdit.setOnEditorActionListener(onEditorActionListener);
        passwordOrCodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Runs while isVerifyLogin is still false, so if setText fires the phone watcher, the
        // watcher does not touch sendVerifyCode, which is only assigned further down.
        if (phoneNum != null) {
            mPhoneNumEdit.setText(phoneNum);
            mPhoneNumEdit.hideClearBtn();
        }
        verifyLogin = rootView.findViewById(R.id.verifycode_Login);
        verifyLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        verifyLogin.getPaint().setAntiAlias(true);//抗锯齿
        accountLogin = rootView.findViewById(R.id.account_login);
        accountLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        accountLogin.getPaint().setAntiAlias(true);//抗锯齿
        verifyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyLogin();
            }
        });
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccoutLogin();
            }
        });
        sendVerifyCode = rootView.findViewById(R.id.getVerifyCode_button);
        passWordText = rootView.findViewById(R.id.password_text);
        accountText = rootView.findViewById(R.id.account_text);
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        // Must come after sendVerifyCode, passWordText and accountText are found, because
        // showVerifyLogin updates them. This call makes code login the starting mode.
        showVerifyLogin();
        protocolText.setOnClickListener(v -> {
            //跳转到H5
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "Rules/UserAgreement");
        });
        protocolText2.setOnClickListener(v -> {
            //跳转到H5
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "Rules/PrivacyAgreement");
        });
        // Tapping the agreement sentence toggles the same checkbox that onLoginBtnClick requires
        // to be checked.
        protocolTextRead.setOnClickListener(v -> agreeCheck.setChecked(!agreeCheck.isChecked()));
        setForgetPasswordText();
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // This local copy shadows the field phoneNum, so requesting a code does not change the
        // number that loginSuccess saves.
        String phoneNum = mPhoneNumEdit.getText().toString().trim();

        //取消软键盘
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Only an empty number is rejected here. The send button that calls this is shown only
        // from 11 characters on.
        if (phoneNum == null || phoneNum.length() == 0) {
            ToastUtils.showWithDrawable(getResources().getString(R.string.register_phone_no_null), R.mipmap.icon_toast_error);
            return;
        }
        showProgressDialog();
        HttpLoader.getInstance().getAppRegOrLoginVerCode("/User/SendVerificationCodeForLoginOrRegister", phoneNum, new HttpListener<VerifyCodeResponse>() {

            @Override
            public void onError(String error) {
                // On a transport error only the dialog is closed; the button stays enabled and no
                // countdown starts, so the user can tap it again.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(VerifyCodeResponse response) {
                hideProgressDialog();
                if (!HttpResponseUtils.isSuccess(response)) {
                    ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                    return;
                }
                // The serial from this response is what the code login later submits alongside the
                // typed code; a new request overwrites it.
                verificationSerialNumber = response.verificationSerialNumber;
                sendVerifyCode.setEnabled(false);
                sendVerifyCode.setTextColor(getResources().getColor(R.color.black));
                // Sent without delay, so the first tick runs on the next loop pass and the label
                // changes right away.
                mHandler.sendEmptyMessage(SEND_VERIFYCODE);
            }
        });
    }

    /**
     * Switches to password mode. The field is emptied first, then refilled with the password saved
     * for the currently typed number if that password is non-empty; the limit becomes 30
     * characters and input is masked.
     */
    private void showAccoutLogin() {
        passwordOrCodeEdit.setText("");
        isVerifyLogin = false;
        passwordState.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        sendVerifyCode.setVisibility(View.GONE);
        passWordText.setText(R.string.password);
        passwordOrCodeEdit.setHint(R.string.password_hint_text);
        passwordOrCodeEdit.setFilters(new InputFilter[]{emotionFilter, new InputFilter.LengthFilter(30)});
        phoneNum = mPhoneNumEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(SettingManager.getInstance().getCurrentpassword(phoneNum))) {
            passwordOrCode = SettingManager.getInstance().getCurrentpassword(phoneNum);
            passwordOrCodeEdit.setText(passwordOrCode);
        }
        accountText.setText(R.string.account);
        passwordOrCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordOrCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        accountLogin.setVisibility(View.GONE);
        verifyLogin.setVisibility(View.VISIBLE);
        mLogin.setText(R.string.login);
        loginTitle.setText(ResourceUtil.getString(R.string.string_title_login_account_password));
        loginTips.setText(ResourceUtil.getString(R.string.string_tips_login_account_password));
    }

    /**
     * Switches to code mode. It clears the field, hides the password toggle and contentLayout,
     * limits input to 6 digits shown unmasked, and shows the send button only when the number has
     * exactly 11 characters.
     */
    private void showVerifyLogin() {
        passwordOrCodeEdit.setText("");
        isVerifyLogin = true;
        if (mPhoneNumEdit.getText().length() == 11) {
            sendVerifyCode.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.GONE);
        passwordState.setVisibility(View.GONE);
        accountText.setText(R.string.phone_num);
        passWordText.setText(R.string.verification_code);
        passwordOrCodeEdit.setHint(R.string.code_hint_text);
        passwordOrCodeEdit.setFilters(new InputFilter[]{emotionFilter, new InputFilter.LengthFilter(6)});
        passwordOrCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
        passwordOrCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        accountLogin.setVisibility(View.VISIBLE);
        verifyLogin.setVisibility(View.GONE);
        mLogin.setText(R.string.login_register);
        loginTitle.setText(ResourceUtil.getString(R.string.string_title_login_verify));
        loginTips.setText(ResourceUtil.getString(R.string.string_tips_login_verify));
    }

    @Override
    public boolean onBackPressed() {
        // Cancels before finishing, so a caller that used showForResult gets RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
        return super.onBackPressed();
    }

    @Override
    protected void onInitListener(View rootView) {
        super.onInitListener(rootView);
        mForgetPassword.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        // Emoji filter only, with no length limit; the delayed call in initViews and each mode
        // switch set their own filters with a limit.
        passwordOrCodeEdit.setFilters(new InputFilter[]{emotionFilter});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code the one-argument showForResult uses. The result is passed
        // through to this activity's caller and the screen closes; a launch through the
        // two-argument showForResult with another code is not matched here.
        if (requestCode == 10001) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so the checkbox reflects the stored remember setting rather than
        // an unsaved tick.
        remenberCheck.setChecked(SettingManager.getInstance().isRemenberPsd());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.forget_text: {
                openForgetPassword();
                break;
            }
            case R.id.login_btn: {
                onLoginBtnClick();
                break;
            }
        }
    }

    private void onLoginBtnClick() {
        // Agreement is checked first; without it, nothing else is validated or sent.
        if (!agreeCheck.isChecked()) {
            ToastUtils.showWithDrawable(ResourceUtil.getString(R.string.read_agree_register), R.mipmap.icon_toast_check);
            return;
        }
        phoneNum = mPhoneNumEdit.getText().toString().trim();
        // Not trimmed, unlike the number, so spaces count toward the password or code.
        passwordOrCode = passwordOrCodeEdit.getText().toString();
        // At most one branch runs, chosen by mode. If the InputHelper checks for that mode fail,
        // no request is made from here.
        if (isVerifyLogin && InputHelper.checkPhoneNum(phoneNum) && InputHelper.checkVerifyCode(passwordOrCode)) {
            showProgressDialog();
            HttpLoader.getInstance().appRegOrMobileLogin("/User/PersonalLoginOrRegisterByVerificationCode",
                    phoneNum, passwordOrCode, verificationSerialNumber, new HttpListener<UserLoginResponse>() {
                        @Override
                        public void onError(String error) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(UserLoginResponse response) {
                            hideProgressDialog();
                            if (!HttpResponseUtils.isSuccess(response)) {
                                ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                                return;
                            }
                            loginSuccess(response);
                        }
                    });
            return;
        }
        if (!isVerifyLogin && InputHelper.checkPhoneNum(phoneNum) && InputHelper.checkPassword(passwordOrCode)) {
            //用户登录请求
            showProgressDialog();
            HttpLoader.getInstance().loginByPassword("/User/LoginByPassword", phoneNum,
                    passwordOrCode, new HttpListener<UserLoginResponse>() {
                        @Override
                        public void onError(String error) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(UserLoginResponse response) {
                            hideProgressDialog();
                            if (!HttpResponseUtils.isSuccess(response)) {
                                ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                                return;
                            }
                            loginSuccess(response);
                        }
                    });
        }

    }

    private void loginSuccess(UserLoginResponse response) {
        // Skips all saving and navigation when Methods.isFragmentAviable reports false for this
        // fragment.
        if (Methods.isFragmentAviable(LoginFragment.this)) {
            SettingManager.getInstance().setLoginAccountType(1);
            SettingManager.getInstance().setCurrentAccount(phoneNum);//保存当前登录的账号
            SettingManager.getInstance().setCurrentLoginTime(System.currentTimeMillis());
            SettingManager.getInstance().setRemenberPsd(remenberCheck.isChecked());

            // Each token is stored only when present in the response; a null one is not written.
            if (response.sessionToken != null) {
                if (response.sessionToken.accessToken != null) {
                    SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                }
                if (response.sessionToken.refreshToken != null) {
                    SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                }
            }
            // Code logins leave the saved password untouched. Password logins store it when
            // remember is ticked and store an empty string otherwise, which showAccoutLogin then
            // treats as nothing to prefill.
            if (!isVerifyLogin) {
                SettingManager.getInstance().setCurrentpassword(phoneNum, remenberCheck.isChecked() ? passwordOrCode : "");//保存当前的密码，不记住时清掉
            }

            // When opened through showForResult, it returns RESULT_OK to the caller; otherwise it
            // goes straight to the home activity.
            if (showForLogin) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                MainBottomActivity.openHomeActivity(getContext(), null);
            }
        }
    }

    private void setForgetPasswordText() {
        String text1 = ResourceUtil.getString(R.string.forget_password_tips1);
        String text2 = ResourceUtil.getString(R.string.forget_password_tips2);
        SpannableString sp = new SpannableString(text1 + text2);
        // The click span covers only the second string: with a 5-character text1 and a 4-character
        // text2, it spans indexes 5 to 9 and leaves the first part plain.
        sp.setSpan(new PolicyClickSpan(), text1.length(), text1.length() + text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mForgetPassword.setText(sp);
    }

    private void openForgetPassword() {
        //跳转到H5
        CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5 + "/Account/ForgetPassword");
    }

    /**
     * Uses request code 10001, which onActivityResult forwards to the launching activity's caller.
     */
    public static void showForResult(Context context) {
        Bundle data = new Bundle();
        data.putBoolean(SHOW_LOGIN, true);
        TerminalActivity.showFragmentForResult(context, LoginFragment.class, data, 10001, true);
    }

    public static void showForResult(Context context, int RequestCode) {
        Bundle data = new Bundle();
        data.putBoolean(SHOW_LOGIN, true);
        TerminalActivity.showFragmentForResult(context, LoginFragment.class, data, RequestCode, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown tick, so the handler does not update the button after the
        // fragment is destroyed.
        mHandler.removeMessages(SEND_VERIFYCODE);
    }

    /**
     * Rejects an entire inserted chunk if it contains any emoji: returning an empty string drops
     * the insertion, while null keeps it unchanged.
     */
    private InputFilter emotionFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            if (InputHelper.containsEmoji(source.toString())) {
                ToastUtils.showWithDrawable("不支持输入表情符号", R.mipmap.icon_toast_error);
                return "";
            }
            return null;
        }
    };

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_login_main_layout;
    }
}
