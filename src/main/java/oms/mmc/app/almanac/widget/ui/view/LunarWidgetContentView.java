/*
 * Fills the lunar widget preview. bindViews finds the text and background views in the inflated
 * layout. refresh writes today's solar date, weekday, lunar date with its cyclical strings, a
 * festival line and the yi and ji lists from AlmanacData. setAlpha tints three background images
 * white and sets their opacity. bindViews must run before the other two, since both use the fields
 * it fills.
 */
package oms.mmc.app.almanac.widget.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.util.StringResources;
import com.velviria.alg.lunar.Lunar;
import com.velviria.feast.core.Feast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacLabels;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * 农历的插件视图
 * 
 */
public class LunarWidgetContentView implements WidgetContentView {

	private TextView dateText, dayText, weekText, lunarText, festivalText,
			yiTitleText, jiTitleText, yiContentText, jiContentText;
	private ImageView contentBgImage, yiBgImage, jiBgImage;

	private Context context;

	public LunarWidgetContentView(Context context) {
		this.context = context;
	}

	@Override
	public void refresh() {
		Calendar calendar = Calendar.getInstance();
		AlmanacData data = AlmanacDataLoader
				.load(context,calendar);
		// The language mode from LocaleUtils is passed to AlmanacLabels to choose the yi and ji
		// titles.
		int timeZone = LocaleUtils.getLanguageMode(context);

		// The month is shown plus one, so a stored 0 displays as 1. The week array is indexed by
		// week - 1, so week 1 reads entry 0.
		dateText.setText(StringResources.getString(R.string.alc_wdt_date,
				data.solarYear, data.solarMonth + 1));
		weekText.setText(StringResources.getStringArray(R.array.alc_week_long)[data.week - 1]);
		dayText.setText(String.valueOf(data.solarDay));

		StringBuilder sb = new StringBuilder();
		// Builds two lines: the lunar month and day, then the cyclical year, month, day and time
		// strings, with the day string passed through formatGanZhi.
		sb.append(Lunar.getLunarMonthString(data.lunarMonth)).append(data.lunarDayStr);
		sb.append("\n").append(data.cyclicalYearStr).append(" ").append(data.cyclicalMonthStr).append(" ")
						.append(AlmanacTextFormatter.formatGanZhi(data.cyclicalDayStr)).append(" ").append(data.cyclicalTimeStr);
		lunarText.setText(sb);

		String feast = "";
		// jieQiStr wins when present. Otherwise the first festival in the list is shown, and with
		// neither the label is cleared to empty.
		if (!TextUtils.isEmpty(data.jieQiStr)) {
			feast = data.jieQiStr;
		} else {
			List<Feast> tempfests = new ArrayList<Feast>();
			tempfests.addAll(data.festivalList);
			if (tempfests.size() > 0) {
				feast = tempfests.get(0).name;
			}
		}
		festivalText.setText(feast);

		yiTitleText.setText(AlmanacLabels.getYiTitle(context,
				timeZone));
		jiTitleText.setText(AlmanacLabels.getJiTitle(context,
				timeZone));
		yiContentText.setText(AlmanacTextFormatter.format(data.yidata.toString()));
		jiContentText.setText(AlmanacTextFormatter.format(data.jidata.toString()));
	}

	@Override
	public void setAlpha(int alpha) {
		// Maps the 0-100 slider to 0-255 opacity, inverted: 0 gives 255 (opaque), 20 gives 80 *
		// 255 / 100 = 204, and 100 gives 0 (fully transparent).
		int result = Math.abs(100 - alpha) * 255 / 100;

		// The same white tint, drawable and opacity go to all three backgrounds so the content, yi
		// and ji panels match.
		contentBgImage.setColorFilter(Color.WHITE);
		contentBgImage.setImageResource(R.drawable.alc_wdt_weth_shape_holder);
		contentBgImage.setAlpha(result);

		yiBgImage.setColorFilter(Color.WHITE);
		yiBgImage.setImageResource(R.drawable.alc_wdt_weth_shape_holder);
		yiBgImage.setAlpha(result);

		jiBgImage.setColorFilter(Color.WHITE);
		jiBgImage.setImageResource(R.drawable.alc_wdt_weth_shape_holder);
		jiBgImage.setAlpha(result);
	}

	@Override
	public void bindViews(View baseView) {
		contentBgImage = (ImageView) baseView
				.findViewById(R.id.alc_wdt_lunar_content_bg_image);
		yiBgImage = (ImageView) baseView
				.findViewById(R.id.alc_wdt_lunar_yi_bg_image);
		jiBgImage = (ImageView) baseView
				.findViewById(R.id.alc_wdt_lunar_ji_bg_image);

		dateText = (TextView) baseView.findViewById(R.id.alc_wdt_date_text);
		dayText = (TextView) baseView.findViewById(R.id.alc_wdt_day_text);
		weekText = (TextView) baseView.findViewById(R.id.alc_wdt_week_text);
		festivalText = (TextView) baseView.findViewById(R.id.alc_wdt_fes_text);
		yiTitleText = (TextView) baseView.findViewById(R.id.alc_wdt_yi_title_text);
		jiTitleText = (TextView) baseView.findViewById(R.id.alc_wdt_ji_title_text);
		yiContentText = (TextView) baseView
				.findViewById(R.id.alc_wdt_yi_content_text);
		jiContentText = (TextView) baseView
				.findViewById(R.id.alc_wdt_ji_content_text);
		lunarText = (TextView) baseView.findViewById(R.id.alc_wdt_lunar_text);
	}

}
