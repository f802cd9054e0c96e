/*
 * Builds the settings screen. It shows the version label and shows or hides the account rows and
 * the logout button according to the login state held by SettingManager. Each menu row opens a
 * page in CommonWebFragment. Logout and the update check each show a progress dialog, call the
 * server through HttpLoader, and hide the dialog in both callbacks. The single dialog field is
 * reused by the logout prompt, the no-update notice and the update prompt, and their listeners
 * dismiss through that field.
 */
package com.quaviren.cesyd.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.UpdateResponse;
import com.quaviren.cesyd.util.BrowserUtil;
import com.quaviren.cesyd.util.ChannelUtil;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.StoreUtils;
import com.quaviren.cesyd.util.TimeStampUtil;

import java.util.List;

/**
 * 设置页面
 */
public class SettingMainFragment extends BaseFragment {
    private TextView logout, currentVersion;
    private CommonConfirmDialog dialog;

    @Override
    protected void onInitView(View parentView) {

        currentVersion = parentView.findViewById(R.id.current_version);
        // The version label is a literal string, not read from the installed package, so it
        // changes only when this line is edited.
        currentVersion.setText("1.9.0");
        logout = parentView.findViewById(R.id.logout);

        // Tapping icp_text opens a fixed external address in the in-app web page.
        parentView.findViewById(R.id.icp_text).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(), "https://beian.miit.gov.cn");
        });

        RelativeLayout layoutPersonalInfo = parentView.findViewById(R.id.layout_personal_info);
        RelativeLayout layoutAccountProtect = parentView.findViewById(R.id.layout_acccount_protect);
        // When logged out, the logout button stays INVISIBLE and keeps its space, while the two
        // account rows and line1 are GONE and take no space.
        if(SettingManager.getInstance().isLogin()){
            logout.setVisibility(View.VISIBLE);
            layoutPersonalInfo.setVisibility(View.VISIBLE);
            layoutAccountProtect.setVisibility(View.VISIBLE);
        }else {
            logout.setVisibility(View.INVISIBLE);
            layoutPersonalInfo.setVisibility(View.GONE);
            layoutAccountProtect.setVisibility(View.GONE);
            parentView.findViewById(R.id.line1).setVisibility(View.GONE);
        }

        logout.setOnClickListener(v -> {
            // A new dialog is assigned to the shared field on every tap, so the field always
            // points at the most recently created dialog.
            dialog = new CommonConfirmDialog(getActivity(), getString(R.string.string_logout), getString(R.string.string_logout_tip));
            dialog.setClickListner(new CommonConfirmDialog.ClickListner() {
                @Override
                public void onConfirmClick() {
                    showProgressDialog();
                    // The login state is changed only in onSuccess, so an error or a refused
                    // request leaves the user logged in.
                    HttpLoader.getInstance().logout("/User/Logout", new HttpListener<BaseResponse>() {
                        @Override
                        public void onError(String pMessage) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(BaseResponse pResponse) {
                            hideProgressDialog();
                            // A response that HttpResponseUtils does not accept keeps the stored
                            // login state and tokens as they were.
                            if(!HttpResponseUtils.isSuccess(pResponse)){
                                return;
                            }
                            // The login flag is cleared and both tokens are set to empty strings
                            // before the home activity is reopened.
                            SettingManager.getInstance().setLoginState(false);
                            SettingManager.getInstance().setAccessToken("");
                            SettingManager.getInstance().setRefreshToken("");
                            Bundle bundle = new Bundle();
                            // The home activity is opened with 4 stored under the key OPNE_INDEX,
                            // spelled as it is here.
                            bundle.putInt("OPNE_INDEX", 4);
                            MainBottomActivity.openHomeActivity(context, bundle);
                        }
                    });
                }

                @Override
                public void onCancleClick() {

                }
            });
            dialog.show();
        });

        layoutAccountProtect.setOnClickListener(v -> {
            // Each web row builds its address by appending a relative path to NetUtil.BASE_URL_H5.
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5+"Account/AccountSecurity");
        });

        parentView.findViewById(R.id.layout_user_protcol).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5+"Rules/UserAgreement");
        });

        parentView.findViewById(R.id.layout_personal).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(), NetUtil.BASE_URL_H5+"Rules/PrivacyAgreement");
        });

        parentView.findViewById(R.id.layout_help).setOnClickListener(v -> {

            // The help row and the contact row pass getActivity() instead of getContext(). While
            // the fragment is attached, both return the host activity.
            CommonWebFragment.show(getActivity(), NetUtil.BASE_URL_H5+"Rules/HelpCenter");

        });

        parentView.findViewById(R.id.layout_contract_us).setOnClickListener(v -> {
            CommonWebFragment.show(getActivity(), NetUtil.BASE_URL_H5+"Rules/ContactUs");
        });

        parentView.findViewById(R.id.setting_update).setOnClickListener(v -> {

            showProgressDialog();
            HttpLoader.getInstance().checkAppNewVersion("/Client/CheckAppNewVersion", true, new HttpListener<UpdateResponse>() {
                @Override
                public void onError(String pMessage) {
                    hideProgressDialog();
                }

                @Override
                public void onSuccess(UpdateResponse pUpdateResponse) {
                    hideProgressDialog();
                    if(!HttpResponseUtils.isSuccess(pUpdateResponse)){
                        return;
                    }
                    // A missing newVersion, or one without a versionName, counts as no update. The
                    // notice has a single button, and both callbacks only dismiss it.
                    if(pUpdateResponse.newVersion == null || pUpdateResponse.newVersion.versionName ==null){
                        dialog = new CommonConfirmDialog(getActivity(), getString(R.string.string_setting_updata_title),
                                getString(R.string.string_setting_update_noupdate), getString(R.string.string_i_know));
                        dialog.setClickListner(new CommonConfirmDialog.ClickListner() {
                            @Override
                            public void onConfirmClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancleClick() {
                                dialog.dismiss();
                            }
                        });
                    }else {
                        // The new versionName is formatted into the prompt text, which offers an
                        // update button and a cancel button.
                        dialog = new CommonConfirmDialog(getActivity(), getString(R.string.string_setting_updata_title),
                                getString(R.string.string_setting_updata_content, pUpdateResponse.newVersion.versionName), getString(R.string.string_setting_update), getString(R.string.cancle));
                        dialog.setClickListner(new CommonConfirmDialog.ClickListner() {
                            @Override
                            public void onConfirmClick() {
                                dialog.dismiss();
                                String channelId = ChannelUtil.getChannel(getContext());
                                // A null download address becomes an empty string, so the browser
                                // and store helpers never receive null.
                                String url = pUpdateResponse.NewVersionUrl == null ? "" : pUpdateResponse.NewVersionUrl;
                                LogUtil.d("ChannelId", channelId);
                                // 默认渠道用浏览器下载，其他渠道跳转应用市场
                                if (TextUtils.isEmpty(channelId) || "10100".equals(channelId)) {
                                    BrowserUtil.goBrowserWitchParams(getContext(), url);
                                    return;
                                }

                                // When the server lists no store packages, a channel build does
                                // nothing after the dialog is dismissed.
                                if(pUpdateResponse.AppStorePackageNames.isEmpty()){
                                    return;
                                }
                                // The first installed match is preferred. For example, a server
                                // list [a, b] where only b is installed opens b. When no store
                                // matches, the first server entry, a, is used anyway.
                                List<String> marketStorePks = StoreUtils.matchInstallAppMarkets(YdApplication.getApplication(), pUpdateResponse.AppStorePackageNames);
                                if (marketStorePks.isEmpty()) {
                                    StoreUtils.launchAppDetail(YdApplication.getApplication(), YdApplication.getApplication().getPackageName(), pUpdateResponse.AppStorePackageNames.get(0), url);
                                } else {
                                    StoreUtils.launchAppDetail(YdApplication.getApplication(), YdApplication.getApplication().getPackageName(), marketStorePks.get(0), url);
                                }
                            }

                            @Override
                            public void onCancleClick() {
                                // Cancelling records the current timestamp as the reject time in
                                // SettingManager before the prompt is dismissed.
                                SettingManager.getInstance().setRejectTime(TimeStampUtil.getTimestampLong());
                                dialog.dismiss();
                            }
                        });
                    }
                    // Both branches show the dialog through this single call, after the field has
                    // been assigned.
                    dialog.show();
                }
            });
        });

        layoutPersonalInfo.setOnClickListener(v -> {
            CommonWebFragment.show(getContext(),  NetUtil.BASE_URL_H5 + "/Account/Information");
        });
    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_setting_main_layout;
    }
}
