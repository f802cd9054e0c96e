package com.quaviren.cesyd.util.toast;

import android.app.Application;
import android.widget.Toast;

/**
 * 吐司显示策略
 */
public interface IToastStrategy {

    /**
     * 短吐司显示时长
     */
    int SHORT_DURATION_TIMEOUT = 2000;

    /**
     * 长吐司显示时长
     */
    int LONG_DURATION_TIMEOUT = 3500;

    /**
     * 创建Toast对象
     */
    Toast create(Application application);

    /**
     * 绑定Toast对象
     */
    void bind(Toast toast);

    /**
     * 显示吐司弹窗
     */
    void show(CharSequence text);

    /**
     * 取消吐司显示
     */
    void cancel();
}
