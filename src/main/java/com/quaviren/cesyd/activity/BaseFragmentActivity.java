/*
 * Base activity that shows at most one progress dialog at a time, keeps it up for a minimum time,
 * and forwards activity and permission results to every added, visible fragment.
 * showProgressDialog and hideProgressDialog share mProgressDialog and mProgressShowTime, and
 * onDestroy dismisses any dialog still open.
 */
package com.quaviren.cesyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaviren.cesyd.util.DialogUtils;
import com.quaviren.cesyd.util.MainHandlerUtil;

/**
 * 所有页面的基类：进度框，以及把 Activity 收到的页面结果、权限结果转给当前显示的 Fragment
 * （网页里拍照、选图、裁剪、选文件和登录都是从 Activity 发起的）
 */
public class BaseFragmentActivity extends AppCompatActivity {

    private static final long PROGRESS_SHOW_TIME = 1000;

    private Dialog mProgressDialog;
    private long mProgressShowTime;

    public void showProgressDialog() {
        // Dialogs must be created on the main thread, so calls from other threads are re-posted
        // and run this method again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandlerUtil.post(this::showProgressDialog);
            return;
        }
        // Skipped when a dialog is already showing, so repeated calls do not stack dialogs, or
        // when the activity is finishing.
        if ((mProgressDialog != null && mProgressDialog.isShowing()) || isFinishing()) {
            return;
        }
        mProgressDialog = DialogUtils.getInstance().getProgressDialog(this);
        mProgressDialog.show();
        mProgressShowTime = System.currentTimeMillis();
    }

    /**
     * 进度框至少显示 PROGRESS_SHOW_TIME 毫秒
     */
    public void hideProgressDialog() {
        long shown = System.currentTimeMillis() - mProgressShowTime;
        // Delay example: hidden 300 ms after showing gives a 700 ms delay; after 1500 ms the delay
        // is 0. The field is read when the task runs, so a dialog shown again meanwhile is the one
        // dismissed.
        MainHandlerUtil.postDelayed(() -> {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }, shown >= PROGRESS_SHOW_TIME ? 0 : PROGRESS_SHOW_TIME - shown);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each added, non-hidden fragment gets the same request code, so fragments must filter by
        // code themselves.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }
}
