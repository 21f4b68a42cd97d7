/*
 * Draws a month-grid widget that can be paged a month at a time. The displayed month lives in the
 * static currentMonth. Prev and next clicks shift it and refresh, while timed update actions reset
 * it to the present month once the date string changes. buildRemoteViews loads the month's
 * AlmanacData list and fills in the week names, the year-month title and up to six rows of seven
 * cells. It also wires each day cell to a broadcast that reopens the app at that day.
 */
package oms.mmc.app.almanac.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velviria.common.TimeFormatter;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacLabels;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

/**
 * 日历样式的桌面小控件
 *
 */
public class AlcWidgetCalendar4x4 extends AlcBaseDayWidget {

	/**
	 * Static because the platform creates a new provider instance for each broadcast, so an
	 * instance field would lose the paged month between clicks.
	 */
	private static Calendar currentMonth = null;
	/** 今天的日期 */
	private static Calendar today = null;
	/**
	 * yyyyMMdd of the last date-driven refresh; it is null after a process start, so the first
	 * timed update always refreshes.
	 */
	private static String lastUpdateDate = null;

	/**
	 * Maps a 0-based column index to its header TextView id; any index outside 0 to 6 gives 0.
	 */
	private int getWeekDayResId(int week) {
		return week == 0?R.id.alc_week_sun
				: week == 1?R.id.alc_week_mon
				: week == 2?R.id.alc_week_tue
				: week == 3?R.id.alc_week_wed
				: week == 4?R.id.alc_week_thu
				: week == 5?R.id.alc_week_fri
				: week == 6?R.id.alc_week_sat
				: 0;
	}

	private void setWeekText(RemoteViews rv, String weekContent, int week) {
		int id = getWeekDayResId(week);
		rv.setTextViewText(id, weekContent);
	}

	/**
	 * Counts previous-month and current-month entries in the loaded list and rounds up to whole
	 * weeks; next-month entries are not counted. For example, 3 leading days plus 31 days gives
	 * 34, and 34/7 is 4 remainder 6, so 5 weeks.
	 */
	private int countWeeks(List<AlmanacData> datas) {
		int weeks = 0;

		int currMonth = currentMonth.get(Calendar.MONTH);
		int beforeCount = 0;
		int nowCount = 0;
		for (AlmanacData data : datas) {
			// January (0) wraps to December (11) as its previous month.
			int tempCurrMonth = currMonth == 0 ? 11 : currMonth - 1;
			if (tempCurrMonth == data.solar.get(Calendar.MONTH)) {
				beforeCount ++;
			} else if (currMonth == data.solar.get(Calendar.MONTH)) {
				nowCount ++;
			}
		}
		int days = beforeCount + nowCount;

		if (days % 7 == 0) {
			weeks = days / 7;
		} else {
			weeks = (days / 7) + 1;
		}

		return weeks;
	}

	private void setItemClickIntent(Context context, RemoteViews rv, int idGrid, AlmanacData data) {
		long currTimeMillis = data.solar.getTimeInMillis();
		// The day's seconds become the request code because extras do not make PendingIntents
		// distinct. Days 86,400,000 ms apart get codes 86,400 apart, so each cell keeps its own
		// ext_data rather than sharing one cached intent.
		int requestCode = (int) (currTimeMillis / 1000);

		Intent clickIntent = new Intent("action_click_item");
		clickIntent.setComponent(getComponentName(context));
		clickIntent.putExtra("ext_data", currTimeMillis);
		PendingIntent clickPi = PendingIntent.getBroadcast(context, requestCode, clickIntent, 0);
		rv.setOnClickPendingIntent(idGrid, clickPi);
	}

