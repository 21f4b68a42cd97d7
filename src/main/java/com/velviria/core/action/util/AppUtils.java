/*
 * Checks whether an app is installed by asking the PackageManager for its package info.
 */
package com.velviria.core.action.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velviria.core.action.model.AppInfo;

public class AppUtils {

    /**
     * True when the app's package is installed on this device.
     */
    public static boolean isInstalled(Context context, AppInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra details. Only whether the lookup succeeds matters, and an
            // unknown name throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(info.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
