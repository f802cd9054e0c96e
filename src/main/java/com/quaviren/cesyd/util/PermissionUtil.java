/*
 * Answers whether the app currently holds given runtime permissions, and never requests anything.
 * Each query goes through checkSinglePermission against the application context from
 * YdApplication, and the has... helpers wrap single or combined checks.
 */
package com.quaviren.cesyd.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.quaviren.cesyd.YdApplication;

public class PermissionUtil {

    public static final int CAMERA = 2;
    public static final int WRITE_EXTERNAL_STORAGE = 3;
    public static final int READ_EXTERNAL_STORAGE = 4;

    /**
     * Returns false without checking when the application object is not available yet, so a call
     * made that early reads as denied.
     */
    public static boolean checkSinglePermission(String permission) {
        return YdApplication.getApplication() != null && ContextCompat.checkSelfPermission(YdApplication.getApplication(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(){
        return checkSinglePermission(Manifest.permission.CAMERA);

    }

    public static boolean hasPhonePermission(){
        return checkSinglePermission(Manifest.permission.READ_PHONE_STATE);

    }

    public static boolean hasStorageWritePermission(){
        return checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasStorageRedadPermission(){
        return checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    /**
     * Both coarse and fine location must be granted; either one alone yields false.
     */
    public static boolean hasLocationPermission() {
        return checkSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Covers camera and both storage permissions only; phone state and location are not part of
     * this result.
     */
    public static boolean hasAllPermissions() {
        return hasCameraPermission() && hasStorageWritePermission()
                && hasStorageRedadPermission();
    }

}
