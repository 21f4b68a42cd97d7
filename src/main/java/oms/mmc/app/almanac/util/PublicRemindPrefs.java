/*
 * Stores a reminder time, a public holiday name and a temporary holiday string in the
 * alc_public_remind preferences file.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicRemindPrefs {
    public static long getRemindTime(Context context) {
        return getRemindPrefs(context).getLong("alc_public_remind_time", 0L);
    }

    public static void setRemindTime(Context context, long time) {
        // The time and the holiday name are written with commit(), which blocks until written; the
        // temporary holiday uses apply(), which writes in the background.
        getRemindPrefs(context).edit().putLong("alc_public_remind_time", time).commit();
    }

    public static void setTempHoliday(Context context, String holiday) {
        getRemindPrefs(context).edit().putString("temp_holiday", holiday).apply();
    }

    public static String getPublicHolidayName(Context context) {
        return getRemindPrefs(context).getString("alc_public_holiday_name", "");
    }

    public static void setPublicHolidayName(Context context, String name) {
        getRemindPrefs(context).edit().putString("alc_public_holiday_name", name).commit();
    }

    public static String getTempHoliday(Context context) {
        // Unlike getPublicHolidayName, which defaults to an empty string, this returns null when
        // nothing is stored.
        return getRemindPrefs(context).getString("temp_holiday", null);
    }

    private static SharedPreferences getRemindPrefs(Context context) {
        return context.getSharedPreferences("alc_public_remind", Context.MODE_PRIVATE);
    }
}
