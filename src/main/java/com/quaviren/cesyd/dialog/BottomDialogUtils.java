/*
 * Builds a full-width dialog pinned to the bottom of the screen from the photo selector layout and
 * routes btn_01 to onClickTop, btn_02 to onClickBottom, while btn_03 only closes it.
 */
package com.quaviren.cesyd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quaviren.cesyd.R;

/**
 * 底部弹出的选择框：上面的按钮拍照，下面的按钮从相册选择，另有取消
 */
public class BottomDialogUtils {

    public interface OnClickListener {
        void onClickTop();

        void onClickBottom();
    }

    public static void showBottomDialog(Activity activity, OnClickListener listener) {
        Dialog dialog = new Dialog(activity, R.style.dialogStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_bottom_selector_photo, null);
        // Each button dismisses first, so the dialog is gone before the listener runs.
        view.findViewById(R.id.btn_01).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickTop();
        });
        view.findViewById(R.id.btn_02).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickBottom();
        });
        view.findViewById(R.id.btn_03).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Width MATCH_PARENT spans the screen; height wraps the inflated layout. This is set after
        // setContentView so the window already has its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.popwin_anim_style);
        dialog.show();
    }
}
