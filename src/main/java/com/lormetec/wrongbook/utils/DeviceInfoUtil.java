/*
 * Reads the device model, build id and OS release from android.os.Build, and the app's version
 * name and code from its own PackageInfo. The two version getters share one lookup helper.
 */
package com.lormetec.wrongbook.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfoUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getPlatform() {
        // Example: on a device whose release is "9" this gives "Android 9".
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Flags 0 asks for the basic PackageInfo only. NameNotFoundException becomes null, which both
     * version getters turn into their fallback value.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
