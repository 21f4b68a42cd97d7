/*
 * Reads package metadata through the PackageManager. The version getters look up the app's own
 * package, and when that lookup returns null they fall back to "" for the name or 0 for the code.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 包信息
 */
public class AppInfoUtil {

    /**
     * 已安装时返回包信息，否则 null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flag 0 requests only the basic package fields, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /** The version code as text, as the discovery top card's read flag is stored under. */
    public static String getAppVersion(Context context) {
        // The code is turned into decimal text, so an app with no package info yields "0".
        return String.valueOf(getVersionCode(context));
    }
}
