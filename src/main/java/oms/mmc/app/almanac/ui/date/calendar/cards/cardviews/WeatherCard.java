/*
 * Shows the weather for the first saved city: current conditions, temperature range and air
 * quality, plus a two-day forecast. When no usable city is saved, it shows an add-city prompt
 * instead. loadWeather picks the city and starts three independent requests (air, daily forecast,
 * current conditions). Each callback fills its own part of the view, so the responses can arrive
 * in any order. createView inflates the layout once, but on every call it registers a receiver for
 * the alc_city_sort broadcast, sets the click handler and reloads; onDestroy unregisters the
 * receiver. bindView is empty, so the content does not follow the selected date.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.AirResponse;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.WeatherDaliy;
import oms.mmc.app.almanac.weather.model.WeatherNow;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.util.Logger;

public class WeatherCard extends BaseCard {
	private ImageView iconImage;
	private TextView cityNameText;
	private TextView summaryText;
	private TextView currentTempText;
	private TextView airQualityText;
	private TextView tempText;
	private View verticalLine;

	private WeatherDataManager weatherApi;
	/**
	 * Name of the city being shown. loadWeather sets it, and bindCurrent reads it when the daily
	 * data arrives.
	 */
	private String cityName;
	private View rootView;
	private LinearLayout currentLayout = null;
	private LinearLayout addCityLayout = null;
	private LinearLayout nextLayout = null;

	/**
	 * Reloads the weather when the city list changes, but only once the views exist.
	 */
	private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (rootView != null) {
				loadWeather();
			}
		}
	};

	public WeatherCard(Context context) {
		super(context);
	}

	/**
	 * Uses entries 1 and 2 (tomorrow and the day after) in item views alc_card_weth_item_0 and _1.
	 * Entries missing from a shorter list are skipped.
	 */
	private void fillForecast(List<WeatherDaliy> dailyList) {
		String packageName = getContext().getPackageName();
		WeatherDaliy daily;

		for (int i = 1; i < 3 && i < dailyList.size(); i++) {
			daily = dailyList.get(i);

			// The label defaults to the day-after text and is replaced by the tomorrow text for
			// entry 1.
			String strFtd = StringResources.getString(R.string.alc_weth_detail_houtian);
			if (i == 1) {
				strFtd = StringResources.getString(R.string.alc_weth_detail_tomorrow);
			}
			int id = StringResources.getIdentifier("alc_card_weth_item_" + (i - 1), "id", packageName);
			View itemLayout = nextLayout.findViewById(id);

			TextView dayText = (TextView) itemLayout.findViewById(R.id.alc_card_weth_columns_text_day);
			ImageView iconImage = (ImageView) itemLayout.findViewById(R.id.alc_card_weth_columns_image_icon);
			TextView tempText = (TextView) itemLayout.findViewById(R.id.alc_card_weth_columns_text_temp);

			dayText.setText(strFtd);
			// The current day or night state chooses night or day codes for the forecast entries
			// as well.
			boolean isNight = WeatherFormatter.isNight(getContext());
			iconImage.setImageResource(isNight ? WeatherFormatter.weatherIcon(getContext(), daily.code_night) : WeatherFormatter.weatherIcon(getContext(),
					daily.code_day));
			// For example, low 12 and high 20 show as 12°/20°.
			tempText.setText(daily.low + "°/" + daily.high + "°");
		}
	}

	private void bindCurrent(WeatherDaliy apiDaily) {
		logStep("setupCurrent");
		// Looked up again here instead of read from the field. Null data hides the current block
		// and stops.
		LinearLayout currentLayout = (LinearLayout) rootView.findViewById(R.id.alc_weth_layout_current);
		if (apiDaily == null) {
			currentLayout.setVisibility(View.GONE);
			return;
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}

		int iconres = 0;
		if (WeatherFormatter.isNight(getContext())) {
			iconres = WeatherFormatter.weatherIcon(getContext(), apiDaily.code_night);
		} else {
			iconres = WeatherFormatter.weatherIcon(getContext(), apiDaily.code_day);
		}
		// An icon lookup that returns 0 falls back to the alc_weather_code_99 drawable.
		if (iconres != 0) {
			iconImage.setImageResource(iconres);
		} else {
			iconImage.setImageResource(R.drawable.alc_weather_code_99);
		}

		// An empty city name keeps whatever text the view already holds.
		if (!TextUtils.isEmpty(cityName)) {
			cityNameText.setText(cityName);
		}

		tempText.setText(WeatherFormatter.formatRange(apiDaily.low, apiDaily.high));
	}

	private void bindAir(AirResponse.AirResult result) {
		logStep("setupAir");

		if (result != null) {// 获取当前城市的空气污染情况
			try {
				AirResponse.AirResult.AirInfo city = result.air;
				if (city != null) {
					// The AQI arrives as a string. A parse failure, or any other exception in this
					// block, hides the label.
					int aqi = Integer.valueOf(city.city.aqi);
					int level = WeatherFormatter.airLevelIndex(aqi);
					// A non-positive AQI hides the label but keeps its space (INVISIBLE rather
					// than GONE).
					if (aqi <= 0) {
						airQualityText.setVisibility(View.INVISIBLE);
					} else {
						// The level index selects both the label from alc_air_level and a
						// background with the same number, e.g. level 2 uses
						// alc_shape_weth_air_corner_tv_bg_2.
						String[] stringArray = getContext().getResources().getStringArray(R.array.alc_air_level);
						String airLevelRes = "alc_shape_weth_air_corner_tv_bg_" + level;
						int airLevelId = StringResources.getIdentifier(airLevelRes, "drawable", getContext().getPackageName());

						airQualityText.setText(stringArray[level] + "  " + aqi);
						airQualityText.setBackgroundResource(airLevelId);
						airQualityText.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				airQualityText.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void bindSummary(WeatherNow apiNow) {
		currentTempText.setText(WeatherFormatter.formatTemperature(apiNow.temperature));
		summaryText.setText(apiNow.text);
	}

	private void logStep(String step) {
		// Step traces are logged at error level under a [WethCard] prefix.
		Logger.error("[WethCard] " + step);
	}

	/**
	 * The weather layout and the add-city prompt are mutually exclusive; this method and
	 * showAddCity switch all four views together.
	 */
	private void showWeatherLayout() {
		addCityLayout.setVisibility(View.GONE);
		verticalLine.setVisibility(View.VISIBLE);
		currentLayout.setVisibility(View.VISIBLE);
		nextLayout.setVisibility(View.VISIBLE);
	}

	private void showAddCity() {
		currentLayout.setVisibility(View.GONE);
		nextLayout.setVisibility(View.GONE);
		verticalLine.setVisibility(View.GONE);
		addCityLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public View createView(LayoutInflater inflater, Bundle savedInstanceState, int flags, AlmanacData data) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.alc_card_weth, null);

			currentLayout = (LinearLayout) rootView.findViewById(R.id.alc_weth_layout_current);
			addCityLayout = (LinearLayout) rootView.findViewById(R.id.alc_weth_add_city_layout);
			nextLayout = (LinearLayout) rootView.findViewById(R.id.alc_card_weth_next_ll);
			verticalLine = rootView.findViewById(R.id.alc_card_vertical_line);
			iconImage = (ImageView) rootView.findViewById(R.id.alc_card_weth_image_icon);
			cityNameText = (TextView) rootView.findViewById(R.id.alc_card_weth_city_name);
			summaryText = (TextView) rootView.findViewById(R.id.alc_card_weth_text_name);
			currentTempText = (TextView) rootView.findViewById(R.id.alc_card_weth_text_current_temp);
			tempText = (TextView) rootView.findViewById(R.id.alc_card_weth_text_temp);
			airQualityText = (TextView) rootView.findViewById(R.id.alc_card_weth_air_quality_text);
		}

		// 当城市添加时，刷新接口
		IntentFilter filter = new IntentFilter("alc_city_sort");
		// onDestroy unregisters this receiver.
		getContext().registerReceiver(cityChangeReceiver, filter);

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current block is hidden in the add-city state, so a click then opens city
				// choice. Otherwise the click opens the weather screen, tagged with this card as
				// the source.
				if (View.GONE == currentLayout.getVisibility()) {
					ActivityLauncher.openCityChoice(getContext());
				} else {
					ActivityLauncher.openWeather(getContext(), WeatherUtils.WeatherSource.万年历卡片.name());
				}
				onCardClick();
			}
		});

		if (weatherApi == null) {
			// Created once from the application context and kept for later loads.
			weatherApi = WeatherDataManager.getInstance(getContext().getApplicationContext());
		}

		loadWeather();
		return rootView;
	}

	@Override
	public void bindView(View view, Bundle dataBundle, int flags, AlmanacData data) {

	}

	@Override
	public void bindViewWithFlag(View view, Bundle data, int type, AlmanacData newData, boolean hasFlag) {
		super.bindViewWithFlag(view, data, type, newData, hasFlag);
	}

	@Override
	protected String getEventName() {
		return "天气预报";
	}

	public void loadWeather() {
		List<CityInfo> nowcity = CityCache.loadCities(getContext());
		// No saved city, or a first city that fails isValid, shows the add-city prompt and sends
		// no request. Only the first city is ever used.
		if (nowcity.isEmpty() || nowcity.size() == 0) {
			showAddCity();
			return;
		}
		CityInfo cityInfo = nowcity.get(0);
		if (!cityInfo.isValid()) {
			showAddCity();
			return;
		} else {
			showWeatherLayout();
		}

		cityName = cityInfo.city;

		weatherApi.getAirNowData(cityName, WeatherUtils.DisplayTitles.titleThree, new WeatherCallbacks.AirCallback() {
			@Override
			public void onError(HttpError e) {
				// If the weather layout is already showing (add-city hidden), an error leaves it
				// as it is; otherwise the add-city prompt is shown.
				if (addCityLayout != null && addCityLayout.getVisibility() == View.GONE) {
					return;
				}
				showAddCity();
			}

			@Override
			public void onResult(AirResponse.AirResult result) {
				if (result != null) {
					bindAir(result);
				} else {
					airQualityText.setVisibility(View.INVISIBLE);
				}
			}
		});

		weatherApi.getWeatherDailyData(cityName, WeatherUtils.DisplayTitles.titleThree, new WeatherCallbacks.DailyCallback() {
			@Override
			public void onError(HttpError e) {
				// Same rule as the air request's error handler.
				if (addCityLayout != null && addCityLayout.getVisibility() == View.GONE) {
					return;
				}
				showAddCity();
			}

			@Override
			public void onDailyLoaded(List<WeatherDaliy> now) {
				// Entry 0 is today and fills the current block; entries 1 and 2 fill the forecast.
				if (now != null && !now.isEmpty()) {
					WeatherDaliy mTodayWeather = now.get(0);
					bindCurrent(mTodayWeather);
					fillForecast(now);
				}
			}
		});

		weatherApi.getWeatherNowData(cityName, WeatherUtils.DisplayTitles.titleThree, new WeatherCallbacks.NowCallback() {
			// Errors from the current-conditions request are ignored, and the summary keeps its
			// previous text.
			@Override
			public void onError(HttpError e) {
			}

			@Override
			public void onResult(NowResponse.NowResult now) {
				if (now != null && now.now != null) {
					bindSummary(now.now);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in createView.
		getContext().unregisterReceiver(cityChangeReceiver);
	}
}
