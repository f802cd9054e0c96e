/*
 * Base for the app's fragments; it fixes the order of setup hooks and provides a shared progress
 * dialog. onCreateView calls getExtras and onPreConfigured, inflates the onSetContainerViewId
 * layout, then runs onInitView, onInitListener, onRegisterReceiver and onLoadNetworkData in that
 * order. onActivityCreated then marks the view as created and fires onFragmentShow;
 * onHiddenChanged fires onFragmentShow or onFragmentHide. showProgressDialog and
 * hideProgressDialog share mProgressDialog and a show timestamp stored through SettingManager, and
 * onDestroy dismisses any dialog still open.
 */
package com.quaviren.cesyd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaviren.cesyd.util.DialogUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.MainHandlerUtil;
import com.quaviren.cesyd.util.SettingManager;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    private final String TAG = "BaseFragment";
    /**
     * Set from getActivity() at the start of onCreateView, so it is null until the view is first
     * created.
     */
    public Activity context;
    /**
     * 全局显示等待框对象 有特殊情况也可自行创建
     */
    protected Dialog mProgressDialog;

    /**
     * 是否完成fragment创建 (View创建,列表数据绑定等)
     */
    protected boolean isViewCreated = false;
    /**
     * Minimum time in milliseconds that hideProgressDialog lets a progress dialog stay visible
     * before removing it.
     */
    private final long PROGRESS_SHOW_TIME = 1000;

    /**
     * 获取当前fragment的内容试图
     */
    protected abstract int onSetContainerViewId();

    /**
     * 在前初始化
     */
    protected void onPreConfigured() {
    }

    /**
     * 初始化控件
     *
     * @param containerView 获取到当前fragment的布局
     */
    protected abstract void onInitView(View containerView);

    /**
     * 控件添加监听器 如:点击事件,数据变化刷新界面等
     *
     * @param containerView 获取到当前fragment的布局
     */
    protected void onInitListener(View containerView) {
    }

    /**
     * 注册广播
     */
    protected void onRegisterReceiver() {
    }

    /**
     * 加载网络数据 该方法在所有View初始化之后调用
     */
    protected void onLoadNetworkData() {
    }

    /**
     * 回退事件
     *
     * @return true 处理返回事件, false 使用页面默认
     */
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate, so a subclass that wants an options menu must
        // enable it after calling super in its own onCreate.
        setHasOptionsMenu(false);
        setMenuVisibility(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // 获取通过bundle传递的数据
        getExtras();

        // getExtras runs first so that onPreConfigured and every later hook can use the values it
        // reads.
        onPreConfigured();

        View containerView = inflater.inflate(onSetContainerViewId(), container, false);

        // 初始化控件
        onInitView(containerView);
        // 初始化事件
        onInitListener(containerView);
        // 注册广播
        onRegisterReceiver();
        // 加载网络数据
        onLoadNetworkData();
        return containerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // isViewCreated is set before super.onActivityCreated, so the first onFragmentShow already
        // sees it as true.
        afterActivityCreated();
        super.onActivityCreated(savedInstanceState);
        // This is the first show callback; later ones come only from onHiddenChanged, that is from
        // hide and show transactions, not from onResume.
        onFragmentShow();
    }

    /**
     * 获取启动时的参数
     */
    protected void getExtras() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    /**
     * Fragment 显示
     */
    public void onFragmentShow() {
    }

    /**
     * Fragment 隐藏 处理一些操作
     */
    public void onFragmentHide() {
    }

    public void showProgressDialog() {
        // Off the main looper, the call re-posts itself through MainHandlerUtil and returns,
        // leaving the work to the posted call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
            return;
        }

        // 该Dialog已经显示, 则不重复显示
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // ignore
            return;
        }

        // Skipped while the fragment is detached or its activity is finishing; callers then get no
        // dialog and no timestamp.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressDialog = DialogUtils.getInstance().getProgressDialog(getActivity());

            try {
                mProgressDialog.show();
                // The show time is stored under SHOW_PROGRESS_TIME only when show() did not throw.
                SettingManager.getInstance().putLong("SHOW_PROGRESS_TIME", System.currentTimeMillis());
            } catch (Exception e) {
                // intercept
            }
        }
    }

    /**
     * 显示加载框 (text 与 back 当前未使用)
     *
     * @param text 加载时文案
     * @param back 未使用
     */
    public void showAllScreenProgressDialog(String text, boolean back) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // text and back are only carried into the re-posted call; neither is read.
            MainHandlerUtil.post(() -> showAllScreenProgressDialog(text, back));
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // ignore
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressDialog = DialogUtils.getInstance().getProgressDialog(getActivity());
            try {
                mProgressDialog.show();
                SettingManager.getInstance().putLong("SHOW_PROGRESS_TIME", System.currentTimeMillis());
            } catch (Exception e) {
                // intercept
            }
        }
    }

    public void hideProgressDialog() {
        // If the dialog has been up for at least PROGRESS_SHOW_TIME, the dismiss runs at once;
        // otherwise it waits the full 1000 ms, not the remainder. For example, a dialog shown 300
        // ms ago gets a 1000 ms delay and closes about 1300 ms after it appeared, while one shown
        // 1500 ms ago gets 0. The key is the same for every BaseFragment, so the latest show
        // anywhere sets the time.
        final long showTime = SettingManager.getInstance().getLong("SHOW_PROGRESS_TIME");
        long time = (System.currentTimeMillis() - showTime) >= PROGRESS_SHOW_TIME ? 0 : PROGRESS_SHOW_TIME;
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check turns a second hide, or a hide that runs after onDestroy, into a
                // no-op.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

            }
        }, time);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void afterActivityCreated() {
        // A subclass overriding this must call super, or isViewCreated stays false.
        isViewCreated = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the fragment; a delayed hide posted
        // earlier will then find null and do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 注销广播
     */
    protected void unRegisterReceiver() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void finish() {
        // Only valid while the fragment is attached, because getActivity() returns null otherwise.
        getActivity().finish();
    }

    public void shows(View... views) {
        for (View view : views) {
            setVisibility(view, View.VISIBLE);
        }
    }

    public void hides(View... views) {
        for (View view : views) {
            setVisibility(view, View.GONE);
        }
    }

    public void invsibles(View... views) {
        for (View view : views) {
            setVisibility(view, View.INVISIBLE);
        }
    }

    public void setVisibility(View view, int type) {
        // Changes only views whose visibility differs from type; a null view throws.
        if (view.getVisibility() != type) {
            view.setVisibility(type);
        }
    }

}
