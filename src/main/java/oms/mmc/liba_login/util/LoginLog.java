/*
 * Writes debug logs, replacing the message with a fixed note unless DebugFlags.DEBUG is set.
 */
package oms.mmc.liba_login.util;

import android.util.Log;

import oms.mmc.liba_login.DebugFlags;

public class LoginLog {
    public static void debug(String tag, String msg) {
        if (DebugFlags.DEBUG) {
            Log.d(tag, msg);
        } else {
            Log.d(tag, "BuildConfig.DEBUG = false");
        }
    }
}
