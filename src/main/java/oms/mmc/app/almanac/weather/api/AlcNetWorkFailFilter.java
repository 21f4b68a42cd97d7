/*
 * Throttles weather network requests for each cache key using stepped backoff kept in
 * SharedPreferences. Each key stores three values: its failure level as an IntervalTime ordinal
 * under the key name, a timestamp under the key's time key, and a flag under name + "_last_state".
 * Callers ask canRequest before a request, then report the outcome with markFail or markSuccess.
 * init clears levels whose timestamp falls on an earlier day.
 */
package oms.mmc.app.almanac.weather.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.weather.utils.WeatherCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.util.Logger;

/**
 * 天气网络访问失败控制
 * 
 */
public class AlcNetWorkFailFilter {

    private final static String TAG = "AlcNetWorkFailFilter";
    private Context context;
    private SharedPreferences prefs;
    /**
     * Wait in milliseconds for each IntervalTime ordinal: 0, 120000, 300000, 600000 and 7200000
     * (two hours); it must stay as long as the enum.
     */
    public final static long[] INTERVAL_MILLIS = {0, 1000 * 60 * 2, 1000 * 60 * 5, 1000 * 60 * 10,
                                                  1000 * 60 * 60 * 2};

    /**
     * Order matters: ordinals are stored and used as indexes into INTERVAL_MILLIS.
     */
    public enum IntervalTime {
        min_OK, min_two, min_five, min_ten, min_sixty;
    }

    public AlcNetWorkFailFilter(Context context) {
        this.context = context.getApplicationContext();
        prefs = WeatherCache.getNetworkPrefs(this.context);
    }

    public long getLastTime(String key) {
        // A key with no stored timestamp reads as now, so the elapsed time works out to zero.
        return prefs.getLong(key, System.currentTimeMillis());
    }

    /**
     * 重置所有
     */
    public void init() {
        Logger.log(TAG, "resetAll--> all");
        SharedPreferences.Editor editor = prefs.edit();

        for (WeatherUtils.CacheKey cacheKey : WeatherUtils.CacheKey.values()) {
            String timeKey = WeatherCache.getTimeKey(cacheKey);
            // Keys with no stored timestamp default to now, count as the same day and are skipped.
            long lastTime = prefs.getLong(timeKey, System.currentTimeMillis());
            if (!DateUtils.isSameDayMillis(System.currentTimeMillis(), lastTime)) {
                Logger.log(TAG, "resetAll: true-->" + cacheKey.name());
                editor.putInt(cacheKey.name(), IntervalTime.min_OK.ordinal());
                editor.putLong(timeKey, System.currentTimeMillis());
                putLastState(editor, cacheKey, false);
            }
        }
        // A single apply writes the resets for every key at once.
        editor.apply();
    }

    public void putLastState(SharedPreferences.Editor editor, WeatherUtils.CacheKey cacheKey, boolean state) {
        editor.putBoolean(cacheKey.name() + "_last_state", state);
    }

    public void putLastState(WeatherUtils.CacheKey cacheKey, boolean state) {
        prefs.edit().putBoolean(cacheKey.name() + "_last_state", state).apply();
    }

    /**
     * 是否允许访问网络
     * @return true：允许，网络正常
     */
    public boolean canRequest(WeatherUtils.CacheKey cacheKey) {
        // ==没有失败记录|友盟在线参数[不延迟，网络请求正常]
        IntervalTime intervalTime = getIntervalTime(cacheKey);
        String configParams = MobclickAgent.getConfigParams(context, "networkFilter");
        // Level zero, or the remote parameter "networkFilter" set to "true", allows the request
        // without checking time.
        boolean isAccess = intervalTime.ordinal() == 0
                || TextUtils.equals("true", configParams);
        if (isAccess) {
            Logger.log(TAG, "isAccessNetWork ok-->" + cacheKey.name() + "---->" + intervalTime.name());
            return true;
        }
        long curTime = System.currentTimeMillis();

        long lastTime = getLastTime(WeatherCache.getTimeKey(cacheKey));
        // 每天初始化一次
        if (IntervalTime.min_sixty.equals(intervalTime)) {
            boolean isSameDay = DateUtils.isSameDayMillis(curTime, lastTime);
            boolean lastState = getLastState(cacheKey);
            // At the top level, one request per day passes; after it the flag stays true and later
            // same-day calls are refused until markSuccess or a new day clears it.
            if (isSameDay && lastState) {
                return false;
            } else {
                Logger.log(TAG, "isAccessNetWork last state:-->" + cacheKey.name() + "_" + intervalTime.name());
            }
        }
        // Strictly greater: at min_five, with the last failure four minutes ago, 240000 is not
        // over 300000, so the call is refused; at six minutes it is allowed.
        if (curTime - lastTime > AlcNetWorkFailFilter.INTERVAL_MILLIS[intervalTime.ordinal()]) {
            if (IntervalTime.min_sixty.equals(intervalTime)) {
                // 上次访问，是否成功
                putLastState(cacheKey, true);
            }
            Logger.log(TAG, "isAccessNetWork--true->" + cacheKey.name() + "_" + intervalTime.name());
            return true;
        }
        Logger.log(TAG, "isAccessNetWork--false->" + cacheKey.name() + "_" + intervalTime.name());
        return false;
    }

    /**
     * Each failure moves up one level and restamps the time; at min_sixty nothing changes, so the
     * stored ordinal never goes past 4.
     */
    public void markFail(WeatherUtils.CacheKey cacheKey) {
        SharedPreferences.Editor editor = prefs.edit();
        IntervalTime intervalTime = getIntervalTime(cacheKey);
        if (!intervalTime.equals(IntervalTime.min_sixty)) {
            editor.putInt(cacheKey.name(), intervalTime.ordinal() + 1);
            editor.putLong(WeatherCache.getTimeKey(cacheKey), System.currentTimeMillis());
            editor.apply();
        }
    }

    public IntervalTime getIntervalTime(WeatherUtils.CacheKey cacheKey) {
        String key = cacheKey.name();
        int timeOrdinal = prefs.getInt(key, IntervalTime.min_OK.ordinal());
        // The stored int is used directly as an index; the writes in this class only store values
        // 0 through 4.
        return IntervalTime.values()[timeOrdinal];
    }

    /** 重置 */
    public void markSuccess(WeatherUtils.CacheKey cacheKey) {
        // Resets the level and the daily flag but keeps the timestamp, which init still compares
        // by day.
        Logger.log(TAG, "resetSomeOne--> " + cacheKey.name());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(cacheKey.name(), IntervalTime.min_OK.ordinal());
        putLastState(editor, cacheKey, false);
        editor.apply();
    }

    public boolean getLastState(WeatherUtils.CacheKey cacheKey) {
        return prefs.getBoolean(cacheKey.name() + "_last_state", false);
    }
}
