/*
 * Builds a centered, transparent 80dp-square progress dialog from a layout, reached through a
 * lazily created shared instance. Each call to getProgressDialog creates a new Dialog, which the
 * caller shows and dismisses.
 */
package com.quaviren.cesyd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quaviren.cesyd.R;

public class DialogUtils {
    private static DialogUtils instance;

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }

        return instance;
    }

    public Dialog getProgressDialog(Activity activity) {
        Dialog progressDialog = new Dialog(activity, R.style.AppTheme_Dialog_Transparent_Background);
        progressDialog.setContentView(activity.getLayoutInflater().inflate(R.layout.dialog_progressbar_layout, null));
        Window windowProgress = progressDialog.getWindow();
        WindowManager.LayoutParams lp = windowProgress.getAttributes();
        windowProgress.setGravity(Gravity.CENTER);
        lp.width = DensityUtil.dip2px(80f);
        lp.height = DensityUtil.dip2px(80f);
        windowProgress.setAttributes(lp);

        progressDialog.setCanceledOnTouchOutside(true);
        windowProgress.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps it from cancelling the dialog, while a touch
                // outside still cancels it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return progressDialog;
    }
}
