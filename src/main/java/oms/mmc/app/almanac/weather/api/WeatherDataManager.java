/*
 * Serves weather data for a city (current conditions, air quality, alarms, daily and hourly
 * forecasts, driving restrictions, life suggestions, sunrise and sunset) through a cache-first
 * flow backed by WeatherApi requests. Each public get*Data method reads the stored JSON through a
 * private or public cache getter, hands any parsed result to the callback, then asks WeatherCache
 * whether that entry is still valid. Only when it is not, and the shared AlcNetWorkFailFilter
 * allows that CacheKey, does it call the matching private load* method. A load* request parses the
 * response, reports to the callback, saves the raw JSON under the city and key name, logs an event
 * and marks success or failure on the filter. The fetch* methods choose between a direct network
 * load and the cache-first path with a boolean flag.
 */
package oms.mmc.app.almanac.weather.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.base.http.error.HttpError;
import oms.mmc.util.Logger;
import oms.mmc.app.almanac.util.JsonUtils;
import com.velviria.core.callback.RequestCallback;

import java.util.List;

import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.AirResponse;
import oms.mmc.app.almanac.weather.model.AirResponse.AirResult;
import oms.mmc.app.almanac.weather.model.AlarmResponse;
import oms.mmc.app.almanac.weather.model.AlarmResponse.AlarmResult;
import oms.mmc.app.almanac.weather.model.CityResponse;
import oms.mmc.app.almanac.weather.model.HourlyForecast;
import oms.mmc.app.almanac.weather.model.HourlyResponse;
import oms.mmc.app.almanac.weather.model.HourlyResponse.HourlyResult;
import oms.mmc.app.almanac.weather.model.LimitResponse;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.NowResponse.NowResult;
import oms.mmc.app.almanac.weather.model.RestrictionResponse;
import oms.mmc.app.almanac.weather.model.RestrictionResponse.RestrictionResult;
import oms.mmc.app.almanac.weather.model.SuggestionResponse;
import oms.mmc.app.almanac.weather.model.SuggestionResponse.SuggestionResult;
import oms.mmc.app.almanac.weather.model.Suggestion;
import oms.mmc.app.almanac.weather.model.SunInfo;
import oms.mmc.app.almanac.weather.model.SunResponse;
import oms.mmc.app.almanac.weather.model.SunResponse.SunResult;
import oms.mmc.app.almanac.weather.model.WeatherAlarm;
import oms.mmc.app.almanac.weather.model.WeatherDaliy;
import oms.mmc.app.almanac.weather.model.WeatherDaliyData;
import oms.mmc.app.almanac.weather.model.WeatherDaliyData.WeatherDaliyResult;
import oms.mmc.app.almanac.weather.utils.WeatherCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.app.almanac.weather.utils.WeatherUtils.CacheKey;

/**
 * A callback can be invoked twice for one call: once with cached data and again when a network
 * load finishes, so receivers should tolerate repeated results.
 */
public class WeatherDataManager {

    /**
     * Lazily created process-wide instance guarded by the synchronized getInstance; the
     * constructor is also public, so other instances with their own failure filter can still be
     * built.
     */
    private static WeatherDataManager sInstance;
    /**
     * Shared per-instance record of recent request outcomes, keyed by CacheKey, that the get*Data
     * methods consult through canRequest before hitting the network and that every load* callback
     * updates with markSuccess or markFail.
     */
    private AlcNetWorkFailFilter                                             networkFailFilter;
    private Context                                                          context;

    /**
     * Builds the failure filter and calls init right away, so canRequest, markFail and markSuccess
     * are only used on an initialised filter.
     */
    public WeatherDataManager(Context context) {
        this.context = context;
        networkFailFilter = new AlcNetWorkFailFilter(context);
        networkFailFilter.init();
    }

