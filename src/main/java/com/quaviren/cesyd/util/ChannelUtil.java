/*
 * Returns AppConstants.channelId as it stands at call time, since that field is not final.
 */
package com.quaviren.cesyd.util;

import android.content.Context;

import com.quaviren.cesyd.model.AppConstants;

/**
 * 渠道号：空或 "10100" 为官网渠道（浏览器下载），其他为应用市场渠道
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        return AppConstants.channelId;
    }
}
