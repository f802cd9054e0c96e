/*
 * Builds the account tab, which shows exactly one of three list headers: a logged-out header, a
 * personal profile header or a company profile header, chosen from the login state and account
 * type in SettingManager. onInitView picks the first header, then onLoadNetworkData and
 * pull-to-refresh both call getUserInfo, which fetches the matching profile and swaps headers
 * before filling them in. The profile responses set the Has… flags and AthleteHighestLevel, which
 * the click handlers read later to choose a page or a notice dialog. Switching from company to
 * personal goes through switchToPerson, which stores new tokens, sets the account type to 1 and
 * fetches again. A profile response that is not a success clears the local login through
 * showNoLogin.
 */
package com.quaviren.cesyd.fragment.tab;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.adapter.ItemEntranceAdapter;
import com.quaviren.cesyd.dialog.CommonConfirmDialog;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;
import com.quaviren.cesyd.fragment.login.SettingMainFragment;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.model.response.CompanyInfoResponse;
import com.quaviren.cesyd.model.response.PersonalInfoResponse;
import com.quaviren.cesyd.model.response.SwitchLoginResponse;
import com.quaviren.cesyd.util.AndroidDes3Util;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.NetUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.SpaceItemDecoration;
import com.quaviren.cesyd.view.TopActionBar;
import com.quaviren.cesyd.view.list.CommonPullListView;
import com.quaviren.cesyd.webview.CustomePresenter;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends BaseFragment {

    /**
     * Header-only list: its adapter is set to null, so all visible content comes from whichever
     * header view is currently added.
     */
    private CommonPullListView commonPullListView;
    /**
     * Each header is inflated lazily and kept, so later swaps between account states reuse the
     * same view instead of inflating again.
     */
    private View personalHeaderView;
    private View companyHeaderView;
    private View noLoginHeaderView;

    private RecyclerView recyclerView;

    /**
     * Views with the p prefix are looked up in personalHeaderView, and views with the c prefix in
     * companyHeaderView. They stay null until that header has been initialised.
     */
    private ImageView pHeaderImageView, cHeaderImageView;
    private TextView pTitle, pMemberNo, cTitle, cMemberNo, identifyState, personName;

    /**
     * Used to call changeTabState after switching accounts. It is reassigned in onAttach, so it is
     * also set when the no-arg constructor is used.
     */
    private MainBottomActivity mainBottomActivity;

    /**
     * Confirmation for leaving the company account. It is kept in a field so that a second tap
     * while it is showing is ignored.
     */
    private CommonConfirmDialog dialog;
    /**
     * Notice dialog for the personal entrances that have no data. It is kept for the same reason:
     * to avoid stacking dialogs.
     */
    private CommonConfirmDialog commonConfirmDialog;

    private ImageView textLevel;
    private ImageView imgLevel;

    /**
     * Default to false and 0 until a profile response arrives. Until then, taps on the gated
     * entrances take the "no data" or non-"My" branch.
     */
    private boolean HasPointRecord, HasScoreOrder, HasCompanyLeagueApply, HasAthleteLevelApply;
    private int AthleteHighestLevel;

    /**
     * The FragmentManager restores the tab through this one; onAttach gives it back its activity.
     */
    public AccountFragment() {
    }

    public AccountFragment(MainBottomActivity mainBottomActivity) {
        this.mainBottomActivity = mainBottomActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the hosting activity is a MainBottomActivity. Any other host throws
        // ClassCastException here.
        mainBottomActivity = (MainBottomActivity) context;
    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_company_account_layout;
    }

    @Override
    protected void onInitView(View view) {
        TopActionBar topActionBar = view.findViewById(R.id.topactionbar);
        topActionBar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TerminalActivity.showFragment(getContext(), SettingMainFragment.class);
            }
        });
        commonPullListView = view.findViewById(R.id.listview);
        // Chooses the first header from stored state only, without any network call. Account type
        // 2 means company, and any other logged-in type is treated as personal.
        if (!SettingManager.getInstance().isLogin()) {
            initNologin();
            commonPullListView.addHeaderView(noLoginHeaderView);
            // Refresh is turned off for the logged-out header because there is no profile to
            // reload.
            commonPullListView.setPullRefreshEnable(false);
        } else if (SettingManager.getInstance().getLoginAccountType() == 2) {
            companyHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_company_account_layout, null);
            initCompanyView();
            commonPullListView.addHeaderView(companyHeaderView);
            commonPullListView.setPullRefreshEnable(true);
        } else {
            personalHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_personal_account_layout, null);
            initPersonalView();
            commonPullListView.addHeaderView(personalHeaderView);
            commonPullListView.setPullRefreshEnable(true);
        }
        // There are no list rows, only the header, and load-more is disabled below for the same
        // reason.
        commonPullListView.setAdapter(null);
        commonPullListView.setPullLoadEnable(false);
        commonPullListView.setDafyListViewListener(new CommonPullListView.GListViewListener() {
            @Override
            public void onRefresh() {
                // A pull refetches the profile and passes true so the refresh spinner is stopped
                // whether the call succeeds or fails.
                getUserInfo(true);
            }

            @Override
            public void onDeleteItem(int position) {
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initPersonalView() {

        pTitle = personalHeaderView.findViewById(R.id.title);
        pHeaderImageView = personalHeaderView.findViewById(R.id.header_view);
        textLevel = personalHeaderView.findViewById(R.id.text_dengji);
        imgLevel = personalHeaderView.findViewById(R.id.img_dengji);
        identifyState = personalHeaderView.findViewById(R.id.text_renzheng);
        pMemberNo = personalHeaderView.findViewById(R.id.menber_num);

        // Each card opens an H5 page by joining NetUtil.BASE_URL_H5 with a fixed path. No login
        // check is made here because this header only exists while logged in.
        personalHeaderView.findViewById(R.id.guandan_cardlayout).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(),
                    NetUtil.BASE_URL_H5 + "MasterScore/MyGrade");
        });
        personalHeaderView.findViewById(R.id.layout_jigouguanli).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(),
                    NetUtil.BASE_URL_H5 + "/Account/CompanyManagement");

        });

        personalHeaderView.findViewById(R.id.layout_renzheng).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(),
                    NetUtil.BASE_URL_H5 + "/Account/IdentityAuthentication");
        });

        personalHeaderView.findViewById(R.id.layout_kefu).setOnClickListener(v -> {
            CommonWebFragment.show(getActivity(),
                    NetUtil.BASE_URL_H5 + "Rules/ContactUs");
        });
        personalHeaderView.findViewById(R.id.layout_bangzhu).setOnClickListener(v -> {
            CommonWebFragment.show(getActivity(),
                    NetUtil.BASE_URL_H5 + "Rules/HelpCenter");
        });

        recyclerView = personalHeaderView.findViewById(R.id.layout_entrance);
        // The entrances scroll horizontally, and the item decoration adds a fixed 15dp dimension
        // as spacing between cards.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) context.getResources().getDimension(R.dimen._dp_15), 0));
        ItemEntranceAdapter itemEntranceAdapter = new ItemEntranceAdapter(getContext(), new ItemEntranceAdapter.onItemClick() {
            @Override
            public void onClick(String title, int position) {
                // Routing is by adapter position, not by the path stored in each Item, so
                // positions 0–3 must stay in the same order as the list built below.
                switch (position) {
                    case 0:
                        CommonWebFragment.show(getContext(),
                                NetUtil.BASE_URL_H5 + "Enroll/EnrollRecord");
                        break;
                    case 1:
                        // The last personal profile response sets HasScoreOrder. If it is false, a
                        // notice is shown instead of opening an empty page.
                        if (!HasScoreOrder) {
                            showConfirmDialog(ResourceUtil.getString(R.string.string_no_data_match_content));
                        } else {
                            CommonWebFragment.show(getContext(),
                                    NetUtil.BASE_URL_H5 + "/Integral/MyGrade");
                        }

                        break;
                    case 2:
                        if (!HasPointRecord) {
                            showConfirmDialog(ResourceUtil.getString(R.string.string_no_data_jifen_content));
                        } else {
                            CommonWebFragment.show(getContext(),
                                    NetUtil.BASE_URL_H5 + "/Integral/MyIntegral");

                        }
                        break;
                    case 3:
                        // A level of 0, including before any profile has loaded, means there is no
                        // certificate to show.
                        if (AthleteHighestLevel == 0) {
                            showConfirmDialog(ResourceUtil.getString(R.string.string_no_data_dnegji_content));

                        } else {
                            CommonWebFragment.show(getContext(),
                                    NetUtil.BASE_URL_H5 + "/Athletes/MyAttestationGrade");
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(itemEntranceAdapter);
        List<ItemEntranceAdapter.Item> entrancelist = new ArrayList<>();
        // The order of insertion fixes each entrance's position: 0 is sign-ups, 1 is grades, 2 is
        // points and 3 is the level certificate, matching the switch above.
        ItemEntranceAdapter.Item item1 = new ItemEntranceAdapter.Item(getString(R.string.acccount_wodebaoming), getString(R.string.acccount_wodebaoming_des), "Enroll/EnrollRecord", R.mipmap.icon_wodebaoming);
        ItemEntranceAdapter.Item item2 = new ItemEntranceAdapter.Item(getString(R.string.string_me_entrance_title5), getString(R.string.string_me_entrance_des5), "Enroll/EnrollRecord", R.mipmap.icon_wodechengji);
        ItemEntranceAdapter.Item item3 = new ItemEntranceAdapter.Item(getString(R.string.string_me_entrance_title6), getString(R.string.string_me_entrance_des6), "Enroll/EnrollRecord", R.mipmap.icon_wodejifen);
        ItemEntranceAdapter.Item item4 = new ItemEntranceAdapter.Item(getString(R.string.string_me_entrance_title4), getString(R.string.string_me_entrance_des4), "Enroll/EnrollRecord", R.mipmap.icon_dengjizhengshu);

        entrancelist.add(item1);
        entrancelist.add(item2);
        entrancelist.add(item3);
        entrancelist.add(item4);
        itemEntranceAdapter.setData(entrancelist);
    }

    private void showConfirmDialog(String content) {
        // Returns early while a notice is already visible, so rapid taps open only one.
        if (commonConfirmDialog != null && commonConfirmDialog.isShowing()) {
            return;
        }
        commonConfirmDialog = new CommonConfirmDialog(getActivity(), ResourceUtil.getString(R.string.string_reminder), content, ResourceUtil.getString(R.string.string_i_know), "");
        // The cancel button is hidden, leaving a single acknowledge button.
        commonConfirmDialog.hideCancle();
        commonConfirmDialog.show();
    }

    private void initCompanyView() {

        cTitle = companyHeaderView.findViewById(R.id.title);
        cHeaderImageView = companyHeaderView.findViewById(R.id.header_view);
        cMemberNo = companyHeaderView.findViewById(R.id.menber_num);
        personName = companyHeaderView.findViewById(R.id.company_name);

        // Leaving the company account first asks for confirmation. Only the confirm path calls
        // switchToPerson, and cancel does nothing.
        companyHeaderView.findViewById(R.id.back_personal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new CommonConfirmDialog(getActivity(), getString(R.string.string_reminder), getString(R.string.string_goto_personal_account));
                dialog.setClickListner(new CommonConfirmDialog.ClickListner() {
                    @Override
                    public void onConfirmClick() {
                        switchToPerson();
                    }

                    @Override
                    public void onCancleClick() {

                    }
                });
                dialog.show();
            }
        });

        companyHeaderView.findViewById(R.id.layout_personal_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        companyHeaderView.findViewById(R.id.layout_wodebaoming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        companyHeaderView.findViewById(R.id.layout_wodechegnji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebFragment.show(getContext(),
                        NetUtil.BASE_URL_H5 + "/Integral/MyGrade");
            }
        });

        companyHeaderView.findViewById(R.id.layout_jifenpaiming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebFragment.show(getContext(),
                        NetUtil.BASE_URL_H5 + "/Integral/MyIntegral");
            }
        });
        companyHeaderView.findViewById(R.id.layout_shangji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        companyHeaderView.findViewById(R.id.layout_kefu).setOnClickListener(v -> {
            CommonWebFragment.show(getActivity(),
                    NetUtil.BASE_URL_H5 + "Rules/ContactUs");
        });
        companyHeaderView.findViewById(R.id.layout_bangzhu).setOnClickListener(v -> {
            CommonWebFragment.show(getActivity(),
                    NetUtil.BASE_URL_H5 + "Rules/HelpCenter");
        });
        // The flag comes from the company profile response: an existing league application opens
        // the "My" page, otherwise the application page opens.
        companyHeaderView.findViewById(R.id.layout_entrance1).setOnClickListener(v -> {
            if (HasCompanyLeagueApply) {
                CommonWebFragment.show(getContext(),
                        NetUtil.BASE_URL_H5 + "/Competition/MyEventCertification");
            } else {
                CommonWebFragment.show(getContext(),
                        NetUtil.BASE_URL_H5 + "/Competition/EventCertification");
            }
        });
        companyHeaderView.findViewById(R.id.layout_entrance2).setOnClickListener(v -> {
            CommonWebFragment.show(getContext(),
                    NetUtil.BASE_URL_H5 + "/Competition/EventCertification");
        });

        companyHeaderView.findViewById(R.id.layout_entrance3).setOnClickListener(v -> {
            // The same pattern as entrance1, but gated on HasAthleteLevelApply from the company
            // profile.
            if (HasAthleteLevelApply)
                CommonWebFragment.show(getContext(),
                        NetUtil.BASE_URL_H5 + "Athletes/MyApplyForAssessment");
            else{
                CommonWebFragment.show(getContext(),
                        NetUtil.BASE_URL_H5 +"/Athletes/AthleteCertification");
            }
        });

    }

    public void setTabStyle(TabStyleBean tabStyleBean, CustomePresenter customePresenter) {

    }

    @Override
    protected void onLoadNetworkData() {
        LogUtil.d("MainActivity", "AccountFragment  开始请求数据");
        // The first data load always stops the refresh spinner, like a pull refresh.
        getUserInfo(true);
    }

    private void switchToPerson() {
        // The progress dialog is hidden on both the error path and the success path, so it cannot
        // stay open after the request ends.
        showProgressDialog();
        HttpLoader.getInstance().switchToPerson("/User/SwitchToPersonal", new HttpListener<SwitchLoginResponse>() {
            @Override
            public void onError(String message) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(SwitchLoginResponse response) {
                hideProgressDialog();
                if (HttpResponseUtils.isSuccess(response)) {
                    // Tokens are replaced only when the response carries a sessionToken. Otherwise
                    // the stored tokens are left as they were.
                    if (response.sessionToken != null) {
                        SettingManager.getInstance().setAccessToken(response.sessionToken.accessToken);
                        SettingManager.getInstance().setRefreshToken(response.sessionToken.refreshToken);
                    }
                    // The personal header may never have been inflated if the tab started in
                    // company mode, so it is created on demand here.
                    if (personalHeaderView == null) {
                        personalHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_personal_account_layout, null);
                        initPersonalView();
                    }
                    if (companyHeaderView != null) {
                        commonPullListView.removeHeaderView(companyHeaderView);
                    }

                    // The account type must be set to 1 before getUserInfo below, because
                    // getUserInfo branches on it and would otherwise fetch the company profile
                    // again.
                    SettingManager.getInstance().setLoginAccountType(1);
                    mainBottomActivity.changeTabState(1);
                    commonPullListView.addHeaderView(personalHeaderView);
                    commonPullListView.setPullRefreshEnable(true);
                    getUserInfo(true);
                } else {
                    // A server refusal only shows the message. The company header and the stored
                    // account type stay unchanged.
                    ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                }
            }
        });
    }

    /**
     * Removes both profile headers and shows the logged-out header. It also clears the stored
     * login flag and both tokens, so the next getUserInfo returns here immediately.
     */
    private void showNoLogin() {
        if (companyHeaderView != null) {
            commonPullListView.removeHeaderView(companyHeaderView);
        }
        if (personalHeaderView != null) {
            commonPullListView.removeHeaderView(personalHeaderView);
        }
        // noLoginHeaderView is null when the tab started logged in, so it is inflated the first
        // time it is needed.
        if (noLoginHeaderView == null) {
            initNologin();
        }
        commonPullListView.addHeaderView(noLoginHeaderView);
        commonPullListView.setPullRefreshEnable(false);
        SettingManager.getInstance().setLoginState(false);
        SettingManager.getInstance().setAccessToken("");
        SettingManager.getInstance().setRefreshToken("");
    }

    private void initNologin() {
        noLoginHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_tab_me_nologin_layout, null);
        // Login and company login open as separate screens. This tab does not refresh itself when
        // they finish.
        noLoginHeaderView.findViewById(R.id.loginpage).setOnClickListener(view -> TerminalActivity.showFragment(getActivity(), LoginFragment.class));
        noLoginHeaderView.findViewById(R.id.companypage).setOnClickListener(view -> TerminalActivity.showFragment(getContext(), CompanyLoginFragment.class));
        noLoginHeaderView.findViewById(R.id.layout_company).setOnClickListener(view -> {
            CommonWebFragment.show(getActivity(),
                    NetUtil.BASE_URL_H5 + "Rules/ContactUs");
        });
        noLoginHeaderView.findViewById(R.id.layout_helop).setOnClickListener(view -> {
            CommonWebFragment.show(getActivity(),
                    NetUtil.BASE_URL_H5 + "Rules/HelpCenter");
        });
    }


    /**
     * Every caller in this class passes true, so each completed request stops the pull-refresh
     * spinner. When not logged in, no request is made and the logged-out header is shown.
     */
    public void getUserInfo(boolean stopRefresh) {
        if (!SettingManager.getInstance().isLogin()) {
            showNoLogin();
            return;
        }
        if (SettingManager.getInstance().getLoginAccountType() == 2) {
            HttpLoader.getInstance().getCompanyUserProfile("/User/GetCompanyUserProfile", new HttpListener<CompanyInfoResponse>() {
                @Override
                public void onError(String message) {
                    // A network error keeps the current header and login state and only ends the
                    // refresh. The null check covers callbacks that arrive after the view is gone.
                    if (stopRefresh && commonPullListView != null) {
                        commonPullListView.stopRefresh();
                    }
                }

                @Override
                public void onSuccess(CompanyInfoResponse response) {
                    if (stopRefresh) {
                        commonPullListView.stopRefresh();
                    }
                    if (HttpResponseUtils.isSuccess(response)) {

                        // A successful company response makes the company header the only one
                        // shown: it is inflated if missing and the other two headers are removed
                        // before it is added.
                        if (companyHeaderView == null) {
                            companyHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_company_account_layout, null);
                            initCompanyView();
                        }
                        if (personalHeaderView != null) {
                            commonPullListView.removeHeaderView(personalHeaderView);
                        }
                        if (noLoginHeaderView != null) {
                            commonPullListView.removeHeaderView(noLoginHeaderView);
                        }
                        commonPullListView.addHeaderView(companyHeaderView);
                        commonPullListView.setPullRefreshEnable(true);

                        // These flags drive the entrance1 and entrance3 click branches in
                        // initCompanyView.
                        HasAthleteLevelApply = response.hasAthleteLevelApply;
                        HasCompanyLeagueApply = response.hasCompanyLeagueApply;


                        // Null names leave the previous text in place rather than clearing it.
                        if (response.companyInfo.name != null) {
                            cTitle.setText(response.companyInfo.name);
                        }
                        if (response.personalInfo.nickname != null) {
                            personName.setText(response.personalInfo.nickname);
                        }
                        cMemberNo.setText("会员号 " + response.companyInfo.memberNo);
                        // A null logo URL loads the bundled default company image, so an earlier
                        // logo is replaced rather than left showing.
                        if (response.companyInfo.logoUrl != null) {
                            Glide.with(context).load(response.companyInfo.logoUrl).into(cHeaderImageView);
                        } else {
                            Glide.with(context).load(R.mipmap.default_company_header).into(cHeaderImageView);
                        }
                    } else {
                        // A non-success profile reply is treated as a lost session: the message is
                        // shown, then the local login is cleared.
                        ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                        showNoLogin();
                    }
                }
            });
        } else {
            HttpLoader.getInstance().getPersonalUserProfile("/User/GetPersonalUserProfile", new HttpListener<PersonalInfoResponse>() {
                @Override
                public void onError(String message) {
                    if (stopRefresh && commonPullListView != null) {
                        commonPullListView.stopRefresh();
                    }
                }

                @Override
                public void onSuccess(PersonalInfoResponse response) {
                    if (stopRefresh) {
                        commonPullListView.stopRefresh();
                    }
                    if (HttpResponseUtils.isSuccess(response)) {

                        // The flags and header contents are updated only when personalInfo is
                        // present. The identity and level sections below run either way.
                        if (response.personalInfo != null) {
                            // Stored for the entrance click handlers in initPersonalView. For
                            // example, HasScoreOrder false makes entrance 1 show a notice.
                            HasPointRecord = response.hasPointRecord;
                            HasScoreOrder = response.hasScoreOrder;
                            AthleteHighestLevel = response.athleteHighestLevel;
                            if (personalHeaderView == null) {
                                personalHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_personal_account_layout, null);
                                initPersonalView();
                            }
                            if (companyHeaderView != null) {
                                commonPullListView.removeHeaderView(companyHeaderView);
                            }
                            if (noLoginHeaderView != null) {
                                commonPullListView.removeHeaderView(noLoginHeaderView);
                            }
                            commonPullListView.addHeaderView(personalHeaderView);
                            commonPullListView.setPullRefreshEnable(true);

                            if (response.personalInfo.nickname != null) {
                                pTitle.setText(response.personalInfo.nickname);
                            }
                            // A null or empty member number shows the fallback prompt text instead
                            // of a prefixed number.
                            if (response.personalInfo.memberNo != null && response.personalInfo.memberNo.length() > 0) {
                                pMemberNo.setText("会员号 " + response.personalInfo.memberNo);
                            } else {
                                pMemberNo.setText("实名认证可获取会员号");
                            }
                            // As in the company branch, a null URL falls back to the bundled
                            // default avatar.
                            if (response.personalInfo.headImageUrl != null) {
                                Glide.with(context).load(response.personalInfo.headImageUrl).into(pHeaderImageView);
                            } else {
                                Glide.with(context).load(R.mipmap.default_personal_header).into(pHeaderImageView);
                            }
                        }
                        if (response.identifyInfo != null && !TextUtils.isEmpty(response.identifyInfo.realname)) {
                            // The real name arrives encrypted; it is shown masked, keeping only the first and last characters
                            String iv = AndroidDes3Util.getTimeStampIv(response.timestamp);
                            // The IV is derived from the response timestamp and the key comes from
                            // SettingManager, so both must match the values the server used for
                            // this response.
                            String realName = AndroidDes3Util.decode(response.identifyInfo.realname, SettingManager.getInstance().getResponseEncryptKey(), iv);

                            // For a three-character name such as "ABC", the first and last
                            // characters are kept, giving "A*C".
                            if (realName.length() > 2) {
                                String firstName = realName.substring(0, 1);
                                String lastName = realName.substring(realName.length() - 1);
                                identifyState.setText("已实名 (" + firstName + "*" + lastName + ")");
                            } else {
                                // Names of one or two characters keep only the first character.
                                // For example, "AB" becomes "A*".
                                String firstName = realName.substring(0, 1);
                                identifyState.setText("已实名 (" + firstName + "*)");
                            }
                        } else {
                            SpannableString ss = new SpannableString("实名认证 ●");
                            // Colors only the dot: in "实名认证 ●" the four characters and the space
                            // take indexes 0–4, so the span from 5 to 6 covers the single ●
                            // character.
                            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.red)), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            identifyState.setText(ss);

                        }

                        // Levels 1 to 5 each map to their own pair of images. 0 and any other
                        // value fall to the default pair.
                        switch (response.athleteHighestLevel) {
                            case 1:
                                textLevel.setImageResource(R.mipmap.bg_zhigong_1);
                                imgLevel.setImageResource(R.mipmap.icon_zhigong_1);
                                break;
                            case 2:
                                textLevel.setImageResource(R.mipmap.bg_zhigong_2);
                                imgLevel.setImageResource(R.mipmap.icon_zhigong_2);
                                break;

                            case 3:
                                textLevel.setImageResource(R.mipmap.bg_zhigong_3);
                                imgLevel.setImageResource(R.mipmap.icon_zhigong_3);
                                break;
                            case 4:
                                textLevel.setImageResource(R.mipmap.bg_zhigong_4);
                                imgLevel.setImageResource(R.mipmap.icon_zhigong_4);
                                break;
                            case 5:

                                textLevel.setImageResource(R.mipmap.bg_zhigong_5);
                                imgLevel.setImageResource(R.mipmap.icon_zhigong_5);
                                break;
                            default:
                                textLevel.setImageResource(R.mipmap.bg_zhigong_0);
                                imgLevel.setImageResource(R.mipmap.icon_zhigong_0);
                                break;

                        }
                    } else {
                        // The same as the company branch: a refused profile logs the user out
                        // locally and switches to the logged-out header.
                        ToastUtils.showWithDrawable(response.message, R.mipmap.icon_toast_error);
                        showNoLogin();
                    }
                }
            });
        }
    }
}
