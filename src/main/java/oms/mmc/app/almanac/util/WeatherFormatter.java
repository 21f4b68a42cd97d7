/*
 * Two halves share this class. Display helpers append units, map a weather code to a drawable by
 * name and bucket AQI values. Settings live in a private preferences file and in the shared
 * AlmanacPrefs: setup stores the default auto-update window once, the interval is stored as an
 * index into INTERVAL_HOURS rather than as hours, requestUpdate hands the first saved city to
 * WethRequestService, and isUpdateWeatherNotify limits notification redraws to one an hour, based
 * on the time saveNotifyTime recorded.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.service.WethRequestService;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.weather.utils.CityCache;

/**
 * Weather display (units, icons by weather code, AQI levels) and the weather settings: automatic
 * updates inside a daily window at an interval, the weather notification and the weather widget.
 * Several names are the same call, as the screens name them.
 */
public class WeatherFormatter {
    private static final String PREFS = "alc_weather_settings";
    private static final String KEY_INTERVAL = "update_interval";
    private static final String KEY_START = "auto_update_start";
    private static final String KEY_END = "auto_update_end";
    private static final String KEY_WIDGET = "widget_enabled";
    private static final String KEY_NOTIFY_TIME = "notify_time";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_JSON = "weather_json";

    /** Hours between automatic updates, by interval index. */
    private static final int[] INTERVAL_HOURS = {1, 2, 3, 6, 12};
    /**
     * An index, not hours: index 1 means INTERVAL_HOURS[1], two hours.
     */
    private static final int DEFAULT_INTERVAL = 1;
    /**
     * One hour, compared against epoch seconds.
     */
    private static final long NOTIFY_REFRESH_SECONDS = 3600;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- display ----

    public static String formatTemperature(String temperature) {
        // Units are appended to the text as given; nothing is converted or rounded.
        return temperature + "°";
    }

    public static CharSequence formatRange(String low, String high) {
        return low + "°/" + high + "°";
    }

    public static CharSequence formatHumidity(String humidity) {
        return humidity + "%";
    }

    public static String formatPressure(String pressure) {
        return pressure + "hPa";
    }

    public static String formatVisibility(String visibility) {
        return visibility + "km";
    }

    /**
     * The drawable alc_weather_code_&lt;code&gt;, or alc_weather_code_99 (unknown) when there is none.
     */
    public static int getWeatherIcon(Context context, String code) {
        String pkg = context.getPackageName();
        // getIdentifier returns 0 when no drawable has that name; the lookup runs on every call,
        // and the result is 0 if even the unknown icon is missing.
        int id = context.getResources().getIdentifier("alc_weather_code_" + code, "drawable", pkg);
        if (id == 0) {
            id = context.getResources().getIdentifier("alc_weather_code_99", "drawable", pkg);
        }
        return id;
    }

    public static int getWeatherIconId(Context context, String code) {
        return getWeatherIcon(context, code);
    }

    public static int getWeatherIconRes(Context context, String code) {
        return getWeatherIcon(context, code);
    }

    public static int weatherIcon(Context context, String code) {
        return getWeatherIcon(context, code);
    }

    public static int formatWeatherIcon(Context context, String code) {
        return getWeatherIcon(context, code);
    }

    /**
     * AQI level 0..5: up to 50 good, 100 moderate, 150, 200, 300, above 300 hazardous.
     */
    public static int getAqiLevel(int aqi) {
        // Upper bounds are inclusive: 50 gives 0, 51 gives 1, 120 gives 2, 301 gives 5; negative
        // values fall into 0.
        if (aqi <= 50) {
            return 0;
        } else if (aqi <= 100) {
            return 1;
        } else if (aqi <= 150) {
            return 2;
        } else if (aqi <= 200) {
            return 3;
        } else if (aqi <= 300) {
            return 4;
        }
        return 5;
    }

    public static int airLevelIndex(int aqi) {
        return getAqiLevel(aqi);
    }

    public static int getAirQualityLevel(int aqi) {
        return getAqiLevel(aqi);
    }

    /**
     * Night from 18:00 to 5:59.
     */
    public static boolean isNight(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Uses the device clock and default time zone; the context is not read.
        return hour >= 18 || hour < 6;
    }

    public static String getWeatherJson(Context context) {
        return prefs(context).getString(KEY_JSON, null);
    }

    // ---- automatic updates ----

