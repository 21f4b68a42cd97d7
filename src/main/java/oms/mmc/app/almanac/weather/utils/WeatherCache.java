/*
 * Stores fetched weather payloads and the time each was saved in the "alc_weather_cache"
 * preferences, keyed by city, data kind and language tag. From that saved time it decides whether
 * a payload is still valid or due for a refresh. saveCache writes the data under buildCacheKey and
 * the time under that key plus "_time", which is exactly the key buildTimeKey rebuilds for the
 * readers. Per-city alarm flags live apart from this, in "alc_weather_alarm_cache".
 */
package oms.mmc.app.almanac.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import oms.mmc.util.Logger;

import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.weather.utils.WeatherUtils.CacheKey;

public class WeatherCache {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Gives only the enum name plus "_time", for example "weather_now_time", without the city and
     * language parts that buildTimeKey adds.
     */
    public static String getTimeKey(CacheKey key) {
        return key.name() + "_time";
    }
    
    public static void saveCache(Context context, String city, String data, String cacheKey) {
        String key = buildCacheKey(context, city, cacheKey);
        SharedPreferences prefs = getCachePrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);
        editor.putLong(key + "_time", now());
        // commit writes synchronously and returns the result, unlike the apply calls used for the
        // other preferences.
        editor.commit();
        Logger.debug("saveDataCache is success! :" + cacheKey);
    }
    
    public static void setAlarmFlag(Context context, String city, boolean isFlag) {
        SharedPreferences prefs = getAlarmPrefs(context);
        // Keyed by city name alone; a city with no stored flag reads as false.
        prefs.edit().putBoolean(city, isFlag).apply();
    }
    
    public static boolean getAlarmFlag(Context context, String city) {
        SharedPreferences prefs = getAlarmPrefs(context);
        return prefs.getBoolean(city,false);
    }
    
    /**
     * A missing time is invalid. weather_now expires after one hour and weather_hourly after four
     * hours, and every payload, including those two within their windows, must also be from the
     * same day. Example: weather_now saved 40 minutes before a check made just after midnight
     * passes the hour rule but fails the same-day test.
     */
    public static boolean isCacheValid(Context context, String city, String cacheKey) {
        String key = buildTimeKey(context, city, cacheKey);
        long cacheTime = getStoredTime(context, key);
        long current = now();
        boolean isVaild = true;
        
        if (cacheTime == -1) {
            isVaild = false;
            Logger.debug("cacheIsInvalid false:" + cacheKey);
        } else if (cacheKey.equals(CacheKey.weather_now.name()) && (current - cacheTime) > 60 * 60 * 1000) {
            isVaild = false;
        } else if (cacheKey.equals(CacheKey.weather_hourly.name()) && (current - cacheTime) > 4 * 60 * 60 * 1000) {
            isVaild = false;
            Logger.debug("cacheIsInvalid 24 hours false:" + cacheKey);
        } else if (!DateUtils.isSameDayMillis(current, cacheTime)) {
            isVaild = false;
            Logger.debug("cacheIsInvalid one day false:" + cacheKey);
        }
        
        if(isVaild)
        	Logger.debug("cacheIsInvalid true ! :" + cacheKey);
        return isVaild;
    }

    public static long getStoredTime(Context context, String key) {
        SharedPreferences prefs = getCachePrefs(context);
        // -1 is the marker for "never saved" that isCacheValid and needsRefresh test for.
        return prefs.getLong(key, -1);
    }

    /**
     * A refresh is needed unless the data was saved at most five minutes (300000 ms) ago; at
     * 300001 ms, or with no saved time, the result is true.
     */
    public static boolean needsRefresh(Context context, String city, String cacheKey) {
        String key = buildTimeKey(context, city, cacheKey);
        long cacheTime = getStoredTime(context, key);
        long current = now();
        boolean isNeedRefresh = true;

        if (cacheTime == -1) {
            Logger.debug("cacheIsInvalid false:" + cacheKey);
        } else if ((current - cacheTime) <= 5 * 60 * 1000) {
            isNeedRefresh = false;
        }
        return isNeedRefresh;
    }
    
    public static long getCacheTime(Context context, String city, String cacheKey) {
        String key = buildTimeKey(context, city, cacheKey);
        return getStoredTime(context, key);
    }

    public static SharedPreferences getNetworkPrefs(Context context) {
        return context.getSharedPreferences("alc_weather_network", Context.MODE_PRIVATE);
    }
    
    public static String getCachedData(Context context, String city, String cacheKey) {
        return readCache(context, city, cacheKey);
    }
    
    public static SharedPreferences getCachePrefs(Context context) {
        return context.getSharedPreferences("alc_weather_cache", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAlarmPrefs(Context context) {
        return context.getSharedPreferences("alc_weather_alarm_cache", Context.MODE_PRIVATE);
    }

    public static String readCache(Context context, String city, String cacheKey) {
        String key = buildCacheKey(context, city, cacheKey);
        return getCachedString(context, key);
    }
    
    public static String getCachedString(Context context, String key) {
        SharedPreferences prefs = getCachePrefs(context);
        // Returns null when nothing is stored for the key.
        return prefs.getString(key, null);
    }

    public static String buildCacheKey(Context context, String city, String cacheKey) {
        // Example: city "Beijing", key "weather_now" and tag "zh-Hans" give
        // "Beijing_weather_now_zh-Hans", and the time key appends "_time"; switching language
        // therefore reads separate entries.
        return city + "_" + cacheKey + "_" + WeatherUtils.getLanguageTag(context);
    }

    public static String buildTimeKey(Context context, String city, String cacheKey) {
        return buildCacheKey(context, city, cacheKey) + "_time";
    }
    
}
