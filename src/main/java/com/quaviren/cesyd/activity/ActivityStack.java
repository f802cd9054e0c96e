/*
 * Process-wide singleton around a plain ArrayList with helpers for size, the last-added entry and
 * bulk finishing; no locking is done.
 */
package com.quaviren.cesyd.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已创建、未销毁的 Activity，按打开顺序排列；由 YdApplication 的生命周期回调维护
 */
public class ActivityStack {

    private static final ActivityStack sInstance = new ActivityStack();
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return sInstance;
    }

    public void add(Activity activity) {
        mActivities.add(activity);
    }

    public void remove(Activity activity) {
        // Removes the first matching entry; an activity never added leaves the list unchanged.
        mActivities.remove(activity);
    }

    public int getSize() {
        return mActivities.size();
    }

    public Activity getTop() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void finishAllActivityExcept(Class<?> cls) {
        // Loops over a copy because finishing may lead to onActivityDestroyed removing entries
        // from mActivities. Classes are matched exactly, so subclasses of cls are finished too.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
