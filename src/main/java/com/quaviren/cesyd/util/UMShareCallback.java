/*
 * Umeng share listener that turns each share outcome into a toast; onStart shows nothing.
 */
package com.quaviren.cesyd.util;

import com.quaviren.cesyd.util.toast.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享结果提示
 */
public class UMShareCallback implements UMShareListener {

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The '：' and message are added only when a message exists, so a null throwable or message
        // shows just 分享失败.
        ToastUtils.show("分享失败" + (t == null || t.getMessage() == null ? "" : "：" + t.getMessage()));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.show("分享已取消");
    }
}
