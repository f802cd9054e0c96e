/*
 * Shows one share dialog at a time through a process-wide singleton. It remembers the last dialog
 * weakly, ignores calls while that dialog is still showing, and picks the generating dialog or the
 * common one from the bean's Type.
 */
package com.quaviren.cesyd.util;

import android.app.Activity;
import android.app.Dialog;

import com.quaviren.cesyd.dialog.ShareCommonDialog;
import com.quaviren.cesyd.dialog.ShareWithGenerateDialog;
import com.quaviren.cesyd.model.bean.TabStyleBean;

import java.lang.ref.WeakReference;

public class UmShareUtils {

    /** Weak, so a dialog left on a finished activity does not keep that activity alive. */
    private WeakReference<Dialog> dialog;

    /**
     * The holder class, and with it the instance, is loaded on the first getInstance call.
     */
    private static class SingletonHolder {
        public static UmShareUtils instance = new UmShareUtils();
    }

    private UmShareUtils() {
    }

    public static UmShareUtils getInstance() {
        return SingletonHolder.instance;
    }

    public void showIntroduceBottomDialog(Activity context, TabStyleBean.Params introduceBean) {
        if (introduceBean == null) {
            return;
        }
        // The local variable shadows the field; a collected dialog reads as null and does not
        // block a new one.
        Dialog dialog = this.dialog == null ? null : this.dialog.get();
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Types 1 to 7 and 12 get ShareWithGenerateDialog; every other value gets
        // ShareCommonDialog.
        switch (introduceBean.Type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
                dialog = new ShareWithGenerateDialog(context, introduceBean);
                break;
            default:
                dialog = new ShareCommonDialog(context, introduceBean);
                break;
        }
        this.dialog = new WeakReference<>(dialog);
        dialog.show();
    }
}
