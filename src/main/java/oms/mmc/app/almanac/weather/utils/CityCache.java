/*
 * Keeps the user's city list as one JSON array under "city_cache_key" in the
 * "alc_weather_city_manager" preferences; each element is a JSON string from CityInfo.toJson.
 * loadCities reads that array, and when nothing has been stored yet it seeds the list from the
 * current location through addCity. addCity appends a city unless its cityId is already present,
 * saveCities replaces the whole list, and removeCity drops entries by city name. Names are stored
 * in simplified form and turned into traditional form on load when the language mode is 1, so
 * every writer simplifies first, changing the caller's CityInfo objects in place.
 */
package oms.mmc.app.almanac.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velviria.common.ChineseConverter;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 城市缓存管理
 */
public class CityCache extends WeatherCache{

    /**
     * 获取所有城市列表，第一个为默认定位城市
     */
    public static List<CityInfo> loadCities(Context context) {
        List<CityInfo> cities = new ArrayList<CityInfo>();
        // Null means nothing was ever stored; any stored string, even an empty one, takes the
        // parsing branch and never falls back to location.
        String saveKey = getCityPrefs(context).getString("city_cache_key", null);
        final int languageType = LocaleUtils.getLanguageMode(context);
        if (saveKey == null) {
            ILocation lo = LocationClientManager.getInstance(context).getLocation();
            // Without a valid location an empty list is returned and nothing is stored.
            if (lo != null && lo.isValid()) {
                CityInfo info = new CityInfo(lo);
                //判断是否是繁体
               if (languageType == 1) {
                   info.city = ChineseConverter.toTraditional(info.city);
               }
                cities.add(info);
                // Persists the located city, so the next call reads it from the stored array.
                CityCache.addCity(context, info);
            }
        } else {
            // Inflate the previously saved state.
            JSONArray arrays;
            try {
                // A parse error ends the loop and is caught, so the cities read before the bad
                // element are still returned; elements for which toBean returns null are skipped.
                arrays = new JSONArray(saveKey);
                for (int i = 0; i < arrays.length(); i++) {

                    String item = arrays.getString(i);
                    CityInfo info = new CityInfo().toBean(item);
                    if (info != null) {
                        //判断是否是繁体
                        if (languageType == 1) {
                            info.city = ChineseConverter.toTraditional(info.city);
                        }
                        Logger.debug("[city name]:" + info.city +" 语言代号:" + languageType);
                        cities.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cities;
    }
    /**
     * 保存所有城市列表，包括第一个定位城市
     */
    public static void saveCities(Context context, List<CityInfo> infos) {
        SharedPreferences settings = getCityPrefs(context);
        JSONArray array = new JSONArray();
        try {
            int languageType = LocaleUtils.getLanguageMode(context);
            // Null entries are skipped, so the stored array can be shorter than infos.
            for(int i=0;i<infos.size();i++) {
                CityInfo info = infos.get(i);
                if (info != null) {
                    //简体化
                    if (languageType == 1) {
                        // This overwrites city on the caller's object, not on a copy.
                        info.city = ChineseConverter.toSimplified(info.city);
                    }                
                    array.put(info.toJson());
                }
            }
            // The second put below overwrites this one, so only the full array remains stored.
            settings.edit().putString("city_cache_key", "").apply();
	     Logger.debug("[saveAllCitys]:" + array.toString());
   	     settings.edit().putString("city_cache_key", array.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 将城市对象缓存到SharedPreferences中
     */
    public static void addCity(Context context, CityInfo info) {
        boolean isExit = false;
        SharedPreferences settings = getCityPrefs(context);
        String saveKey = settings.getString("city_cache_key", null);
        JSONArray array;
        
        try {
            if (saveKey == null) {
                array = new JSONArray();
            } else {
                array = new JSONArray(saveKey);
            }
            int language = LocaleUtils.getLanguageMode(context);
            //简体化
            if (language == 1) {
                // As in saveCities, the caller's object is simplified in place before it is
                // compared and stored.
                info.city = ChineseConverter.toSimplified(info.city);
            }
            
            for (int i = 0; i < array.length(); i++) {
                
                String item = array.getString(i);
                CityInfo cityInfo = new CityInfo().toBean(item);
                // Cities are matched by cityId; when one is already present nothing is written.
                if (cityInfo.cityId.equals(info.cityId)) {
                    isExit = true;
                }
            }
            if (!isExit) {
                array.put(info.toJson());
                settings.edit().putString("city_cache_key", array.toString()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * 获得当前城市的缓存实例
     */
    public static SharedPreferences getCityPrefs(Context context) {
        // Every method in this class reads and writes through this one preferences file.
        return context.getSharedPreferences("alc_weather_city_manager", Context.MODE_PRIVATE);
    }

    /**
     * 从当前缓存删除城市对象
     */
    public static void removeCity(Context context, CityInfo info) {
        SharedPreferences settings = getCityPrefs(context);
        String saveKey = settings.getString("city_cache_key", null);
        JSONArray newArr;
        if (saveKey != null) {
            try {
                JSONArray oldArr = new JSONArray(saveKey);
                newArr = new JSONArray();
                // A list holding a single entry is left as it is.
                if (oldArr.length() == 1) {
                    return;
                }
                for (int i = 0; i < oldArr.length(); i++) {

                    String item = oldArr.getString(i);
                    CityInfo cityinfo = new CityInfo().toBean(item);
                    // Matching here is by city name, not by cityId as in addCity, so every entry
                    // with that name is dropped; for example, removing A from [A, B, A] leaves
                    // [B].
                    if (!cityinfo.city.equals(info.city))  {
                        newArr.put(item);
                    }
                }
            	settings.edit().putString("city_cache_key", newArr.toString()).apply();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

}
