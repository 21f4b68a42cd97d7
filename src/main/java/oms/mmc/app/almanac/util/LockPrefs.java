/*
 * Keeps the lock switch (key k_l_s, default true) in a separate "lock" preferences file and copies
 * it there once from the default preferences. migrateLockPrefs copies the value and stamps version
 * 1. isLockMigrated checks that stamp, so later calls do nothing.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockPrefs {
    public static boolean isLockEnabled(Context context) {
        SharedPreferences shared = getLockPrefs(context);
        return shared.getBoolean("k_l_s", true);
    }

    public static void disableLock(Context context) {
        // commit() writes synchronously.
        getLockPrefs(context).edit().putBoolean("k_l_s", false).commit();
    }

    public static void migrateLockPrefs(Context context) {
        if (isLockMigrated(context)) {
            return;
        }

        SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(context);
        // A value never stored in the default preferences migrates as true, matching
        // isLockEnabled's default.
        boolean lockEnabled = def.getBoolean("k_l_s", true);
        SharedPreferences lockPrefs = getLockPrefs(context);
        SharedPreferences.Editor editor = lockPrefs.edit();
        editor.putBoolean("k_l_s", lockEnabled);
        editor.putInt("version", 1);
        editor.commit();
    }

    private static boolean isLockMigrated(Context context) {
        SharedPreferences shared = getLockPrefs(context);
        int version = shared.getInt("version", 0); // default to 0
        return version == 1;
    }

    private static SharedPreferences getLockPrefs(Context context) {
        return PrefsUtils.getPrefs(context, "lock");
    }
}
