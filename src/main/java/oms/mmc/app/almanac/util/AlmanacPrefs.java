/*
 * Keeps small app flags in SharedPreferences: a stored version code, four user-guide flags moved
 * from one preference file to another, per-key first-run flags, a half-hour throttle for
 * bad-weather checks, and a once-a-day gate for a desktop notification prompt. The throttle
 * timestamp and the day marker share one preference file named after PublicNotifyReceiver's simple
 * class name. First-run flags live in the "alc_init_first" file. shouldShowDesktopNotify only
 * reads the day marker, so the day counts as shown only after markDesktopNotifyToday has stored
 * it.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import oms.mmc.app.almanac.receiver.PublicNotifyReceiver;
import oms.mmc.util.Logger;

/**
 * 通用日历和公共缓存
 */
public class AlmanacPrefs {

    //日历通用缓存以及取值
    static final String ALM_VERSION = "alc_version";
    /**
     * Key under which markDesktopNotifyToday stores the prompt's day as a yyyyMMdd string.
     */
    static final String ALM_DESKTOP_NOTITY_DAY = "dialog_desktop_notity";
    /**
     * Key for the epoch milliseconds of the last bad-weather check that shouldPushBadWeather
     * allowed.
     */
    public static final String ALM_BAD_WEA_PUSH_TIME_RECORD = "alc_bad_wea_push_time_record";
    //日历第一次
    static final String ALM_INIT_FIRST = "alc_init_first";


    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserGuidePrefs(Context context) {
        return getPrefs(context, "alc_userguide");
    }

    public static boolean isVersionMatch(SharedPreferences prefs, int versionCode) {
        // An absent version reads as 0, so a preference file with nothing stored matches only
        // versionCode 0.
        int prevVersion = prefs.getInt(ALM_VERSION, 0);
        return prevVersion == versionCode;
    }

    public static void saveVersion(SharedPreferences prefs, int versionCode) {
        prefs.edit().putInt(ALM_VERSION, versionCode).commit();
    }

    /**
     * Moves each of the four guide flags that is true in fromPrefs: it is removed there and set
     * true in toPrefs. Flags that are false or absent stay as they are. The target is committed
     * before the source, so a stop between the two commits leaves the flag in both files rather
     * than in neither.
     */
    public static void migrateGuideFlags(SharedPreferences fromPrefs, SharedPreferences toPrefs) {
        SharedPreferences.Editor to = toPrefs.edit();
        SharedPreferences.Editor from = fromPrefs.edit();

        if (fromPrefs.getBoolean("key_show_type_guide_0", false)) {
            from.remove("key_show_type_guide_0");
            to.putBoolean("key_show_type_guide_0", true);
        }

        if (fromPrefs.getBoolean("key_show_type_guide_1", false)) {
            from.remove("key_show_type_guide_1");
            to.putBoolean("key_show_type_guide_1", true);
        }

        if (fromPrefs.getBoolean("key_show_type_guide_2", false)) {
            from.remove("key_show_type_guide_2");
            to.putBoolean("key_show_type_guide_2", true);
        }

        if (fromPrefs.getBoolean("key_show_type_guide_3", false)) {
            from.remove("key_show_type_guide_3");
            to.putBoolean("key_show_type_guide_3", true);
        }

        to.commit();
        from.commit();
    }

    /**
     * The method is synchronized, so two calls through this class cannot both read the old
     * timestamp and both return true. It returns true at most once per 1800 s and stores the new
     * time. With last = 10:00:00, a call at 10:29 gives false and one at 10:30:01 gives true.
     * Exactly 1,800,000 ms later gives false because the test is strict. With nothing stored, last
     * is 0, so the first call passes.
     */
    public static synchronized boolean shouldPushBadWeather(Context context, Calendar now) {

        SharedPreferences prefs = context.getSharedPreferences(PublicNotifyReceiver.class.getSimpleName(), Context.MODE_PRIVATE);
        long lastTime = prefs.getLong(ALM_BAD_WEA_PUSH_TIME_RECORD, 0L);
        boolean flag = now.getTimeInMillis() - lastTime > 1800 * 1000L;

        if (flag) {
            Logger.log("DesktopNotifyReceiver", "检查恶劣天气数据库");
            prefs.edit().putLong(ALM_BAD_WEA_PUSH_TIME_RECORD, now.getTimeInMillis()).commit();
            return true;
        }

        return false;
    }

    /**
     * Examples: 9:25 gives false (before 9:30); 9:30 gives true; 14:07 gives false (not a multiple
     * of 5); 8:55 gives false. It only checks and never marks the day.
     */
    public static boolean shouldShowDesktopNotify(Context context, int hourOfDay, int minute) {
        if (hasShownDesktopNotifyToday(context)) {
            return false;
        }

        if (minute % 5 != 0) {
            return false; // 不是5的倍数分钟
        }

        if ((hourOfDay > 9 || (hourOfDay == 9 && minute >= 30))) {
            return true;
        }

        return false;
    }

    public static boolean isFirstRun(Context context, String key) {
        return getAndToggleFirstFlag(context, key, true);
    }

    /**
     * Returns the stored flag, or defValue when it is absent, and stores the opposite only while
     * the value still equals defValue. With defValue true, the first call returns true and writes
     * false; later calls return false and write nothing.
     */
    public static boolean getAndToggleFirstFlag(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(ALM_INIT_FIRST, Context.MODE_PRIVATE);

        boolean first = prefs.getBoolean(key, defValue);
        if (first == defValue) {
            prefs.edit().putBoolean(key, !first).commit();
        }
        return first;
    }

    public static boolean getFirstRunFlag(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(ALM_INIT_FIRST, Context.MODE_PRIVATE);

        // Reads the same flag as getAndToggleFirstFlag without flipping it, so checking it does
        // not use up the first run.
        boolean firstRun = prefs.getBoolean(key, true);
        return firstRun;
    }

    /**
     * 判断今天是否展示过桌面通知提示
     */
    public static synchronized boolean hasShownDesktopNotifyToday(Context context) {

        // The default is null when no day was ever marked; equals(null) then returns false.
        String lastShownDay = getPrefs(context,PublicNotifyReceiver.class.getSimpleName()).
                getString(ALM_DESKTOP_NOTITY_DAY,
                        (String) null);

        // Uses the device's default time zone, so "today" ends at local midnight.
        String formatNow = DateUtils.formatNow("yyyyMMdd");
        return formatNow.equals(lastShownDay);
    }

    /**
     * 标记今天桌面通知提示已显示过
     */
    public static void markDesktopNotifyToday(Context context) {
        SharedPreferences preferences = getPrefs(context,PublicNotifyReceiver.class.getSimpleName());

        String formatNow = DateUtils.formatNow("yyyyMMdd");
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a later hasShownDesktopNotifyToday in the same process already sees the new day.
        preferences.edit().putString(ALM_DESKTOP_NOTITY_DAY, formatNow).apply();
    }
}
