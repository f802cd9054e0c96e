/*
 * Shows the member tab as a web page by reusing CommonWebFragment. It overrides only the layout,
 * the URL it loads and tab styling, which it leaves unchanged.
 */
package com.quaviren.cesyd.fragment.tab;

import android.view.View;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.webview.CustomePresenter;

// 会员
public class MemberTabFragment extends CommonWebFragment {
    private MainBottomActivity mainBottomActivity;

    /**
     * The FragmentManager restores the tab through this one.
     */
    public MemberTabFragment() {
    }

    /**
     * Keeps the activity. The no-argument constructor leaves it null, so a tab restored by the
     * FragmentManager has none.
     */
    public MemberTabFragment(MainBottomActivity mainBottomActivity) {
        this.mainBottomActivity = mainBottomActivity;
    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_menber_tab_layout;
    }

    @Override
    protected void onInitListener(View view) {

    }

    @Override
    protected void onLoadNetworkData() {
        // The page route is AppConstants.Association, placed after the fixed base address's #
        // fragment marker.
        url = "https://api.example/web/#" + AppConstants.Association;
        webView.loadUrl(url);
    }

    @Override
    public void setTabStyle(TabStyleBean tabStyleBean, CustomePresenter customePresenter) {
        // 会员页不设置tab样式

    }

}
