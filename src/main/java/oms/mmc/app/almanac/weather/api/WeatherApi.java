/*
 * Builds and sends weather-service requests, one static method per endpoint. Each method starts
 * from a fresh map from buildParams, with the API key, language tag and unit. It then adds that
 * endpoint's own parameters and passes the path to request, which prefixes the base URL and "/v3".
 * Responses go to the caller's RequestCallback, and nothing is kept between calls.
 */
package oms.mmc.app.almanac.weather.api;

import android.content.Context;

import com.velviria.base.http.HttpClient;
import com.velviria.base.http.HttpRequest;
import com.velviria.core.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.util.Logger;

/**
 * WeatherAPi
 */
public class WeatherApi {

    public static Map<String, Object> buildParams(Context context) {
        // A new map on each call, so extra parameters added by one endpoint never leak into
        // another.
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("key", AlmanacConfig.getWeatherApiKey());

        String tag = WeatherUtils.getLanguageTag(context);
        // Language tag taken from the context, so responses follow the app's language.
        paramsMap.put("language", tag);
        // Unit is fixed to "c" for every request.
        paramsMap.put("unit", "c");
        return paramsMap;
    }

    /**
     * start and days are forwarded unchanged, under those names.
     */
    public static void getDailyForecast(Context context, String location, int start, int days,
                                        RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getWeatherDaily:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        paramsMap.put("start", start);
        paramsMap.put("days", days);
        request(context, "/weather/daily.json", paramsMap, handler);
    }

    public static void getNowWeather(Context context, String location, RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getWeatherNow:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        request(context, "/weather/now.json", paramsMap, handler);
    }

    /**
     * scope is passed through exactly as the caller gives it, next to location.
     */
    public static void getAirNow(Context context, String location, String scope,
                                 RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getAirNow:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        paramsMap.put("scope", scope);
        request(context, "/air/now.json", paramsMap, handler);
    }

    public static void request(Context context, String path, Map<String, Object> paramsMap,
                               RequestCallback handler) {
        // URL is base URL + "/v3" + path; for getNowWeather that is base URL +
        // "/v3/weather/now.json".
        HttpRequest.Builder builder = new HttpRequest.Builder(AlmanacConfig.getBaseUrl() + "/v3" + path).addParams(paramsMap);
        // The built request and the caller's callback are handed to the shared HttpClient for this
        // context.
        HttpClient.getInstance(context).request(builder.build(), handler);

    }

    /**
     * Like getDailyForecast, but the count parameter is named hours rather than days.
     */
    public static void getHourlyWeather(Context context, String location, int start, int hours,
                                        RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getWeatherHours:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        paramsMap.put("start", start);
        paramsMap.put("hours", hours);
        request(context, "/weather/hourly.json", paramsMap, handler);
    }

    public static void getWeatherAlarm(Context context, String location, RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getWeatherAlarm:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        request(context, "/weather/alarm.json", paramsMap, handler);
    }

    /**
     * Takes the same start and days parameters as the daily forecast, but calls the geo endpoint
     * "/geo/sun.json".
     */
    public static void getSunriseAndSunset(Context context, String location, int start, int days,
                                           RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getSunriseAndSunset:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        paramsMap.put("start", start);
        paramsMap.put("days", days);
        request(context, "/geo/sun.json", paramsMap, handler);
    }

    /**
     * Needs only location on top of the shared parameters, as does getDrivingRestriction below.
     */
    public static void getLifeSuggestion(Context context, String location, RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getlifeSuggestion:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        request(context, "/life/suggestion.json", paramsMap, handler);
    }

    public static void getDrivingRestriction(Context context, String location,
                                             RequestCallback handler) {
        Logger.log("AlcWeatherApiManager-->", "getDriving:" + location);
        final Map<String, Object> paramsMap = buildParams(context);
        paramsMap.put("location", location);
        request(context, "/life/driving_restriction.json", paramsMap, handler);
    }

    /**
     * 查询某个特定城市
     */
    public static void searchLocation(Context context, String pointer,
                                      RequestCallback handler) {
        Logger.debug("AlcWeatherApiManager-->" + "getLocationSearch:" + pointer);
        final Map<String, Object> paramsMap = buildParams(context);
        // The search text goes in "q" instead of "location"; the key, language and unit still come
        // from buildParams.
        paramsMap.put("q", pointer);
        request(context, "/location/search.json", paramsMap, handler);
    }

}
