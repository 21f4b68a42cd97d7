/*
 * Reads string settings from a private SharedPreferences file and caches the handle statically;
 * getValue opens the file lazily if init was never called.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在线参数：按键取字符串，存放在本地 SharedPreferences "mmc_online_settings" 中，没有时为空串。
 */
public class SettingsUtil {

    private static final String PREFS = "mmc_online_settings";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context keeps the cached preferences handle from holding on to an
        // Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        if (prefs == null) {
            init(context);
        }
        return prefs.getString(key, "");
    }
}
