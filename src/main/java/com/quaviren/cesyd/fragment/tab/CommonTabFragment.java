/*
 * A tab page that gives BaseFragment its layout resource and does no view setup of its own.
 */
package com.quaviren.cesyd.fragment.tab;

import android.view.View;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.fragment.BaseFragment;

// 普通Tab页面
public class CommonTabFragment extends BaseFragment {

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_home_common_tab_layout;
    }

    @Override
    protected void onInitView(View view) {

    }

}
