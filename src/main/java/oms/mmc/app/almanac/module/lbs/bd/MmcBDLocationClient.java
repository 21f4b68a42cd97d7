/*
 * Gets the device position through the com.baidu.location LocationClient, resolves it to a weather
 * City, caches it and passes it on through dispatchLocation. init creates the client and registers
 * this object as its listener, and requestLocationUpdate then starts a fix. onReceiveLocation
 * stops the client; with a fix that has a city it searches by "lat:lng", otherwise it asks
 * ApiClient for the public IP and searches by that. queryCity merges the first match into the
 * location, caches it and dispatches the result, and getLocation rebuilds the last cached location
 * from its JSON. The requesting flag together with isStarted keeps starts from overlapping.
 */
package oms.mmc.app.almanac.module.lbs.bd;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velviria.base.http.error.HttpError;
import oms.mmc.util.Logger;
import com.velviria.core.callback.RequestCallback;

import java.util.List;

import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.module.lbs.BaseLocationClient;
import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.module.lbs.ILocationClient;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.City;

import org.json.JSONException;
import org.json.JSONObject;

public class MmcBDLocationClient extends BaseLocationClient implements BDLocationListener {


    // 相关属性设置
    // 坐标类型
    private String coordType = "gcj02";

    // 是否使用gps
    private boolean openGps = true;

    // 扫描间隔时间
    private int scanSpan = 500;

    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
    private LocationClient locationClient;
    /**
     * Set when a start is issued and cleared at the end of onReceiveLocation.
     */
    private boolean requesting = false;

    @Override
    public void onReceiveLocation(final BDLocation location) {
        // Stopping first means each request yields a single callback despite the repeating scan
        // span.
        locationClient.stop();
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            MmcBDLocation mmcBDLocation = new MmcBDLocation(location);
            Logger.d("Weather.LBS BDLocation=>>" + location);
            Logger.d("Weather.LBS location=>>" + mmcBDLocation);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            mmcBDLocation.setCityId(location.getCityCode());
            // Removes every "市" character from the SDK's city name before it is stored.
            mmcBDLocation.setCity(location.getCity().replace("市", ""));
            // The country code comes from the device locale, not from the fix.
            mmcBDLocation.setCode(getContext().getResources().getConfiguration().locale.getCountry());
            mmcBDLocation.setProvince(location.getProvince());
            // The search key is latitude and longitude joined by a colon, so 30.25 and 120.17 give
            // "30.25:120.17". Passing fromIp=false means a search error still dispatches this
            // location.
            queryCity(false, latitude + ":" + longitude, mmcBDLocation);

        } else {
            Logger.d("Weather.LBSonReceiveLocation, location is null, so break.");
            // 定位失败时改用ip查询城市
            ApiClient.requestPosition(getContext(), new RequestCallback(getContext()) {
                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        dispatchLocation(MmcBDLocationClient.this.getContext(), null, ILocationClient.RESULT.FAIL);
                    } else {
                        try {
                            String ip = new JSONObject(response).optString("ip");
                            if (TextUtils.isEmpty(ip)) {
                                dispatchLocation(MmcBDLocationClient.this.getContext(), null, ILocationClient.RESULT.FAIL);
                            } else {
                                // Starts with zero coordinates and empty names; queryCity fills in
                                // the city id and name only if the search returns a match.
                                MmcBDLocation mmcBDLocation = new MmcBDLocation(0, 0, "", "", "", "", "");
                                queryCity(true, ip, mmcBDLocation);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
        // Cleared on both paths so that the next requestLocationUpdate can start the client again.
        requesting = false;
    }

    /**
     * Shared final step for both paths. The id is either "lat:lng" or an IP address, and fromIp
     * decides what a search error produces.
     */
    private void queryCity(final boolean fromIp, String id, final MmcBDLocation mmcBDLocation) {
        WeatherDataManager.getInstance(getContext().getApplicationContext()).searchCity(id, new WeatherCallbacks.CityListCallback() {

            @Override
            public void onCityList(List<City> cities) {
                // Only the first City is used. An empty list keeps the SDK's city, or the empty
                // one from the IP path, and still reports SUCCESS.
                if (!cities.isEmpty()) {
                    City city = cities.get(0);
                    mmcBDLocation.setCityId(city.cityId);
                    mmcBDLocation.setCity(city.cityName);
                }
                cacheLocation(mmcBDLocation);
                dispatchLocation(getContext(), mmcBDLocation, ILocationClient.RESULT.SUCCESS);
            }

            @Override
            public void onResult(HttpError error) {
                // An IP-based location carries no data of its own, so it is dropped. An SDK fix is
                // still cached and passed along with FAIL.
                if (fromIp) {
                    dispatchLocation(getContext(), null, ILocationClient.RESULT.FAIL);
                } else {
                    cacheLocation(mmcBDLocation);
                    dispatchLocation(getContext(), mmcBDLocation, ILocationClient.RESULT.FAIL);
                }
            }
        });
    }

    @Override
    public void init(Context context) {
        // Creates and registers the client only once. requestLocationUpdate dereferences
        // locationClient, so init must run before it.
        if (locationClient == null) {
            Logger.d("Weather.LBSbd location client initing...");
            locationClient = new LocationClient(getContext());
            locationClient.registerLocationListener(this);
        }
    }


    @Override
    public void requestLocationUpdate(Context context) {
        if (!locationClient.isStarted() && !requesting) {
            requesting = true;
            Logger.d("Weather.LBSrequestLocationUpdate");

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(locationMode);//设置定位模式
            option.setCoorType(coordType);//设置坐标类型
            option.setScanSpan(scanSpan);//设置发起定位请求的间隔时间
            option.setOpenGps(openGps);//使用gps
            // Timeout of 10 * 1000 = 10000 ms.
            option.setTimeOut(10 * 1000);//设置请求超时时间
            locationClient.setLocOption(option);
            locationClient.start();
        } else {
            Logger.d("Weather.LBSalready requesting..");
        }
    }

    @Override
    public ILocation getLocation() {
        // Reads back the JSON written by MmcBDLocation.toJson. Returns null when nothing is cached
        // or toJsonObject returns null.
        String cache = getCachedLocation();
        if (!TextUtils.isEmpty(cache)) {
            JSONObject json = toJsonObject(cache);
            if (json != null) {
                String cityId = json.optString("city_id");
                // optDouble yields NaN for a missing key.
                double latitude = json.optDouble("latitude");
                double longitude = json.optDouble("longitude");
                String province = json.optString("province");
                String city = json.optString("city");
                String street = json.optString("street");
                String country = json.optString("country_code");
                return new MmcBDLocation(latitude, longitude, province, city, street, country, cityId);
            }
        }
        return null;
    }

}
