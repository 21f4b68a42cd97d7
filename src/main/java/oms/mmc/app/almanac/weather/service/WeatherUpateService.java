/*
 * Refreshes the sticky weather notification with either current weather or current air data for
 * the first saved city. The kind to refresh is chosen by the "ext_data" string extra, which must
 * equal a CacheKey name. The request goes through the WeatherDataManager singleton, and its
 * callback checks that fresh data was cached before it refreshes the notification and stops the
 * service. Two static flags mark a request in flight, so a repeated start for the same kind is
 * skipped until a callback clears its flag.
 */
package oms.mmc.app.almanac.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.velviria.base.http.error.HttpError;

import java.util.List;

import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.AirResponse;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class WeatherUpateService extends IntentService {

    /**
     * Static, so it is shared by every instance in the process; set before the request and cleared
     * in the callbacks, it makes a second weather_now start do nothing while one request is
     * pending.
     */
    private static boolean weatherUpdating;
    /**
     * Same role as weatherUpdating but for air_now; the flags are independent, so a weather
     * request and an air request can be pending together.
     */
    private static boolean airUpdating;
    
    public WeatherUpateService() {
        // IntentService uses this name for its worker thread.
        super(WeatherUpateService.class.getSimpleName());
    }

	@Override
	protected void onHandleIntent(Intent intent) {
	    
		// A null intent is treated like one with no extra.
		final String updateFlag;
		if (intent != null) {
			updateFlag = intent.getStringExtra("ext_data");
		} else {
			updateFlag = null;
		}
	
		// A non-empty flag that matches neither weather_now nor air_now passes this check but
		// falls through both branches below and does nothing.
		if (TextUtils.isEmpty(updateFlag)) 
		{
			return;
		}
	
		List<CityInfo> mCityInfos = CityCache.loadCities(getBaseContext());
		
		// With no saved city or no network nothing is fetched, and neither flag is touched.
		if (mCityInfos.isEmpty() || !AppUtil.isNetworkAvailable(this)) 
		{
			return;
		}
	
		// When the list was built from location, loadCities puts the located city first, so that
		// is the one refreshed.
		final CityInfo mCityInfo = mCityInfos.get(0);
	
		final WeatherDataManager manager = WeatherDataManager.getInstance(getApplicationContext());
	    
		// The extra is compared with the enum constant's name, so senders must pass exactly
		// "weather_now" or "air_now".
		if (WeatherUtils.CacheKey.weather_now.name().equals(updateFlag) && !weatherUpdating) {
			Logger.debug("WeatherUpateService-->>onHandleIntent : update weahter ==>" + updateFlag);
			weatherUpdating = true;
			manager.getWeatherNowData(mCityInfo.city, WeatherUtils.DisplayTitles.titleTwo,
					new WeatherCallbacks.NowCallback() {

						@Override
						public void onResult(NowResponse.NowResult res) {
							// only finish once fresh data has been cached
							if (manager.isCacheValid(mCityInfo.city,
									WeatherUtils.CacheKey.weather_now.name())) {
								AlmanacNotifier.refreshWeatherSticky(getBaseContext());
								weatherUpdating = false;
								stopSelf();
							}
						}
                        @Override
                        public void onResult(HttpError e) {
                            // Errors clear the flag without any cache check, so a later start can
                            // retry.
                            weatherUpdating = false;
                            stopSelf();
                        }

					});
		} else if (WeatherUtils.CacheKey.air_now.name().equals(updateFlag) && !airUpdating){
			airUpdating = true;
			Logger.debug("WeatherUpateService-->>onHandleIntent : update weahter ==>" + updateFlag);
			manager.getAirNowData(mCityInfo.city,
					WeatherUtils.DisplayTitles.titleTwo, new WeatherCallbacks.AirCallback() {
						@Override
						public void onResult(AirResponse.AirResult res) {
							// only finish once fresh data has been cached
							if (manager.isCacheValid(mCityInfo.city,
									WeatherUtils.CacheKey.air_now.name())) {
								AlmanacNotifier.refreshWeatherSticky(getBaseContext());
								airUpdating = false;
								stopSelf();
							}
						}
                        @Override
                        public void onResult(HttpError e) {
                            airUpdating = false;
                            stopSelf();
                        }
					});
		}
	}
}