    /**
     * Stores the application context rather than the caller's context, so the singleton does not
     * hold on to an Activity; the first caller's context decides which instance every later caller
     * receives.
     */
    public static synchronized WeatherDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherDataManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Requests current air quality for a city; on success it delivers only the first result of the
     * parsed AirResponse and stores the raw JSON under the air_now key.
     */
    private void loadAirNow(final String city, final String where, final WeatherCallbacks.AirCallback callback) {
        // For that package the callback first receives a null result; execution then carries on to
        // the network request below, since there is no else or return here.
        if (PackageUtils.isGmPackage(context)) {
            callback.onResult((AirResult) null);
        }

        // Event label: a fixed prefix joined with the caller-supplied where, so analytics can tell
        // which screen triggered the request; the same pattern is used by every load method.
        final String eventTap = "空气质量_" + where;
        // The literal "city" is passed to the API together with the city value.
        WeatherApi.getAirNow(context, city, "city", new RequestCallback(context) {
            // On a network failure the superclass handler runs first, then the callback gets
            // onError with null (not the HttpError), the failure is logged and air_now is marked
            // failed so the filter can throttle later requests.
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(null);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.air_now);
            }

            @Override
            public void onSuccess(String data) {
                // With no callback the response is dropped entirely: nothing is cached, logged or
                // marked on the filter.
                if (callback == null) {
                    return;
                }

                if (TextUtils.isEmpty(data)) {
                    callback.onError(null);
                    return;
                }
                AirResponse model = (AirResponse) JsonUtils.fromJson(data, AirResponse.class);
                if (model == null) {
                    callback.onError(null);
                    return;
                }

                List<AirResult> results = model.results;
                if (results == null || results.isEmpty()) {
                    callback.onError(null);
                    return;
                }

                // Only the first element is used; a null element counts as an error, while an
                // element whose air field is null is still delivered below.
                AirResult result = results.get(0);
                if (result == null) {
                    callback.onError(null);
                    return;
                }

                // A missing air payload is reported to the filter as a failure, followed by the
                // markSuccess call at the end of this method, so the filter receives both in this
                // order.
                if (result.air == null) {
                    networkFailFilter.markFail(WeatherUtils.CacheKey.air_now);
                }
                callback.onResult(result);
                // The raw response string, not the parsed object, is cached, so the cache getters
                // must parse it again with the same model class.
                WeatherCache.saveCache(context, city, data, CacheKey.air_now.name());
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.air_now);
            }
        });
    }

    /**
     * Requests weather alarms and passes the first result's alarm list to onAlarmsLoaded.
     */
    private void loadWeatherAlarm(final String city, final String where, final WeatherCallbacks.AlarmCallback callback) {
        final String eventTap = "天气预警_" + where;
        WeatherApi.getWeatherAlarm(context, city, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(null);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.weather_alarm);
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                // An empty body ends silently here: no callback, no cache write and no filter
                // update.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                AlarmResponse model = (AlarmResponse) JsonUtils.fromJson(data, AlarmResponse.class);
                if (model == null) {
                    callback.onError(null);
                    return;
                }

                List<AlarmResult> results = model.results;
                // A response with no results still reports onError but is cached, so a later
                // getWeatherAlarmCache for this city finds JSON with no results and returns null.
                if (results == null || results.isEmpty()) {
                    callback.onError(null);
                    WeatherCache.saveCache(context, city, data, CacheKey.weather_alarm.name());
                    return;
                }

                // results.get(0) is dereferenced without a null check, unlike the air,
                // restriction, suggestion and sun loaders.
                AlarmResult result = results.get(0);
                callback.onAlarmsLoaded(result.alarms);
                WeatherCache.saveCache(context, city, data, CacheKey.weather_alarm.name());
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.weather_alarm);
            }
        });
    }

    /**
     * Requests the daily forecast, passing 0 and 14 as the range arguments, and delivers the daily
     * list of the first result.
     */
    private void loadWeatherDaily(final String city, final String where, final WeatherCallbacks.DailyCallback callback) {
        final String eventTap = "15天_" + where;
        WeatherApi.getDailyForecast(context, city, 0, 14, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                // This loader passes the HttpError through to onError, whereas the air, alarm and
                // now loaders pass null.
                callback.onError(error);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.weather_daily);
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                if (TextUtils.isEmpty(data)) {
                    Logger.d("AlcWeatherDataManager WeatherDaliyData: get data fail! error info:" + data);
                    callback.onError(null);
                    return;
                }

                WeatherDaliyData model = (WeatherDaliyData) JsonUtils.fromJson(data, WeatherDaliyData.class);
                if (model == null) {
                    callback.onError(null);
                    Logger.d("AlcWeatherDataManager WeatherDaliyData: data conversion is null ");
                    return;
                }

                List<WeatherDaliyResult> results = model.results;
                if (results == null || results.isEmpty()) {
                    callback.onError(null);
                    Logger.d("AlcWeatherDataManager WeatherDaliyData: data results is null ");
                    return;
                }

                // A result with a null or empty daily list is treated as an error, so
                // onDailyLoaded is only ever called from here with at least one day.
                List<WeatherDaliy> daliys = results.get(0).daily;
                if (daliys == null || daliys.isEmpty()) {
                    callback.onError(null);
                    Logger.d("AlcWeatherDataManager WeatherDaliyData: data daliys is null ");
                    return;
                }

                // The callback runs before the cache write, so the receiver sees data that is not
                // yet stored.
                callback.onDailyLoaded(daliys);
                WeatherCache.saveCache(context, city, data, CacheKey.weather_daily.name());
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.weather_daily);
            }
        });
    }

    /**
     * Requests the driving restriction for a city and delivers the restriction field of the first
     * result; the city passed in here is used unchanged as the cache key.
     */
    private void loadDrivingRestriction(final String city, final String where, final WeatherCallbacks.RestrictionCallback callback) {
        final String eventTap = "机动车尾号限行_" + where;
        WeatherApi.getDrivingRestriction(context, city, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(error);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.life_driving_restriction);
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                if (TextUtils.isEmpty(data)) {
                    callback.onError(null);
                    return;
                }
                RestrictionResponse model = (RestrictionResponse) JsonUtils.fromJson(data, RestrictionResponse.class);
                if (model == null) {
                    callback.onError(null);
                    return;
                }

                List<RestrictionResult> results = model.results;
                if (results == null || results.isEmpty()) {
                    callback.onError(null);
                    return;
                }

                RestrictionResult result = results.get(0);
                if (result == null) {
                    callback.onError(null);
                    return;
                }

                // result.restriction may be null and is still delivered and cached as a success.
                callback.onRestrictionLoaded(result.restriction);
                WeatherCache.saveCache(context, city, data, CacheKey.life_driving_restriction.name());
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.life_driving_restriction);
            }
        });
    }

    /**
     * Requests the hourly forecast, passing 0 and 24 as the range arguments, and delivers the
     * hourly list of the first result.
     */
    private void loadWeatherHourly(final String city, final String where, final WeatherCallbacks.HourlyCallback callback) {
        final String eventTap = "24小时_" + where;
        WeatherApi.getHourlyWeather(context, city, 0, 24, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(error);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.weather_hourly);
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                if (TextUtils.isEmpty(data)) {
                    callback.onError(null);
                    return;
                }
                HourlyResponse model = (HourlyResponse) JsonUtils.fromJson(data, HourlyResponse.class);
                if (model == null) {
                    callback.onError(null);
                    return;
                }

                List<HourlyResult> results = model.results;
                if (results == null || results.isEmpty()) {
                    callback.onError(null);
                    return;
                }

                HourlyResult result = results.get(0);
                // Here the cache is written before the callback, the reverse of the other loaders,
                // so a receiver that reads the cache from inside onHourlyLoaded already sees the
                // new data.
                WeatherCache.saveCache(context, city, data, CacheKey.weather_hourly.name());
                callback.onHourlyLoaded(result.hourly);
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.weather_hourly);
            }
        });
    }

    /**
     * Requests current weather; unlike the other loaders, an empty body or an unparsable response
     * is reported through onResult(null) instead of onError.
     */
    private void loadWeatherNow(final String city, final String where, final WeatherCallbacks.NowCallback callback) {
        final String eventTap = "实况天气_" + where;
        WeatherApi.getNowWeather(context, city, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(null);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.weather_now);
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                if (TextUtils.isEmpty(data)) {
                    callback.onResult((NowResult) null);
                    return;
                }
                NowResponse model = (NowResponse) JsonUtils.fromJson(data, NowResponse.class);
                if (model == null) {
                    callback.onResult((NowResult) null);
                    Logger.e("WeatherNowData data is null !");
                    return;
                }

                List<NowResult> results = model.results;
                // When the parsed response has no results the callback gets nothing at all, yet
                // the request is still logged and marked as a success on the filter.
                if (results != null && results.size() > 0) {
                    WeatherCache.saveCache(context, city, data, CacheKey.weather_now.name());

                    callback.onResult(results.get(0));
                }
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.weather_now);
            }
        });
    }

    /**
     * Requests life suggestions, except for the package checked by isGmPackage, where the callback
     * receives null at once and no request is sent.
     */
    private void loadLifeSuggestion(final String city, final String where, final WeatherCallbacks.SuggestionCallback callback) {
        if (PackageUtils.isGmPackage(context)) {
            callback.onSuggestionLoaded(null);
        } else {

            final String eventTap = "生活指南_" + where;
            WeatherApi.getLifeSuggestion(context, city, new RequestCallback(context) {

                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    callback.onError(error);
                    EventLogger.logWeatherRequestFail(context, eventTap);
                    networkFailFilter.markFail(WeatherUtils.CacheKey.life_suggestion);
                }

                @Override
                public void onSuccess(String data) {
                    if (callback == null) {
                        return;
                    }

                    // An empty body returns silently, leaving the callback without any result or
                    // error.
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    SuggestionResponse model = (SuggestionResponse) JsonUtils.fromJson(data, SuggestionResponse.class);
                    if (model == null) {
                        callback.onError(null);
                        return;
                    }

                    List<SuggestionResult> results = model.results;
                    if (results == null || results.isEmpty()) {
                        callback.onError(null);
                        return;
                    }

                    SuggestionResult result = results.get(0);
                    if (result == null) {
                        callback.onError(null);
                        return;
                    }

                    callback.onSuggestionLoaded(result.suggestion);
                    WeatherCache.saveCache(context, city, data, CacheKey.life_suggestion.name());
                    EventLogger.logWeatherRequest(context, eventTap);
                    networkFailFilter.markSuccess(WeatherUtils.CacheKey.life_suggestion);
                }
            });
        }
    }

    /**
     * Requests sunrise and sunset data, passing 0 and 1 as the range arguments, and delivers the
     * sun list of the first result.
     */
    private void loadSunRise(final String city, final String where, final WeatherCallbacks.SunCallback callback) {
        final String eventTap = "日出日落_" + where;
        WeatherApi.getSunriseAndSunset(context, city, 0, 1, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(error);
                EventLogger.logWeatherRequestFail(context, eventTap);
                networkFailFilter.markFail(WeatherUtils.CacheKey.geo_sun);
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                if (TextUtils.isEmpty(data)) {
                    callback.onError(null);
                    return;
                }

                SunResponse model = (SunResponse) JsonUtils.fromJson(data, SunResponse.class);
                if (model == null) {
                    callback.onError(null);
                    return;
                }

                List<SunResult> results = model.results;
                if (results == null || results.isEmpty()) {
                    callback.onError(null);
                    return;
                }

                SunResult result = results.get(0);
                if (result == null) {
                    callback.onError(null);
                    return;
                }

                callback.onSunList(result.sun);
                WeatherCache.saveCache(context, city, data, CacheKey.geo_sun.name());
                EventLogger.logWeatherRequest(context, eventTap);
                networkFailFilter.markSuccess(WeatherUtils.CacheKey.geo_sun);
            }
        });
    }

    /**
     * CACHE GETTERS
     */

    private List<WeatherDaliy> getDailyCache(String city){
        // Parses the cached daily JSON and returns the daily list of the first result, or null
        // when nothing is cached or the results are missing or empty.
        String type = CacheKey.weather_daily.name();
        List<WeatherDaliy> dailies = null;
        String json = WeatherCache.getCachedData(context, city, type);
        if (!TextUtils.isEmpty(json)) {
            WeatherDaliyData model = (WeatherDaliyData) JsonUtils.fromJson(json, WeatherDaliyData.class);
            List<WeatherDaliyResult> results = model.results;
            if (results != null && !results.isEmpty()) {
                WeatherDaliyResult result = results.get(0);
                dailies = result == null ? null : result.daily;
            }
        }
        return dailies;
    }

    /**
     * Returns the cached sun list of the first result; null when the cache is empty, the JSON
     * cannot be parsed or there are no results.
     */
    private List<SunInfo> getSunCache(String city) {
        String type = CacheKey.geo_sun.name();
        List<SunInfo> sunInfos = null;
        String json = WeatherCache.getCachedData(context, city, type);
        if (!TextUtils.isEmpty(json)) {
            SunResponse model = (SunResponse) JsonUtils.fromJson(json, SunResponse.class);
            if (model == null) {
                return null;
            }
            List<SunResult> results = model.results;
            if (results != null && !results.isEmpty()) {
                SunResult result = results.get(0);
                sunInfos = result == null ? null : result.sun;
            }
        }
        return sunInfos;
    }

    /**
     * Parses whatever the cache returned for the restriction key without an emptiness check and
     * returns the first result's restriction, or null when no model is produced or the first
     * result is null.
     */
    private LimitResponse getDrivingRestrictionCache(String city){
        String type = CacheKey.life_driving_restriction.name();
        LimitResponse response = null;
        String json = WeatherCache.getCachedData(context, city, type);
        RestrictionResponse model = (RestrictionResponse) JsonUtils.fromJson(json, RestrictionResponse.class);
        if (model == null) {
            return null;
        }
        List<RestrictionResult> results = model.results;
        if (results != null) {
            RestrictionResult result = results.get(0);
            response = result == null ? null : result.restriction;
        }
        return response;
    }

    /**
     * Returns the cached suggestion of the first result, or null when the cache is empty, parsing
     * yields no model or the first result is null.
     */
    private Suggestion getLifeSuggestionCache(String city){
        String type = CacheKey.life_suggestion.name();
        Suggestion suggestion = null;
        String json = WeatherCache.getCachedData(context, city, type);
        if (!TextUtils.isEmpty(json)) {
            SuggestionResponse model = (SuggestionResponse) JsonUtils.fromJson(json, SuggestionResponse.class);
            if (model == null) {
                return null;
            }
            List<SuggestionResult> results = model.results;
            if (results != null) {
                SuggestionResult result = results.get(0);
                suggestion = result == null ? null : result.suggestion;
            }
        }
        return suggestion;
    }

    /**
     * Only a null string skips parsing here, while the other getters also skip an empty one; a
     * parsed model yields the hourly list of its first result.
     */
    private List<HourlyForecast> getHourlyCache(String city){
        String type = CacheKey.weather_hourly.name();
        List<HourlyForecast> hours = null;
        String json = WeatherCache.getCachedData(context, city, type);
        if (json != null) {
            HourlyResponse model = (HourlyResponse) JsonUtils.fromJson(json, HourlyResponse.class);
            if (model == null) {
                return null;
            }

            HourlyResult result = model.results.get(0);
            hours = result == null ? null : result.hourly;
        }
        return hours;
    }

    /**
     * Public so callers can read cached air quality directly; returns the first parsed AirResult
     * or null.
     */
    public AirResult getAirNowCache(String city) {
        String type = CacheKey.air_now.name();
        AirResult airResult = null;
        String json = WeatherCache.getCachedData(context, city, type);
        if (!TextUtils.isEmpty(json)){
            AirResponse model = (AirResponse) JsonUtils.fromJson(json, AirResponse.class);
            if (model == null) {
                return null;
            }
            List<AirResult> results = model.results;
            if (results != null) {
                AirResult result = results.get(0);
                airResult = result == null ? null : result;
            }
        }
        return airResult;
    }

    /**
     * Returns the alarm list of the first cached result; a cached response with an empty results
     * list, which loadWeatherAlarm does store, gives null.
     */
    public List<WeatherAlarm> getWeatherAlarmCache(String city) {
        String type = CacheKey.weather_alarm.name();
        List<WeatherAlarm> alarms = null;
        String json = WeatherCache.getCachedData(context, city, type);
        if (!TextUtils.isEmpty(json)) {
            AlarmResponse model = (AlarmResponse) JsonUtils.fromJson(json, AlarmResponse.class);
            if (model == null) {
                return null;
            }
            List<AlarmResult> results = model.results;
            if (results != null && !results.isEmpty()) {
                AlarmResult result = results.get(0);
                alarms = result == null ? null : result.alarms;
            }
        }
        return alarms;
    }

    /**
     * Returns the first cached NowResult and logs at debug level when the cached JSON cannot be
     * parsed or has no results; null in those cases and when nothing is cached.
     */
    public NowResult getWeatherNowCache(String city) {
        String type = CacheKey.weather_now.name();
        NowResult nowResult = null;
        String json = WeatherCache.getCachedData(context, city, type);

        if (!TextUtils.isEmpty(json)) {
            NowResponse model = (NowResponse) JsonUtils.fromJson(json, NowResponse.class);
            if (model == null) {
                Logger.d("AlcWeatherDataManager now data cache is null !");
                return nowResult;
            }
            List<NowResult> results = model.results;
            if (results != null && !results.isEmpty()) {
                nowResult = results.get(0);
            } else {
                Logger.d("AlcWeatherDataManager now data cache Results is broken !");
            }
        }
        return nowResult;
    }

    /**
     * DATA GETTERS
     */

    public void getAirNowData(final String city, final String where, final WeatherCallbacks.AirCallback callback) {
        // Cache-first read of air quality; for the package checked by isGmPackage the callback
        // gets a null result and neither cache nor network is touched.
        if (PackageUtils.isGmPackage(context)) {
            callback.onResult((AirResult) null);
        }else {
            // A cached result is delivered immediately, before any validity check, so the screen
            // can show stale data while a refresh runs.
            AirResult result = getAirNowCache(city);
            if (result != null && callback != null) {
                callback.onResult(result);
            }

            // Despite its name, shouldTryFetch holds whether the cache entry is still valid; true
            // means no request is made.
            boolean shouldTryFetch = isCacheValid(city, CacheKey.air_now.name());
            if (shouldTryFetch){
                Logger.log("AlcWeatherDataManager", "getWeatherNowData cache:" + where);
                return ;
            }else{
                // Debug builds also show a toast each time a network refresh is considered.
                if (Logger.DEBUG){
                    Logger.log("AlcWeatherDataManager", "getAirNowData cache ...." + where);
                    Toast.makeText(context,"getAirNowData",Toast.LENGTH_SHORT).show();
                }
                if (networkFailFilter.canRequest(CacheKey.air_now)) {
                    Logger.log("AlcWeatherDataManager", "getWeatherNowData where:" + where);
                    loadAirNow(city, where, callback);
                }else{
                    // onError is only sent when no cached result was delivered above, so a caller
                    // never gets cached data followed by an error from the same call; the callback
                    // is not null-checked on this path.
                    if (result == null){
                        callback.onError(null);
                    }
                }
            }
        }
    }

    /**
     * Same cache-first flow for alarms: deliver cached alarms, then load from the network only
     * when the cache is invalid and the filter allows weather_alarm, otherwise report an error
     * when nothing was cached.
     */
    public void getWeatherAlarmData(final String city, final String where, final WeatherCallbacks.AlarmCallback callback){
        List<WeatherAlarm> result = getWeatherAlarmCache(city);
        if (result != null && callback != null) {
            callback.onAlarmsLoaded(result);
        }

        boolean shouldTryFetch = isCacheValid(city, CacheKey.weather_alarm.name());
        if (!shouldTryFetch){
            if (networkFailFilter.canRequest(CacheKey.weather_alarm)) {
                loadWeatherAlarm(city, where, callback);
            }else{
                if (result == null){
                    callback.onError(null);
                }
            }
        }
    }

    /**
     * Cache-first daily forecast; when the cache is valid only a log line is written and no
     * network request is made.
     */
    public void getWeatherDailyData(final String city, final String where, final WeatherCallbacks.DailyCallback callback){
        List<WeatherDaliy> result = getDailyCache(city);
        if (result != null && callback != null) {
            callback.onDailyLoaded(result);
        }

        boolean shouldTryFetch = isCacheValid(city, CacheKey.weather_daily.name());
        if (shouldTryFetch){
            Logger.log("AlcWeatherDataManager", "getWeatherDaily15Data cache:" + where);
        }else if (networkFailFilter.canRequest(CacheKey.weather_daily)) {
            Logger.log("AlcWeatherDataManager", "getWeatherDaily15Data where:" + where);
            loadWeatherDaily(city, where, callback);
        }else{
            if (result == null){
                callback.onError(null);
            }
        }
    }

    /**
     * Every occurrence of the suffix character is stripped before lookup, for example "上海市"
     * becomes "上海", so cache and request use the same key whichever form the caller passed.
     */
    public void getDrivingRestrictionData(final String fuzzyCity, final String where, final WeatherCallbacks.RestrictionCallback callback){
        String city = fuzzyCity.replace("市", "");
        LimitResponse restrictionResponse = getDrivingRestrictionCache(city);

        if (restrictionResponse != null && callback != null) {
            callback.onRestrictionLoaded(restrictionResponse);
        }
        boolean shouldTryFetch = isCacheValid(city, CacheKey.life_driving_restriction.name());
        if (!shouldTryFetch) {
            if (networkFailFilter.canRequest(CacheKey.life_driving_restriction)) {
                loadDrivingRestriction(city, where, callback);
            }else{
                if (restrictionResponse == null){
                    callback.onError(null);
                }
            }
        }
    }

    /**
     * Cache-first hourly forecast; debug builds show a toast before the network load.
     */
    public void getWeatherHourlyData(final String city, final String where, final WeatherCallbacks.HourlyCallback callback) {
        List<HourlyForecast> hourlyResponse = getHourlyCache(city);
        if (hourlyResponse != null && callback != null) {
            callback.onHourlyLoaded(hourlyResponse);
        }

        boolean shouldTryFetch = isCacheValid(city, CacheKey.weather_hourly.name());
        if (shouldTryFetch){
            Logger.log("AlcWeatherDataManager", "getWeatherHoursData cache:" + where);
        }else{
            if (networkFailFilter.canRequest(CacheKey.weather_hourly)) {
                if (Logger.DEBUG){
                    Toast.makeText(context, "getWeatherHoursData", Toast.LENGTH_SHORT).show();
                }
                Logger.log("AlcWeatherDataManager", "getWeatherHoursData where:" + where);
                loadWeatherHourly(city, where, callback);
            }else{
                if (hourlyResponse == null){
                    callback.onError(null);
                }
            }
        }
    }

    /**
     * Cache-first current weather; a valid cache stops here after the cached result, if any, has
     * been delivered.
     */
    public void getWeatherNowData(final String city, final String where, final WeatherCallbacks.NowCallback callback) {
        NowResult entity = getWeatherNowCache(city);
        if (entity != null && callback != null) {
            callback.onResult(entity);
        }

        boolean shouldTryFetch = isCacheValid(city, CacheKey.weather_now.name());
        if (shouldTryFetch){
            Logger.log("AlcWeatherDataManager", "getWeatherNowData cache:" + where);
        }else{
            if (networkFailFilter.canRequest(CacheKey.weather_now)) {
                Logger.log("AlcWeatherDataManager", "getWeatherNowData where:" + where);
                loadWeatherNow(city, where, callback);
            }else{
                if (entity == null){
                    callback.onError(null);
                }
            }
        }
    }

    /**
     * Cache-first life suggestions; for the package checked by isGmPackage the callback gets null
     * and nothing else happens.
     */
    public void getLifeSuggestionData(final String city, final String where, final WeatherCallbacks.SuggestionCallback callback) {
        if (PackageUtils.isGmPackage(context)) {
            callback.onSuggestionLoaded(null);
        }else {
            Suggestion suggestion = getLifeSuggestionCache(city);
            if (suggestion != null && callback != null) {
                callback.onSuggestionLoaded(suggestion);
            }

            boolean shouldTryFetch = isCacheValid(city, CacheKey.life_suggestion.name());
            if (!shouldTryFetch) {
                if (networkFailFilter.canRequest(CacheKey.life_suggestion)) {
                    loadLifeSuggestion(city, where, callback);
                }else{
                    if (suggestion == null){
                        callback.onError(null);
                    }
                }
            }
        }
    }

    /**
     * Cache-first sunrise and sunset; the error path is used only when the cache is invalid, the
     * filter refuses geo_sun and no cached list was delivered.
     */
    public void getSunRiseData(final String city, final String where, final WeatherCallbacks.SunCallback callback) {
        List<SunInfo> data = getSunCache(city);
        if (data != null && callback != null) {
            callback.onSunList(data);
        }

        boolean shouldTryFetch = isCacheValid(city, CacheKey.geo_sun.name());
        if (!shouldTryFetch) {
            if (networkFailFilter.canRequest(CacheKey.geo_sun)) {
                loadSunRise(city, where, callback);
            } else {
                if (data == null) {
                    callback.onError(null);
                }
            }
        }
    }

    /**
     * Searches locations straight from the network with no cache and no failure filter; the
     * failure handler passes the HttpError through and logs a fixed event label.
     */
    public void searchCity(String query, final WeatherCallbacks.CityListCallback callback) {
        WeatherApi.searchLocation(context, query, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                callback.onError(error);
                EventLogger.logWeatherRequestFail(context, "搜索城市");
            }

            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }

                // An empty body returns without calling the callback.
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                CityResponse model = (CityResponse) JsonUtils.fromJson(data, CityResponse.class);
                if (model == null) {
                    callback.onError(null);
                } else {
                    // The parsed results list is passed on as it is, so it may be null or empty.
                    callback.onCityList(model.results);
                    EventLogger.logWeatherRequest(context, "搜索城市");
                }
            }
        });
    }

    /**
     * higher-level methods
     */
    
    public void fetchWeatherDaily(boolean fromNetwork, String city, String cachePrefix, final WeatherCallbacks.DailyCallback callback) {
        // The caller's cachePrefix is used only as the where label for event logging, not as part
        // of any cache key.
        if (fromNetwork) {
            loadWeatherDaily(city, cachePrefix, callback);
        } else {
            getWeatherDailyData(city, cachePrefix, callback);
        }
    }

    /**
     * A true flag skips both the cache and the failure filter and always sends a request; false
     * takes the cache-first path, which may make no request at all.
     */
    public void fetchAirNow(boolean fromNetwork, String city, final WeatherCallbacks.AirCallback callback) {
        if (fromNetwork) {
            loadAirNow(city, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getAirNowData(city, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    public void fetchWeatherAlarm(boolean fromNetwork, String city, final WeatherCallbacks.AlarmCallback callback) {
        if (fromNetwork) {
            loadWeatherAlarm(city, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getWeatherAlarmData(city, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    /**
     * The suffix is stripped here and again inside getDrivingRestrictionData, where the second
     * pass finds nothing left to remove; the network path needs this first strip because
     * loadDrivingRestriction uses the city as given.
     */
    public void fetchDrivingRestriction(boolean fromNetwork, String city, final WeatherCallbacks.RestrictionCallback callback) {
        String fuzzyCity = city.replace("市", "");
        if (fromNetwork) {
            loadDrivingRestriction(fuzzyCity, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getDrivingRestrictionData(fuzzyCity, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    public void fetchWeatherHourly(boolean fromNetwork, String city, final WeatherCallbacks.HourlyCallback callback) {
        if (fromNetwork) {
            loadWeatherHourly(city, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getWeatherHourlyData(city, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    public void fetchWeatherNow(boolean fromNetwork, String city, final WeatherCallbacks.NowCallback callback) {
        if (fromNetwork) {
            loadWeatherNow(city, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getWeatherNowData(city, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    public void fetchLifeSuggestion(boolean fromNetwork, String city, final WeatherCallbacks.SuggestionCallback callback) {
        if (fromNetwork) {
            loadLifeSuggestion(city, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getLifeSuggestionData(city, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    public void fetchSunRise(boolean fromNetwork, String city, final WeatherCallbacks.SunCallback callback) {
        if (fromNetwork) {
            loadSunRise(city, WeatherUtils.DisplayTitles.titleOne, callback);
        } else {
            getSunRiseData(city, WeatherUtils.DisplayTitles.titleOne, callback);
        }
    }

    /**
     * low-level methods
     */
    
    public boolean isCacheValid(String city, String type) {
        // Delegates to WeatherCache for the given city and key name; the get*Data methods read a
        // true result as "serve from cache only".
        return WeatherCache.isCacheValid(context, city, type);
    }
}
