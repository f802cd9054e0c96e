// Stand-in for the Umeng common SDK's UMConfigure: init() keeps the app key, channel, device type and
// push secret it was given (no analytics is sent anywhere).
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static Context appContext;
    private static String appKey;
    private static String channel;
    private static int deviceType;
    private static String pushSecret;

    private UMConfigure() {
    }

    public static synchronized void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
        UMConfigure.appContext = context.getApplicationContext();
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
    }
}
