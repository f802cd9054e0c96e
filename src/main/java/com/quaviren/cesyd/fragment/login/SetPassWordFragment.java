/*
 * Shows the set-password layout and wires its close button to finish the screen.
 */
package com.quaviren.cesyd.fragment.login;

import android.view.View;
import android.widget.Button;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.fragment.BaseFragment;

public class SetPassWordFragment extends BaseFragment {

    private Button completeButton;

    @Override
    protected void onInitView(View rootView) {
        completeButton = rootView.findViewById(R.id.complete_button);
        completeButton.setOnClickListener(view -> {

        });
        rootView.findViewById(R.id.close_btn).setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    protected int onSetContainerViewId() {
        // Layout inflated for this screen; it must contain complete_button and close_btn, since
        // onInitView looks up both.
        return R.layout.fragment_setpassword_layout;
    }
}
