/*
 * Asks the launcher to add a home-screen shortcut to this app by broadcasting the install-shortcut
 * intent.
 */
package com.velviria.core.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * 桌面快捷方式：向桌面发送 com.android.launcher.action.INSTALL_SHORTCUT 广播。
 */
public class ShortcutUtils {

    /**
     * 快捷方式打开应用的启动页，名字和图标取自应用本身。
     */
    public static void createShortcut(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // An app without a launcher Activity has nothing for the shortcut to open, so no broadcast
        // is sent.
        if (launch == null) {
            return;
        }
        ApplicationInfo info = activity.getApplicationInfo();

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getPackageManager().getApplicationLabel(info));
        // Asks the launcher not to add a second shortcut when one already exists.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // An icon id of 0 means the app has no icon resource, so no icon extra is attached.
        if (info.icon != 0) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, info.icon));
        }
        activity.sendBroadcast(shortcut);
    }
}
