/*
 * Builds a single-day widget for the current date from AlmanacData. The layout is picked by
 * data.isHoliday, then the solar date, weekday, lunar month and day, and the yi and ji lists are
 * filled in. A tap anywhere on alc_wdt_layout broadcasts the widget-click action, which the base
 * class turns into opening SplashActivity. Timed refreshes follow the once-per-day-or-language
 * rule inherited from AlcBaseDayWidget.
 */
package oms.mmc.app.almanac.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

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
 * 2*3的农历widget
 * 节日、日历信息
 *
 */
@SuppressWarnings("deprecation")
public class AlcWidgetLunar2x3 extends AlcBaseDayWidget {

	/**
	 * While false, the lunar line holds only month and day, and the festival text is hidden with
	 * GONE.
	 */
	private boolean showDetail = false;// 是否显示详情
	@Override
	public ComponentName getComponentName(Context context) {
		return new ComponentName(context, AlcWidgetLunar2x3.class);
	}
	@Override
	protected String getEnableEventId() {
		return "widget_lunar_2x3_enable";
	}

	@SuppressWarnings("unchecked")
	@Override
	public RemoteViews buildRemoteViews(Context context) {
		Calendar c = Calendar.getInstance();
		AlmanacData data = AlmanacDataLoader.load(context, c);
		int language = LocaleUtils.getLanguageMode(context);
		boolean isWeekEnd = data.isHoliday;
		// Holidays get the fest layout and other days the work layout; both are filled with the
		// same view ids below.
		final int layout = isWeekEnd ? R.layout.alc_wdt_lunar_fest_2x3 : R.layout.alc_wdt_lunar_work_2x3;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
		remoteViews.setTextViewText(R.id.alc_wdt_date_text, getFormattedString(context, R.string.alc_wdt_date,
				data.solarYear, data.solarMonth + 1));
		// data.week is read as 1-based, so week 1 takes array index 0 and week 7 index 6.
		remoteViews.setTextViewText(R.id.alc_wdt_week_text, getStringArray7(context, R.array.alc_week_long)[data.week - 1]);

		remoteViews.setTextViewText(R.id.alc_wdt_day_text, String.valueOf(data.solarDay));

		String lunarMonth = Lunar.getLunarMonthString(data.lunarMonth);
		String lunarDay = data.lunarDayStr;

		StringBuilder sb = new StringBuilder();
		sb.append(lunarMonth).append(lunarDay);
		if (showDetail) {
			// The detail line adds the cyclical year, month, day and hour strings separated by
			// spaces.
			sb.append("\n").append(data.cyclicalYearStr).append(" ").append(data.cyclicalMonthStr)
					.append(" ").append(AlmanacTextFormatter.formatGanZhi(data.cyclicalDayStr)).append(
							" ").append(data.cyclicalTimeStr);
		}
		remoteViews.setTextViewText(R.id.alc_wdt_lunar_text, sb);

		if (showDetail) {
			String str = "";
			// Solar-term text wins; otherwise the first festival is shown, and with neither the
			// view shows an empty string.
			if (!TextUtils.isEmpty(data.jieQiStr)) {
				str = data.jieQiStr;
			} else {
				List<Feast> feastList = new ArrayList<Feast>();
				feastList.addAll(data.festivalList);
				if (feastList.size() > 0) {
					str = feastList.get(0).name;
				}
			}
			remoteViews.setViewVisibility(R.id.alc_wdt_fes_text, View.VISIBLE);
			remoteViews.setTextViewText(R.id.alc_wdt_fes_text, str);
		} else {
			remoteViews.setViewVisibility(R.id.alc_wdt_fes_text, View.GONE);
		}

		remoteViews.setTextViewText(R.id.alc_wdt_yi_title_text, AlmanacLabels.getYiTitle(context, language));
		remoteViews.setTextViewText(R.id.alc_wdt_ji_title_text, AlmanacLabels.getJiTitle(context, language));
		remoteViews.setTextViewText(R.id.alc_wdt_yi_content_text, AlmanacTextFormatter.format(data.yidata.toString()));
		remoteViews.setTextViewText(R.id.alc_wdt_ji_content_text, AlmanacTextFormatter.format(data.jidata.toString()));

		Intent intent = new Intent("oms.mmc.app.almanac.ClickWidget");
		intent.setComponent(getComponentName(context));
		// The fixed request code 133 and fixed action give the same PendingIntent on every
		// rebuild.
		PendingIntent pi = PendingIntent.getBroadcast(context, 133, intent, 0);

		remoteViews.setOnClickPendingIntent(R.id.alc_wdt_layout, pi);
		return remoteViews;
	}
	@Override
	protected String getDisableEventId() {
		return "widget_lunar_2x3_disable";
	}
}
