/*
 * Reads the stored rotate timestamp from the alc_weth preferences file.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LuopanPrefs {

    public static boolean isLuopanRotateDue(Context context) {
        SharedPreferences prefs = getLuopanPrefs(context);
        long timeStamp = prefs.getLong("alc_luopan_rotate", 0L);
        // True only when the stored millis fall on today's date; the default 0, used when nothing
        // is stored, gives false.
        return DateUtils.isSameDayMillis(timeStamp, System.currentTimeMillis());
    }

    private static SharedPreferences getLuopanPrefs(Context context) {
        return context.getSharedPreferences("alc_weth", Context.MODE_PRIVATE);
    }
}
