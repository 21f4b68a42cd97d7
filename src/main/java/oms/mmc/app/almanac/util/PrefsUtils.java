/*
 * Returns the app-private SharedPreferences file of the given name; every call with the same name
 * reaches the same file.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preferences file by name.
 */
public class PrefsUtils {

    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