	private void bindDayCell(Context context, RemoteViews rv, AlmanacData data, int row, int col) {
		// Cell ids are found by name with 1-based row and column, so row 1 col 1 resolves
		// "alc_grid_date_1_1"; idGrid and idGridView resolve the same name.
		int idDate = getIdResId(context, String.format("alc_grid_date_%d_%d", row, col));
		int idJieri = getIdResId(context, String.format("alc_grid_jieri_%d_%d", row, col));
		int idTop = getIdResId(context, String.format("alc_grid_top_%d_%d", row, col));
		int idGrid = getIdResId(context, String.format("alc_widget_calendar_grid_item_%d_%d", row, col));
		int idFest = getIdResId(context, String.format("alc_grid_fest_%d_%d", row, col));
		int idGridView = getIdResId(context, String.format("alc_widget_calendar_grid_item_%d_%d", row, col));
		//idBackground为背景view的id
		int idBackground = getIdResId(context, String.format("alc_grid_background_%d_%d", row, col));

		boolean isThisMonth = TimeFormatter.isSameMonth(data.solar, currentMonth);// 是否为当前月
		boolean isToday = TimeFormatter.isSameDay(data.solar, Calendar.getInstance());// 是否为当前日
		boolean isHoliday = data.isHoliday;// 是否为节假日
		boolean isLunarFes = data.isLunarDay;// 是否为农历节日
		int colorWeekends = context.getResources().getColor(R.color.alc_widget_calendar_weekend_text);// 周末的颜色
		int colorLunarDay = context.getResources().getColor(R.color.alc_widget_calendar_lunar_text);// 农历节日的颜色
		int colorSolarDay = context.getResources().getColor(R.color.alc_widget_calendar_day_text);// 阳历的颜色
		int colorPublicHoliday = context.getResources().getColor(R.color.alc_widget_calendar_jieri_text);// 节假日的颜色
		int colorOtherMonth = context.getResources().getColor(R.color.oms_mmc_gray);// 其他月份的颜色

		// Cells outside currentMonth are made INVISIBLE, which keeps their space so the grid stays
		// aligned, and they get no text or click intent.
		if (isThisMonth) {
			rv.setViewVisibility(idGridView, View.VISIBLE);
			rv.setTextViewText(idDate, String.valueOf(data.solarDay));
			rv.setTextColor(idDate, isHoliday ? colorWeekends : colorSolarDay);
			rv.setTextViewText(idJieri, data.lunarDayStr);
			// The lunar line defaults to the public-holiday color; a lunar festival switches it to
			// the weekend color if it is also a holiday, else to the lunar color.
			int tempColorLunar;
			tempColorLunar = colorPublicHoliday;
			if (isLunarFes) {
				// 认为是农历节日
				if (isHoliday) {
					tempColorLunar = colorWeekends;
				} else {
					tempColorLunar = colorLunarDay;
				}
			}
			rv.setTextColor(idJieri, tempColorLunar);

			/*
			 * 点击item打开万年历
			 */
			setItemClickIntent(context, rv, idGrid, data);

			if (data.isPublicHoliday) {
				rv.setViewVisibility(idFest, View.VISIBLE);
			} else {
				rv.setViewVisibility(idFest, View.INVISIBLE);
			}

			// Only today's cell shows its background view, so a paged-to month shows no highlight.
			if (isToday) {
				rv.setViewVisibility(idBackground, View.VISIBLE);
			} else {
				rv.setViewVisibility(idBackground, View.INVISIBLE);
			}
		} else {
			// other month days
			rv.setViewVisibility(idGridView, View.INVISIBLE);
			//不设置背景
		}
	}

	private void refresh(Context context) {
		AppWidgetManager am = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = am.getAppWidgetIds(getComponentName(context));
		// Redraws every placed instance of this provider with the current static month.
		onUpdate(context, am, appWidgetIds);
	}

	@Override
	public ComponentName getComponentName(Context context) {
		return new ComponentName(context, AlcWidgetCalendar4x4.class);
	}
	@Override
	protected String getEnableEventId() {
		return "widget_solar_4x4_enable";
	}
	@Override
	public RemoteViews buildRemoteViews(Context context) {
		if (null == currentMonth) {
			// 只初始化一次。因为switch all widget时，都需要一份月份
			currentMonth = Calendar.getInstance();
		}
		Logger.debug("[widget] getRemoteViews. Current month= " + (currentMonth.get(Calendar.MONTH) + 1));
		int currMonth = currentMonth.get(Calendar.MONTH);
		// The list is read row by row at index 7*row+col, seven entries per week, beginning with a
		// leading partial week.
		List<AlmanacData> datas = AlmanacDataLoader.loadMonth(context, currentMonth);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.alc_wdt_calendar_4x4);

		String[] weeks = AlmanacLabels.getWeekNames(context, LocaleUtils.getLanguageMode(context));
		for (int i = 0; i < weeks.length; i++) {
			setWeekText(rv, weeks[i], i);
		}

