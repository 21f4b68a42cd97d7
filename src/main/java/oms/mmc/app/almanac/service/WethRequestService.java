/*
 * Fetches hourly weather for a city and reports the outcome as a broadcast whose action equals the
 * request's action. The static starters put an optional non-empty Bundle under ext_data and the
 * city under ext_data_1. handleCommand copies both into the reply and asks WeatherDataManager for
 * hourly data. It sets ext_tag false on an error or a missing city, and true after loaded data has
 * refreshed the sticky weather notification and the last-update time.
 */
package oms.mmc.app.almanac.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velviria.base.http.error.HttpError;

import java.util.List;

import oms.mmc.app.almanac.module.api.ApiService;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.HourlyForecast;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;

/**
 * 天气请求来更新天气
 *  
 */
public class WethRequestService extends ApiService{
	private static boolean firstRun = true;
	
	public static void startUpdate(Context context, String city, Bundle extras) {
		startWithAction(context, city, extras, "oms.mmc.almanac.ACTION_WETH_UPDATE");
	}

	public static void startWithAction(Context context, String city, Bundle extras, String action) {
		Intent request = new Intent(context, WethRequestService.class);
		request.setAction(action);
		// Empty bundles are not attached, so the reply then carries a null ext_data.
		if (extras != null && !extras.isEmpty()) {
			request.putExtra("ext_data", extras);
		}
        request.putExtra("ext_data_1", city);

		context.startService(request);
	}

	public static void startForCity(Context context, CityInfo city) {
		startForCityWithExtras(context, city, null);
	}

	public static void startForCityWithExtras(Context context, CityInfo city, Bundle extras) {
		// An invalid CityInfo starts nothing, so no reply is broadcast.
		if (city.isValid()) {
			startUpdate(context, city.city, extras);
		}
	}

	private void sendResult(Intent intent) {
        if (intent != null) {
        	//提示没成功
            intent.putExtra("ext_tag", false);
            sendBroadcast(intent);
        }
    }

    private void sendResultWithTag(Intent intent, String tag) {
        // The update time is recorded before the tag is checked. On the success path the tag is
        // the city, already known to be non-empty, so ext_tag is true.
        WeatherFormatter.setLastUpdateTime(getBaseContext(), System.currentTimeMillis());

        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("ext_tag", true);

        } else {
            intent.putExtra("ext_tag", false);
        }

        sendBroadcast(intent);
    }

    @Override
    protected void handleCommand(final int startId, Intent intent) {
        final Context context = getBaseContext();
        final String action = intent.getAction();

        // With no action there is no reply action either, so nothing is broadcast.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // ------------------ weth update ------------------- //

        Parcelable extData = intent.getParcelableExtra("ext_data");
        final Intent retIntent = new Intent(action);
        retIntent.putExtra("ext_data", extData);

        String mCity = intent.getStringExtra("ext_data_1");
        // A missing city is reported as a failure without any request being made.
        if(TextUtils.isEmpty(mCity)){
			sendResult(retIntent);
        	return;
        }

        retIntent.putExtra("ext_data_1",mCity);

       

        /**获取天气数据*/
		WeatherDataManager.getInstance(getApplicationContext())
				.getWeatherHourlyData(mCity, WeatherUtils.DisplayTitles.titleTwo, new WeatherCallbacks.HourlyCallback() {
					@Override
					public void onResult(HttpError error) {
						sendResult(retIntent);
					}

					@Override
					public void onHourlyLoaded(List<HourlyForecast> hourlyForecast) {
						AlmanacNotifier.showWeatherSticky(context,true);
						sendResultWithTag(retIntent, retIntent.getStringExtra("ext_data_1"));
					}
				});

        // ------------------ /weth update /---------------------- //

    }
}
