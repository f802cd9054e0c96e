/*
 * Tracks activities through lifecycle callbacks registered in onCreate: each created activity is
 * added to ActivityStack and removed when destroyed, and mCurrentActivity follows the latest
 * created or resumed one. ToastUtils is given the application here, so toasts requested before
 * onCreate are dropped.
 */
package com.quaviren.cesyd;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quaviren.cesyd.activity.ActivityStack;
import com.quaviren.cesyd.util.toast.ToastUtils;

public class YdApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until onCreate runs, so getApplication callers such as BitmapUtil depend on that having
     * happened.
     */
    private static YdApplication sApplication;
    private Activity mCurrentActivity;

    public static YdApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        ToastUtils.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * 当前在前台（或正在创建）的 Activity
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * 除调用者自己外还没有任何界面打开，即这次是冷启动
     */
    public boolean isAppStart() {
        // The caller was already added in onActivityCreated, so a size of 1 means it is the only
        // screen; 0 also counts as a start.
        return ActivityStack.getInstance().getSize() <= 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().add(activity);
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().remove(activity);
        // Only reassigned when the destroyed activity was the current one; getTop gives the
        // last-added survivor, or null when the stack is now empty.
        if (mCurrentActivity == activity) {
            mCurrentActivity = ActivityStack.getInstance().getTop();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
