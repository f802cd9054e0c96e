/*
 * Tab shown while nobody is logged in: its two buttons open the personal login screen and the
 * company login screen, each hosted in TerminalActivity.
 */
package com.quaviren.cesyd.fragment.tab;

import android.view.View;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.login.CompanyLoginFragment;
import com.quaviren.cesyd.fragment.login.LoginFragment;

public class MeNologinfragment  extends BaseFragment {


    @Override
    protected void onInitView(View contentView) {
        // Both handlers start a new screen rather than swapping this fragment, so this tab stays
        // underneath.
        contentView.findViewById(R.id.loginpage).setOnClickListener(v->{
            TerminalActivity.showFragment(getActivity(), LoginFragment.class);
        });
        contentView.findViewById(R.id.companypage).setOnClickListener(v->{
            TerminalActivity.showFragment(getContext(), CompanyLoginFragment.class);
        });
    }



    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_tab_me_nologin_layout;
    }
}
