/*
 * Shows the forgot-password screen. Its confirm button opens SetPassWordFragment inside
 * TerminalActivity with no arguments, and its close button finishes this screen.
 */
package com.quaviren.cesyd.fragment.login;

import android.view.View;
import android.widget.Button;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.TerminalActivity;
import com.quaviren.cesyd.fragment.BaseFragment;

public class ForgetPassWordFragment extends BaseFragment {
    private Button confirmButton;

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_forget_layout;
    }

    @Override
    protected void onInitView(View view) {
        confirmButton = view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(v ->TerminalActivity.showFragment(getContext(), SetPassWordFragment.class, null));
        view.findViewById(R.id.close_btn).setOnClickListener(v->finish());
    }
}
