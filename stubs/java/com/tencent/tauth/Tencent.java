// Stand-in for the QQ SDK's Tencent entry class: only the privacy-permission flag the app sets.
package com.tencent.tauth;

public final class Tencent {
    private static volatile boolean permissionGranted;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
