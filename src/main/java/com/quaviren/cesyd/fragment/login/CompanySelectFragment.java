/*
 * Lets the user pick one audited company from a horizontally scrolling card list and log in to it.
 * When there are no companies, it shows a dialog whose buttons fall back to a personal login.
 * getExtras fills mList and the two flags from the fragment arguments, and onInitView builds the
 * RecyclerView with CardAdapter and ScalableCardHelper. The helper reports each page change
 * through onPageSelected into currentIndex, which the complete button uses to choose the company
 * id. Each successful login stores an account type and any returned tokens in SettingManager, then
 * either finishes the host activity with a result when showForLogin is set, or opens
 * MainBottomActivity with OPNE_INDEX 4.
 */
package com.quaviren.cesyd.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.login.adapter.CardAdapter;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.response.SwitchLoginResponse;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.gallery.ScalableCardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScalableCardHelper.OnPageChangeListener so the helper attached in onInitView can pass
 * the selected card position back to this fragment.
 */
public class CompanySelectFragment extends BaseFragment implements ScalableCardHelper.OnPageChangeListener {

    private RecyclerView mRecyclerView;
    /**
     * Starts as an empty list so onInitView still works without arguments; getExtras swaps in the
     * argument list, and the adapter and the click handler both read this same reference.
     */
    private List<UserLoginResponse.AuditedCompaniesDTO> mList = new ArrayList<>();
    private CardAdapter adapter;
    private TextView selecTextView;
    //将当前Item的位置保存到成员变量--currentIndex中
    private int currentIndex = 0;
    /**
     * Chooses which dialog appears when mList is empty: true shows the registration prompt, false
     * shows the under-review prompt.
     */
    private boolean notRegisterCompanyYet;
    /**
     * Holds the dialog last built by showDialog, so the login callbacks and the cancel handler can
     * dismiss it after a reply.
     */
    private CommonConfirmDialog dialog;
    /**
     * When true, a successful login finishes the host activity with RESULT_OK instead of opening
     * the home activity.
     */
    private boolean showForLogin;

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_company_select_layout;
    }

    @Override
    protected void getExtras() {
        // Arguments are read only when they contain auditedCompanies; otherwise the list stays
        // empty and both flags stay false. The inner containsKey check repeats the outer one.
        if (getArguments() != null && getArguments().containsKey("auditedCompanies")) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("auditedCompanies")) {
                this.mList = bundle.getParcelableArrayList("auditedCompanies");
                // Flags the first company as current, which matches currentIndex starting at 0.
                if (mList.size() > 0 && mList.get(0) != null) {
                    mList.get(0).current = true;
                }
            }
            if (bundle.containsKey("notRegisterCompanyYet")) {
                this.notRegisterCompanyYet = bundle.getBoolean("notRegisterCompanyYet");
            }
            // Bundle.getBoolean returns false when SHOW_LOGIN is absent, so the home-activity path
            // is the default.
            showForLogin = bundle.getBoolean("SHOW_LOGIN");
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
    }

    @Override
    protected void onInitView(View view) {
        selecTextView = view.findViewById(R.id.complete_button);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置Adapter
        adapter = new CardAdapter(mList, getContext());
        // The adapter receives mList as it stands, so getExtras must already have filled it by
        // this point.
        mRecyclerView.setAdapter(adapter);
        //绑定
        ScalableCardHelper mCardHelper = new ScalableCardHelper(this);
        // From here on, page changes in the RecyclerView reach onPageSelected on this fragment.
        mCardHelper.attachToRecyclerView(mRecyclerView);
        view.findViewById(R.id.complete_button).setOnClickListener(v -> {
            // An empty list or a null entry at currentIndex shows an error toast and sends no
            // request.
            if (mList.isEmpty() || mList.get(currentIndex) == null) {
                ToastUtils.showWithDrawable("数据错误", R.mipmap.icon_toast_error);
                return;
            }
            // Sends the chosen company's id to /User/LoginToCompany; for example, after a swipe to
            // the third card currentIndex is 2, so mList.get(2).id is sent.
            HttpLoader.getInstance().loginToCompany("/User/LoginToCompany", mList.get(currentIndex).id, new HttpListener<SwitchLoginResponse>() {
                @Override
                public void onError(String message) {
                    ToastUtils.showWithDrawable(message, R.mipmap.icon_toast_error);
                }

                @Override
                public void onSuccess(SwitchLoginResponse response) {
                    // A response that HttpResponseUtils does not count as a success ends the
                    // callback without storing anything or navigating.
                    if (!HttpResponseUtils.isSuccess(response)) {
                        return;
                    }
                    // Account type 2 marks a company login; the personal-login paths below store
                    // 1.
                    SettingManager.getInstance().setLoginAccountType(2);
                    // Each token is saved only when present, so a missing one leaves the
                    // previously stored value in SettingManager unchanged.
                    if (response.sessionToken != null) {
                        if (response.sessionToken.accessToken != null) {
                            SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                        }
                        if (response.sessionToken.refreshToken != null) {
                            SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                        }
                    }
                    if (showForLogin){
                        if (getActivity() == null) {
                            return; // the screen was left before the reply: no one to return the result to
                        }
                        // The company path returns RESULT_OK with no extras, while the personal
                        // paths add RESULT_EXTRA so the caller can tell them apart.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }else {
                        // Index 4 is passed to MainBottomActivity with no OPNE_LINK, unlike two of
                        // the personal-login paths.
                        Bundle bundle = new Bundle();
                        bundle.putInt("OPNE_INDEX", 4);
                        MainBottomActivity.openHomeActivity(context, bundle);
                    }
                }
            });

        });
        // The complete button is hidden when there are no companies to choose from.
        selecTextView.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
        if (mList.isEmpty()) {
            // Both buttons of the registration dialog log in personally. They differ only in the
            // RESULT_EXTRA value (2 for confirm, 0 for cancel) and in whether a registration link
            // is handed to the home activity.
            if (notRegisterCompanyYet) {
                showDialog("抱歉", "您还没有注册机构账户，请点击按钮注册", "注册", "进入个人页", new CommonConfirmDialog.ClickListner() {
                    @Override
                    public void onConfirmClick() {
                        // The confirm button logs in personally first, then leads either back to
                        // the caller with RESULT_EXTRA 2 or to the home activity with the
                        // registration page link.
                        HttpLoader.getInstance().loginToPersonal("/User/LoginToPersonal", new HttpListener<SwitchLoginResponse>() {
                            @Override
                            public void onError(String message) {
                                ToastUtils.showWithDrawable(message, R.mipmap.icon_toast_error);
                            }

                            @Override
                            public void onSuccess(SwitchLoginResponse response) {
                                // The dialog is dismissed before the success check, so it closes
                                // even when the server reports failure; on onError it stays open
                                // and the user can press a button again.
                                dialog.dismiss();
                                if (!HttpResponseUtils.isSuccess(response)) {
                                    return;
                                }
                                // Account type 1 marks a personal login.
                                SettingManager.getInstance().setLoginAccountType(1);
                                ToastUtils.showWithDrawable("个人登录成功");
                                if (response.sessionToken != null) {
                                    if (response.sessionToken.accessToken != null) {
                                        SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                                    }
                                    if (response.sessionToken.refreshToken != null) {
                                        SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                                    }
                                }
                                if (showForLogin){
                                    if (getActivity() == null) {
                                        return; // the screen was left before the reply: no one to return the result to
                                    }
                                    Intent intent = new Intent();
                                    // The values 2, 0 and 1 tell the caller which of the three
                                    // personal-login buttons led here: register, decline to
                                    // register, or view the review status.
                                    intent.putExtra("RESULT_EXTRA", 2);
                                    LogUtil.e("Set Result_Extra","2");
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("OPNE_INDEX", 4);
                                    // The link is built from NetUtil.BASE_URL_H5 plus the
                                    // registration path with type=3 and reaches the home activity
                                    // through OPNE_LINK.
                                    bundle.putString("OPNE_LINK", NetUtil.BASE_URL_H5 + "/Account/AgencyRegistration?type=3" );
                                    MainBottomActivity.openHomeActivity(context, bundle);
                                }
                            }
                        });



                }

                @Override
                public void onCancleClick() {
                    // The cancel button of the registration dialog makes the same personal login
                    // but returns RESULT_EXTRA 0 and passes no link.
                    HttpLoader.getInstance().loginToPersonal("/User/LoginToPersonal", new HttpListener<SwitchLoginResponse>() {
                        @Override
                        public void onError(String message) {
                            ToastUtils.showWithDrawable(message, R.mipmap.icon_toast_error);
                        }

                        @Override
                        public void onSuccess(SwitchLoginResponse response) {
                            dialog.dismiss();
                            if (!HttpResponseUtils.isSuccess(response)) {
                                return;
                            }
                            SettingManager.getInstance().setLoginAccountType(1);
                            ToastUtils.showWithDrawable("个人登录成功");
                            if (response.sessionToken != null) {
                                if (response.sessionToken.accessToken != null) {
                                    SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                                }
                                if (response.sessionToken.refreshToken != null) {
                                    SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                                }
                            }
                            if (showForLogin){
                                if (getActivity() == null) {
                                    return; // the screen was left before the reply: no one to return the result to
                                }
                                Intent intent = new Intent();
                                intent.putExtra("RESULT_EXTRA", 0);
                                LogUtil.e("Set Result_Extra","0");
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("OPNE_INDEX", 4);
                                MainBottomActivity.openHomeActivity(context, bundle);
                            }
                        }
                    });
                }
            });
            } else {
                // With no companies and registration already done, the dialog reports that the
                // account is under review. Its confirm button logs in personally, and its cancel
                // button closes the screen with no request.
                showDialog("账户审核中", "请耐心等待，机构管理页面可查看审核状态", "去看看", "取消", new CommonConfirmDialog.ClickListner() {
                    @Override
                    public void onConfirmClick() {

                        HttpLoader.getInstance().loginToPersonal("/User/LoginToPersonal", new HttpListener<SwitchLoginResponse>() {
                            @Override
                            public void onError(String message) {
                                ToastUtils.showWithDrawable(message, R.mipmap.icon_toast_error);
                            }

                            @Override
                            public void onSuccess(SwitchLoginResponse response) {
                                dialog.dismiss();
                                if (!HttpResponseUtils.isSuccess(response)) {
                                    return;
                                }
                                SettingManager.getInstance().setLoginAccountType(1);
                                ToastUtils.showWithDrawable("个人登录成功");
                                if (response.sessionToken != null) {
                                    if (response.sessionToken.accessToken != null) {
                                        SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                                    }
                                    if (response.sessionToken.refreshToken != null) {
                                        SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                                    }
                                }
                                if (showForLogin){
                                    if (getActivity() == null) {
                                        return; // the screen was left before the reply: no one to return the result to
                                    }
                                    Intent intent = new Intent();
                                    // RESULT_EXTRA 1 marks the under-review confirm path.
                                    intent.putExtra("RESULT_EXTRA", 1);
                                    LogUtil.e("Set Result_Extra","1");
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("OPNE_INDEX", 4);
                                    // Points the home activity at the company management page,
                                    // where the review status can be checked.
                                    bundle.putString("OPNE_LINK", NetUtil.BASE_URL_H5 + "/Account/CompanyManagement");
                                    MainBottomActivity.openHomeActivity(context, bundle);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancleClick() {
                        // Ends the screen without logging in, then dismisses the dialog.
                        finish();
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    /**
     * Builds a new dialog on each call and overwrites the dialog field, so the callbacks always
     * dismiss the most recent one.
     */
    private void showDialog(String title, String content, String confirm, String cancle, CommonConfirmDialog.ClickListner clickListner) {
        dialog = new CommonConfirmDialog(getActivity(), title, content, confirm, cancle);
        dialog.setClickListner(clickListner);
        dialog.show();
    }
}
