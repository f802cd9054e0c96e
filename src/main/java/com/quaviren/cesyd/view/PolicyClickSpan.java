/*
 * Policy link span that paints its text in green_7AD21A without an underline. A click clears the
 * host view's background to transparent, then calls the registered onCLick callback when
 * setOnclickListener has supplied one.
 */
package com.quaviren.cesyd.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.util.ResourceUtil;

public class PolicyClickSpan extends ClickableSpan {
    public interface onCLick {
        void onclick();
    }

    private onCLick onCLick;

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(ResourceUtil.getColor(R.color.green_7AD21A));
        paint.setUnderlineText(false); //去掉下划线
    }

    @Override
    public void onClick(View widget) {
        // Runs on every click, before the callback and whether or not one is set.
        widget.setBackgroundColor(Color.TRANSPARENT);
        //点击事件
        if (onCLick != null)
            onCLick.onclick();
    }


    public void setOnclickListener(PolicyClickSpan.onCLick onclickListener) {
        this.onCLick = onclickListener;
    }

    private void initConfigSwitchActivity(String memberId, String session) {
    }


}
