/*
 * Shows a web page as a tab inside MainBottomActivity. The url comes from the constructor or from
 * the restored arguments and is loaded in onLoadNetworkData. Video state hides or shows the
 * activity's bottom bar. Event ids are passed to the page through JavaScript. Until the first page
 * load finishes, isFirst is true and setEventId only caches the id. loadFinish then clears isFirst
 * and sends the cached id once, and later ids are sent immediately.
 */
package com.quaviren.cesyd.fragment.tab;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.activity.MainBottomActivity;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.webview.CustomePresenter;
import com.quaviren.cesyd.webview.CustomeWebView;
import com.google.gson.JsonObject;

public class CommonWebTabFragment extends CommonWebFragment {
    private MainBottomActivity mainBottomActivity;
    private int eventId;
    private boolean isFirst = true;

    /**
     * The FragmentManager restores the tab through this one: the url comes back from the arguments
     * (read in onInitView) and the activity in onAttach.
     */
    public CommonWebTabFragment() {
    }

    public CommonWebTabFragment(MainBottomActivity pMainBottomActivity, String pUrl) {
        // The url is also put into the arguments under URL, so a tab rebuilt through the empty
        // constructor keeps its address.
        this.url = pUrl;
        this.mainBottomActivity = pMainBottomActivity;
        Bundle args = new Bundle();
        args.putString(URL, pUrl);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity replaces any activity given to the constructor. A host of any other
        // class makes this cast throw ClassCastException.
        mainBottomActivity = (MainBottomActivity) context;
    }

    @Override
    protected void onVideWebViewCallBack(boolean pIsVideo) {
        if (pIsVideo) {
            mainBottomActivity.hideBottom();
        } else {
            mainBottomActivity.showBottom();
        }
    }

    @Override
    protected void onInitListener(View view) {
        super.onInitListener(view);
        webView.setListener(new CustomeWebView.WebViewStateListener() {
            @Override
            public void loadStart(String pUrl) {

            }

            @Override
            public void loadFinish(String pUrl, String pTitle) {

                // 首次加载完成后再下发之前缓存的 eventId
                if (isFirst) {
                    LogUtil.d("setEventId(first loaded)", "loadFinish = " + isFirst + "eventsId=" + eventId);
                    isFirst = false;
                    if (eventId != 0) {
                        setEventId(eventId);
                    }
                }

            }
        });
    }

    @Override
    protected void onLoadNetworkData() {
        // A null or empty url skips loading and leaves the web view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected int onSetContainerViewId() {
        return R.layout.fragment_home_common_tab_layout;
    }

    public void backTop() {
        if (webView != null) {
            // This calls the page's backTop function and does nothing when the web view has not
            // been created.
            webView.loadUrl("javascript:backTop()");
        }
    }

    @Override
    public void setTabStyle(TabStyleBean tabStyle, CustomePresenter pPresenter) {

    }


    public void setEventId(int eventId) {
        // An id that arrives before the web view exists is dropped, not cached.
        if (webView == null) {
            return;
        }
        if (isFirst) {
            // Only the latest id is kept before the first load. For example, calling setEventId(5)
            // and then setEventId(7) sends only 7.
            this.eventId = eventId;
            LogUtil.d("setEventId(first)", "eventId = " + this.eventId);
        } else {
            LogUtil.d("setEventId(not first)", "EventsId = " + eventId);
            JsonObject paramJ = new JsonObject();
            paramJ.addProperty("EventsId", eventId);
            // For eventId 12 this runs refreshPageData('{"EventsId":12}') in the page, and the
            // result is discarded.
            webView.evaluateJavascript("javascript:refreshPageData('" + paramJ.toString() + "')", null);
        }
    }
}
