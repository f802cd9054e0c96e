/*
 * A personal account tab that returns 0 as its layout id and sets up no views.
 */
package com.quaviren.cesyd.fragment.tab;

import android.view.View;

import com.quaviren.cesyd.fragment.BaseFragment;

/**
 * 个人账户页面
 */

public class PersonalAccountFragment extends BaseFragment {


    @Override
    protected int onSetContainerViewId() {
        return 0;
    }

    @Override
    protected void onInitView(View view) {

    }
}
