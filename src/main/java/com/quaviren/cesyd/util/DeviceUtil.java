/*
 * Creates a random UUID as the device id on first use and stores it through SettingManager;
 * synchronized so two first calls cannot each store a different one.
 */
package com.quaviren.cesyd.util;

import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：首次取用时生成，之后保存在 SettingManager 的 DEVICE_ID 中
 */
public class DeviceUtil {

    public static synchronized String getDeviceId() {
        String deviceId = SettingManager.getInstance().getImel();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SettingManager.getInstance().setImel(deviceId);
        }
        return deviceId;
    }
}
