/*
 * Configuration screen for the 4x2 weather widget, built on the base configuration activity.
 * onCreate creates the weather view binder before the base setup needs it, then registers for
 * location results and starts a location request, asking for coarse location permission when
 * needed. A valid location with a city name triggers an hourly weather fetch, and its completion
 * refreshes the preview. Save stores the transparency, pushes fresh RemoteViews and returns
 * RESULT_OK; cancel returns RESULT_CANCELED; both carry the widget id when the launching intent
 * had extras.
 */
package oms.mmc.app.almanac.widget.config;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velviria.base.http.error.HttpError;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.module.lbs.ILocationClient;
import oms.mmc.app.almanac.module.lbs.LocationCallback;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.HourlyForecast;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.app.almanac.widget.AlcWidgetWeather4x2;
import oms.mmc.app.almanac.widget.ui.view.WeatherWidgetContentView;
import oms.mmc.app.almanac.widget.ui.view.WidgetContentView;

/**
 * 天气插件的配置页面
 * 
 */
public class AlcWidgetWeatherConfig extends AlcWidgetBaseConfigActivity
		implements LocationCallback {

	private WeatherWidgetContentView weatherView;

	private LocationClientManager locationClient;
	private WeatherDataManager weatherApi;

	@Override
	public void onLocationResult(ILocation locate, ILocationClient.RESULT code) {
		// Missing or invalid locations, and ones without a city name, are ignored, so the preview
		// keeps whatever refresh showed at setup.
		if (locate != null && locate.isValid()) {
			CityInfo cityInfo = new CityInfo(locate);
			if (cityInfo == null || TextUtils.isEmpty(cityInfo.city)) {
				return;
			}
			weatherApi.getWeatherHourlyData(cityInfo.city, WeatherUtils.DisplayTitles.titleSix, new WeatherCallbacks.HourlyCallback() {
				// Errors are ignored; only a loaded forecast refreshes the preview below.
				@Override
				public void onResult(HttpError status) {
				}

				@Override
				public void onHourlyLoaded(List<HourlyForecast> data) {
					weatherView.refresh();
				}
			});
		}
	}

	@Override
	public View createContentView() {
		return getLayoutInflater().inflate(R.layout.alc_wdt_weth_4x2, null);
	}

	@Override
	public String getAlphaKey() {
		return "alpha_weather_key";
	}

	@Override
	public WidgetContentView createWidgetView() {
		// Returns the instance built in onCreate, because the base class calls this during its own
		// onCreate.
		return weatherView;
	}

	@Override
	public void saveConfig() {
		AlmanacPrefs.setIntPrefCommit(
				AlcWidgetWeatherConfig.this, getAlphaKey(), alpha);

		Bundle ext = getIntent().getExtras();
		if (ext != null) {// 更新插件
			AppWidgetManager manager = AppWidgetManager
					.getInstance(AlcWidgetWeatherConfig.this);
			AlcWidgetWeather4x2 wdt4x2 = new AlcWidgetWeather4x2();
			RemoteViews views = wdt4x2.buildRemoteViews(this);
			manager.updateAppWidget(appWidgetId, views);

			// The result id is read again from the extras with -1 as fallback, while the update
			// above uses appWidgetId from the base class.
			int mAppWidgetId = ext.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					-1);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		finish();
	}

	@Override
	public void cancelConfig() {
		Bundle ext = getIntent().getExtras();
		if (ext != null) {
			int pmAppWidgetId = ext.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					-1);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					pmAppWidgetId);
			setResult(RESULT_CANCELED, resultValue);
		}
		finish();
	}

	public void requestLocation() {
		// With a cached location the client is asked for it directly. Otherwise a fresh update is
		// requested, which on API 23 and above needs the coarse location permission granted at
		// runtime.
		if (!locationClient.hasCache()) {
			if (Build.VERSION.SDK_INT < 23) {
				locationClient.requestLocationUpdate(this.getApplicationContext());
			} else {
				int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
				if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
					locationClient.requestLocationUpdate(this.getApplicationContext());
				} else {
					//申请定位权限
					ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
				}
			}
		} else {
			locationClient.getLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 100 matches the one used in requestLocation. A denied or empty result
		// leaves the location unrequested.
		if (requestCode == 100 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			locationClient.requestLocationUpdate(this.getApplicationContext());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, which reaches createWidgetView through initViews
		// and would otherwise get null.
		this.weatherView = new WeatherWidgetContentView(this);

		super.onCreate(savedInstanceState);

		locationClient = LocationClientManager.getInstance(getApplicationContext());
		locationClient.addListener(this);
		weatherApi = WeatherDataManager.getInstance(getApplicationContext());

		requestLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			// The listener was added to an instance obtained through getInstance, so it is removed
			// here to stop callbacks to this finished activity.
			locationClient.removeListener(this);
		}
	}
}