    /**
     * Stores the default window (7:00 to 22:00) the first time.
     */
    public static void setup(Context context) {
        SharedPreferences p = prefs(context);
        // Only the start key is tested, so once a window is stored a later call never overwrites
        // it.
        if (!p.contains(KEY_START)) {
            // The values are epoch milliseconds on the day setup runs, so they carry that date as
            // well as the time of day.
            p.edit().putLong(KEY_START, timeOfDay(7, 0)).putLong(KEY_END, timeOfDay(22, 0)).commit();
        }
    }

    private static long timeOfDay(int hour, int minute) {
        // Today's date in the default time zone, with the given clock time and zero seconds and
        // milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The stored interval index, -1 when none is stored.
     */
    public static int getStoredIndex(Context context) {
        return prefs(context).getInt(KEY_INTERVAL, -1);
    }

    public static void resetStoredIndex(Context context) {
        // Stores the default index, so getStoredIndex reads 1 afterwards instead of -1.
        prefs(context).edit().putInt(KEY_INTERVAL, DEFAULT_INTERVAL).commit();
    }

    public static int getUpdateInterval(Context context) {
        int index = getStoredIndex(context);
        // Example: nothing stored reads -1 and gives index 1; a stored 4 is returned as 4 without
        // a range check, which intervalToHours handles.
        return index < 0 ? DEFAULT_INTERVAL : index;
    }

    public static int intervalToHours(int index) {
        // Out-of-range indexes fall back to the default: 7 or -1 give 2 hours, while 3 gives 6.
        if (index < 0 || index >= INTERVAL_HOURS.length) {
            return INTERVAL_HOURS[DEFAULT_INTERVAL];
        }
        return INTERVAL_HOURS[index];
    }

    public static boolean isAutoUpdateEnabled(Context context) {
        return AlmanacPrefs.isAutoUpdate(context); // the settings' switch
    }

    public static long getAutoUpdateStartTime(Context context) {
        // Before setup the default is recomputed on each call, so it carries the current day's
        // date.
        return prefs(context).getLong(KEY_START, timeOfDay(7, 0));
    }

    public static long getAutoUpdateEndTime(Context context) {
        return prefs(context).getLong(KEY_END, timeOfDay(22, 0));
    }

    /**
     * An automatic update is wanted while something shows the weather: the notification or the
     * widget.
     */
    public static boolean isUpdateAllowed(Context context) {
        // Either display being on is enough; with both off no automatic update is wanted.
        return AlmanacPrefs.isLocalWeth(context) || prefs(context).getBoolean(KEY_WIDGET, false);
    }

    public static void setLastUpdateTime(Context context, long millis) {
        prefs(context).edit().putLong(KEY_LAST_UPDATE, millis).commit();
    }

    /**
     * Asks WethRequestService to update the weather of the first saved city, the result broadcast
     * under action. Nothing happens without a saved city.
     */
    public static void requestUpdate(Context context, String action, Bundle extras) {
        List<CityInfo> cities = CityCache.loadCities(context);
        // Only the first city counts; a null list, an empty list or an invalid first city ends
        // here with no request.
        if (cities != null && !cities.isEmpty() && cities.get(0).isValid()) {
            // The service broadcasts its result under action, so a caller listens for the action
            // string it passed.
            WethRequestService.startWithAction(context, cities.get(0).city, extras, action);
        }
    }

    public static void refresh(Context context) {
        requestUpdate(context, "oms.mmc.almanac.ACTION_WETH_UPDATE", null);
    }

    // ---- notification and widget ----

    public static void setNotifyEnabled(Context context, boolean enabled) {
        // This switch is stored in AlmanacPrefs, which isUpdateAllowed and isUpdateWeatherNotify
        // also read.
        AlmanacPrefs.setLocalWeth(context, enabled);
    }

    public static void setWeatherWidgetEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_WIDGET, enabled).commit();
    }

    /**
     * seconds: when the weather notification was last drawn, in epoch seconds.
     */
    public static void saveNotifyTime(Context context, long seconds) {
        prefs(context).edit().putLong(KEY_NOTIFY_TIME, seconds).commit();
    }

    /**
     * True while the weather notification is on and was last drawn an hour ago or more.
     */
    public static boolean isUpdateWeatherNotify(Context context) {
        if (!AlmanacPrefs.isLocalWeth(context)) {
            return false;
        }
        // A time that was never saved reads as 0, so the first check after the notification is
        // enabled is always true.
        long last = prefs(context).getLong(KEY_NOTIFY_TIME, 0);
        // Example: saved at 1000 s and now 4599 s gives 3599 and false; at 4600 s the difference
        // is 3600 and the result is true.
        return System.currentTimeMillis() / 1000 - last >= NOTIFY_REFRESH_SECONDS;
    }
}
