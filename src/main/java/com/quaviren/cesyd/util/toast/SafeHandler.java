/*
 * Passes messages on to a wrapped handler and drops only BadTokenException and
 * IllegalStateException; other exceptions still propagate.
 */
package com.quaviren.cesyd.util.toast;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * 包装Handler，忽略消息处理时抛出的窗口异常
 */
final class SafeHandler extends Handler {

    private Handler mHandler;

    SafeHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Calls handleMessage directly, not dispatchMessage, so a Callback set on the wrapped
            // handler is bypassed.
            mHandler.handleMessage(msg);
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            // 窗口已失效或未附加时忽略
        }
    }
}
