/*
 * Keeps one floating button view in a lazily created static instance. showView creates the
 * FloatView on its first call and afterwards only makes it visible again, hideView hides it, and
 * release tears it down and drops the instance so the next getInstance starts fresh.
 */
package com.quaviren.cesyd.util;

import android.app.Activity;
import android.app.Service;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quaviren.cesyd.view.FloatView;

public class FloatManagerHelper {
    private static FloatManagerHelper instance;

    private FloatView floatView;

    private FloatManagerHelper() {
    }

    public static FloatManagerHelper getInstance() {
        if (instance == null) {
            instance = new FloatManagerHelper();
        }

        return instance;
    }

    public void showView(Activity activity, View.OnClickListener listener) {
        if (floatView == null) {
            WindowManager mWindowManager = (WindowManager) activity.getSystemService(Service.WINDOW_SERVICE);
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            Display display = mWindowManager.getDefaultDisplay();
            int screenheight = display.getHeight();

            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mLayoutParams.format = PixelFormat.RGBA_8888;
            mLayoutParams.gravity = Gravity.TOP | Gravity.END;
            // Not focusable and not touch-modal, so keys go to the activity and touches outside
            // the button reach the windows behind it.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            //设置悬浮窗的长度和宽度
            mLayoutParams.width = DensityUtil.dip2px(45);
            mLayoutParams.height = DensityUtil.dip2px(45);

            // Offset from the top edge, e.g. screen height 2400px at density 3 gives 2400 - 330 =
            // 2070.
            mLayoutParams.y = screenheight - DensityUtil.dip2px(110);
            if (floatView != null) {
                mWindowManager.removeView(floatView);
            }
            floatView = new FloatView(activity, mWindowManager, mLayoutParams, listener);
        } else {
            // Later calls reuse the existing view, so a new listener or activity passed here is
            // ignored.
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hideView() {
        if (floatView == null) {
            return;
        }
        floatView.setVisibility(View.GONE);
    }

    public void release() {
        if (floatView == null) {
            return;
        }
        floatView.release();
        floatView = null;
        instance = null;
    }
}
