/*
 * Loads and saves the whole reminder list as one JSON string under "r_data" in the "alc_remind"
 * preferences, opened with MODE_MULTI_PROCESS. A missing value loads as an empty RemindWrapper,
 * and a save is written synchronously with commit.
 */
package oms.mmc.app.almanac.module.remind;

import android.content.Context;
import android.content.SharedPreferences;

import oms.mmc.util.Logger;

public class RemindCache {

    public static RemindWrapper loadRemindList(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String listJson = prefs.getString("r_data", "");
        log("getCachedRemingList=" + listJson);
        RemindWrapper wrapper = new RemindWrapper();
        wrapper.toBean(listJson);
        return wrapper;
    }

    public static void saveRemindList(Context context, RemindWrapper wrapper) {
        SharedPreferences prefs = getPrefs(context);
        log("cacheRemindList=" + wrapper.toJson());
        // An empty list serializes to "", which loadRemindList turns back into an empty wrapper.
        prefs.edit().putString("r_data", wrapper.toJson()).commit();
    }

    private static void log(String msg) {
        Logger.e("[" + "jishi" + "] [" + "remind" + "] " + msg);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("alc_remind", Context.MODE_MULTI_PROCESS);
    }
}