		// 绑定上一月的点击事件
		Intent prev = new Intent("action_click_prev");
		prev.setComponent(getComponentName(context));
		// Fixed request codes with distinct actions give one stable PendingIntent each for prev,
		// next and the grid tap.
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 1201, prev, 0);
		rv.setOnClickPendingIntent(R.id.alc_nav_prev, prevPendingIntent);

		// 绑定下一月的点击事件
		Intent next = new Intent("action_click_next");
		next.setComponent(getComponentName(context));
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1202, next, 0);
		rv.setOnClickPendingIntent(R.id.alc_nav_next, nextPendingIntent);

		Intent clickWidget = new Intent("oms.mmc.app.almanac.ClickWidget");
		clickWidget.setComponent(getComponentName(context));
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 1203, clickWidget, 0);
		rv.setOnClickPendingIntent(R.id.alc_widget_calendar_grid, clickPendingIntent);

		// 绑定年月文字
		AlmanacData dataMonThird = datas.get(7);// 取第二行的第一天来获取年份
		// The year comes from index 7, the first cell of row two, because row one may begin in the
		// previous month, as in a January grid that starts in December; the month number comes
		// from currentMonth plus one.
		rv.setTextViewText(R.id.alc_widget_calendar_date, context.getString(
				R.string.alc_widget_calendar_date,
				dataMonThird.solarYear,
				currMonth + 1));

		int weekCount = countWeeks(datas);
		for (int row = 0; row < weekCount; row ++) {
			for (int col = 0; col < 7; col ++) {
				AlmanacData data = datas.get(7 * row + col);
				bindDayCell(context, rv, data, row + 1, col + 1);
			}
		}

		// Rows one to four are always shown; rows five and six only when weekCount exceeds their
		// index, so 5 weeks shows row 5 and hides row 6.
		for (int i = 4; i < 6; i++) {
			int idRow = getIdResId(context, String.format("alc_widget_calendar_grid_row_%d", i+1));
			rv.setViewVisibility(idRow, i < weekCount ? View.VISIBLE : View.INVISIBLE);
		}

		return rv;
	}
	@Override
	protected String getDisableEventId() {
		return "widget_solar_4x4_disable";
	}
	@Override
    public void onReceive(Context context, Intent intent) {
		// super.onReceive first handles the widget click and, through the once-a-day shouldUpdate,
		// the timed update actions; the branches below add paging, day clicks and a second date
		// check.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			long currTimeMillis = 0;
			if (null == currentMonth) {
				currentMonth = Calendar.getInstance();
			}
			today = Calendar.getInstance();
			if ("action_click_prev".equals(action)) {
				// ============================== 上一月
				Logger.debug("[widget] 上一个月");
				// Calendar.add also rolls the year, so paging back from January lands on December
				// of the previous year.
				currentMonth.add(Calendar.MONTH, -1);
				refresh(context);
			} else if ("action_click_next".equals(action)) {
				// ============================== 下一月
				Logger.debug("[widget] 下一个月");
				currentMonth.add(Calendar.MONTH, 1);
				refresh(context);
			} else if ("action_click_item".equals(action)) {
				// ============================== 点击
				currTimeMillis = intent.getLongExtra("ext_data", 0);
				// A missing extra reads as 0 and opens nothing.
				if (0 != currTimeMillis) {
					Logger.debug("[widget] 去到指定的那一天: ", TimeFormatter.format(currTimeMillis));
					Intent newIntent = new Intent(context, SplashActivity.class);
					newIntent.putExtra("ext_data", currTimeMillis);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(newIntent);
				}
			} else if ("com.velviria.action.ACTION_UPDATE_IN_TIMES".equals(action)
					|| "oms.mmc.almanac.ACTION_WETH_UPDATE".equals(action)) {
				String str = AppUtil.formatTime("yyyyMMdd", today.getTimeInMillis());
				Logger.debug("[widget] ACTION_UPDATE_IN_TIMES");
				// When the day changes, any paging is discarded and the widget returns to the
				// present month.
				if (null == lastUpdateDate || !lastUpdateDate.equals(str)) {
					// 日期变化时才刷新日历widget
					lastUpdateDate = str;
					currentMonth = Calendar.getInstance();
					Logger.debug("[widget] 万年历更新");
					refresh(context);
				}
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);// 调用上一级的onUpdate
	}
}
