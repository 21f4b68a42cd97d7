/*
 * Fills the weather widget preview. bindViews looks up the views in the inflated layout. refresh
 * writes the current time, a three-line date, the lunar date and the yi and ji lists at once, then
 * asks WeatherDataManager for the current weather in the first cached city and fills the city,
 * condition, temperature and icon when the callback arrives. setAlpha applies the slider's
 * transparency only to the date background and the centre line. bindViews must run before the
 * other two methods.
 */
package oms.mmc.app.almanac.widget.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.util.StringResources;
import com.velviria.alg.lunar.Lunar;
import com.velviria.base.http.error.HttpError;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;

/**
 * 天气的插件视图
 * 
 */
public class WeatherWidgetContentView implements WidgetContentView {

	private ImageView weatherDateBg, centerLine, refreshImage, iconImage;

	private TextView timeText, cityText, dateText, weatherNameText, tempText,
			lunarText, yiText, jiText;

	private Context context;

	public WeatherWidgetContentView(Context context) {
		this.context = context;
	}

	/**
	 * Pads single digits for the clock, so 7 becomes "07" while 12 stays "12".
	 */
	private String twoDigits(int i) {
		if (i <= 9) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}

	@Override
	public void refresh() {
		Calendar calendar = Calendar.getInstance();
		AlmanacData data = AlmanacDataLoader
				.load(context,
						calendar);

		// The hour comes from the 24-hour field, so 3 pm shows as 15.
		timeText.setText(StringResources.getString(R.string.alc_widget_weth_time,
				twoDigits(calendar.get(Calendar.HOUR_OF_DAY)),
				twoDigits(calendar.get(Calendar.MINUTE))));

		SpannableStringBuilder datesb = new SpannableStringBuilder();
		String date = StringResources.getString(R.string.alc_widget_weth_date,
				calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		SpannableString dayss = new SpannableString(day);
		// Only the day number is doubled in size and bolded; it sits between the year-month line
		// and the weekday line.
		dayss.setSpan(new RelativeSizeSpan(2.0f), 0, day.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dayss.setSpan(new StyleSpan(Typeface.BOLD), 0, day.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives indices 0 to 6 into the
		// weekday array.
		String week = StringResources.getStringArray(R.array.almanac_week_cn)[calendar
				.get(Calendar.DAY_OF_WEEK) - 1];

		datesb.append(date).append("\n");
		datesb.append(dayss).append("\n");
		datesb.append(week);
		dateText.setText(datesb);

		// The lunar month fills the string resource, and the day string is appended after
		// formatting.
		lunarText.setText(StringResources.getString(R.string.alc_widget_weth_lunar,
				Lunar.getLunarMonthString(data.lunarMonth)) + data.lunarDayStr);

		yiText.setText(AlmanacTextFormatter.format(data.yidata.toString()));
		jiText.setText(AlmanacTextFormatter.format(data.jidata.toString()));

		List<CityInfo> citys = CityCache.loadCities(context);
		// With no cached city no request is made, and the city, temperature and icon views keep
		// their previous content.
		if (!citys.isEmpty()) {
			CityInfo info = citys.get(0);
			// Declared final so the callback can extend it; the city name and a newline are
			// already in it when the request starts.
			final SpannableStringBuilder cityInfoSb = new SpannableStringBuilder();
			cityInfoSb.append(info.city).append("\n");
			WeatherDataManager.getInstance(context.getApplicationContext()).getWeatherNowData(info.city, WeatherUtils.DisplayTitles.titleSix, new WeatherCallbacks.NowCallback() {
				@Override
				public void onResult(HttpError status) {

				}

				@Override
				public void onResult(NowResponse.NowResult data) {
					// With a result but no current data, only the city name is shown. The
					// condition text is enlarged to 1.2 times before it is appended.
					if (data != null) {
						if (data.now != null) {
							String dataName = data.now.text;
							SpannableString weatherInfoss = new SpannableString(
									dataName);
							weatherInfoss.setSpan(new RelativeSizeSpan(1.2f),
									0, dataName.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							cityInfoSb.append(weatherInfoss);

							tempText.setText(WeatherFormatter.formatTemperature(data.now.temperature));
							iconImage.setImageResource(WeatherFormatter
									.getWeatherIcon(context, data.now.code));
						}
						cityText.setText(cityInfoSb);
					}
				}
			});
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Uses the same inverted mapping as the lunar view: slider 0 gives opacity 255, 50 gives
		// 127 (12750 / 100, truncated), and 100 gives 0.
		int result = Math.abs(100 - alpha) * 255 / 100;
		weatherDateBg.setColorFilter(Color.WHITE);
		weatherDateBg.setImageResource(R.drawable.alc_wdt_weth_date_bg_holder);
		weatherDateBg.setAlpha(result);

		centerLine.setColorFilter(Color.WHITE);
		centerLine.setImageResource(R.drawable.alc_weth_line_white);
		centerLine.setAlpha(result);
	}

	@Override
	public void bindViews(View baseView) {
		weatherDateBg = (ImageView) baseView
				.findViewById(R.id.alc_wdt_weth_date_bg);
		centerLine = (ImageView) baseView
				.findViewById(R.id.alc_wdt_weth_center_line);
		refreshImage = (ImageView) baseView
				.findViewById(R.id.alc_widget_weth_refresh_image);
		iconImage = (ImageView) baseView
				.findViewById(R.id.alc_widget_weth_icon_image);

		timeText = (TextView) baseView
				.findViewById(R.id.alc_widget_weth_time_text);
		cityText = (TextView) baseView
				.findViewById(R.id.alc_widget_weth_city_text);
		dateText = (TextView) baseView
				.findViewById(R.id.alc_widget_weth_date_text);
		jiText = (TextView) baseView.findViewById(R.id.alc_widget_weth_ji_text);
		yiText = (TextView) baseView.findViewById(R.id.alc_widget_weth_yi_text);
		lunarText = (TextView) baseView
				.findViewById(R.id.alc_widget_weth_lunar_text);
		tempText = (TextView) baseView
				.findViewById(R.id.alc_widget_weth_temp_text);
		weatherNameText = (TextView) baseView
				.findViewById(R.id.alc_widget_weth_wethname_text);
	}

}
