/*
 * A date-and-hour chooser: a radio group picks solar (0) or lunar (1), and four wrapping wheels
 * pick the year, month, day and a time slot. Finishing a scroll on the year or month wheel, or
 * switching the type, goes through setYear or refreshDays. Those keep the month list, with any
 * lunar leap month inserted, and the day list in step with the year and the type. The confirm
 * button builds a display string, turns a lunar selection into a solar date, and hands both to the
 * registered OnDateSetListener.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.Calendar;

import oms.mmc.R;
import com.velviria.alg.lunar.LunarUtils;
import oms.mmc.widget.adapter.ArrayWheelTextAdapter;
import oms.mmc.widget.adapter.BaseWheelTextAdapter;
import oms.mmc.widget.adapter.NumericWheelTextAdapter;

public class LunarDateTimeView extends LinearLayout implements WheelView.OnWheelScrollListener {

	private RadioGroup			typeGroup;
	private WheelView			yearWheel;
	private WheelView			monthWheel;
	private WheelView			dayWheel;
	private WheelView			timeWheel;

	private NumericWheelTextAdapter					yearAdapter;
	private DateTimeMonthAdapter				monthAdapter;
	private ArrayWheelTextAdapter<String>	dayAdapter;
	private ArrayWheelTextAdapter<String>	timeAdapter;

	/**
	 * Year wheel position 0 maps to startYear; endYear is the solar upper bound, and lunar mode
	 * uses endYear - 1.
	 */
	static int					startYear	= 1901;
	static int					endYear		= 2049;

	/**
	 * Month label plus month number: 1 to 12 for regular months, leap month plus 12 for a lunar
	 * leap month.
	 */
	class DateTimeMonthItem {
		String	text;
		int		month;

		public DateTimeMonthItem(String text, int month) {
			this.text = text;
			this.month = month;
		}
	}

	private DateTimeMonthItem solarMonths[];
	private DateTimeMonthItem lunarMonths[];
	private String dayNames[];
	private String[] lunarDayNames;
	private String timeNames[];

	public LunarDateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.oms_mmc_date_time_layout, this);

		Resources res = context.getResources();

		yearWheel = (WheelView) findViewById(R.id.lunar_date_year);
		monthWheel = (WheelView) findViewById(R.id.lunar_date_month);
		dayWheel = (WheelView) findViewById(R.id.lunar_date_day);
		timeWheel = (WheelView) findViewById(R.id.lunar_date_time);

		findViewById(R.id.lunar_date_confirm_btn).setOnClickListener(confirmClickListener);
		typeGroup = (RadioGroup) findViewById(R.id.lunar_date_radiogroup);
		typeGroup.setOnCheckedChangeListener(checkChangeListener);

		String[] months = res.getStringArray(R.array.oms_mmc_calendar_month);
		solarMonths = new DateTimeMonthItem[months.length];
		for (int i = 0; i < months.length; i++) {
			solarMonths[i] = new DateTimeMonthItem(months[i], i + 1);
		}

		months = res.getStringArray(R.array.oms_mmc_lunar_month);
		lunarMonths = new DateTimeMonthItem[months.length];
		for (int i = 0; i < months.length; i++) {
			lunarMonths[i] = new DateTimeMonthItem(months[i], i + 1);
		}

		// Each solar day label is the day number followed by the day suffix string.
		dayNames = new String[31];
		String day = res.getString(R.string.oms_mmc_day);
		for (int i = 1; i <= dayNames.length; i++) {
			dayNames[i - 1] = String.valueOf(i) + day;
		}
		lunarDayNames = res.getStringArray(R.array.oms_mmc_lunar_day);

		// Time-slot labels; the wheel position itself is the time value reported to the listener.
		timeNames = res.getStringArray(R.array.oms_mmc_time2);

		yearAdapter = new NumericWheelTextAdapter(context, startYear, endYear);
		monthAdapter = new DateTimeMonthAdapter(context, 0);
		// The day adapter starts with no items; refreshDays supplies them.
		dayAdapter = new ArrayWheelTextAdapter<String>(context, null);
		timeAdapter = new ArrayWheelTextAdapter<String>(context, timeNames);

		yearAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		yearAdapter.setItemTextResource(R.id.date_text);
		monthAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		monthAdapter.setItemTextResource(R.id.date_text);
		dayAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		dayAdapter.setItemTextResource(R.id.date_text);
		timeAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		timeAdapter.setItemTextResource(R.id.date_text);

		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addScrollingListener(this);
		yearWheel.setCyclic(true);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.addScrollingListener(this);
		monthWheel.setCyclic(true);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.addScrollingListener(this);
		dayWheel.setCyclic(true);
		timeWheel.setViewAdapter(timeAdapter);
		timeWheel.addScrollingListener(this);
		timeWheel.setCyclic(true);
	}

	/**
	 * Copies the first count labels from the solar or lunar day names; count must not exceed that
	 * array's length or arraycopy throws.
	 */
	private String[] buildDayItems(int type, int count) {
		String[] ret = new String[count];
		System.arraycopy(type == 0 ? dayNames : lunarDayNames, 0, ret, 0, ret.length);
		return ret;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	/**
	 * Only scrolls of the year and month wheels rebuild anything; the month is passed as its item
	 * number so a leap month keeps its plus-12 code.
	 */
	private void onWheelChanged(WheelView wheel) {
		if (wheel == yearWheel) {
			setYear(yearWheel.getCurrentItem() + startYear);
		} else if (wheel == monthWheel) {
			int month = monthAdapter.getItem(monthWheel.getCurrentItem()).month;
			refreshDays(getCheckType(), month);
		}
	}

	/**
	 * Index into the date-type strings: 0 solar, 1 lunar.
	 */
	private String getTypeName(int id) {
		return getResources().getStringArray(R.array.oms_mmc_date_type)[id];
	}

	/**
	 * Any checked id other than the solar button, including no selection at all, counts as lunar.
	 */
	private int getCheckType() {
		return typeGroup.getCheckedRadioButtonId() == R.id.lunar_date_solar_radiobtn ? 0 : 1;
	}

	private void setTypeItem(int type) {
		// Checking a button that is already checked does not fire the listener again, so the call
		// from onTypeSelected does not loop back into itself.
		typeGroup.check(type == 0 ? R.id.lunar_date_solar_radiobtn : R.id.lunar_date_lunar_radiobtn);
	}

	OnClickListener			confirmClickListener	= new OnClickListener() {

														@Override
														public void onClick(View v) {
															onConfirm();
														}
													};

	RadioGroup.OnCheckedChangeListener	checkChangeListener		= new RadioGroup.OnCheckedChangeListener() {

																		@Override
																		public void onCheckedChanged(RadioGroup group, int checkedId) {
																			int id = getCheckType();
																			onTypeSelected(id);
																		}
																	};

	/**
	 * Reads every wheel and builds the display text before any conversion, so the text shows the
	 * chosen calendar while the listener receives solar numbers for a lunar date. The text is:
	 * type name, year, year suffix, month label, day label, then either the first two characters
	 * of the time label (lunar) or the time index with an hour suffix (solar).
	 * setOnDateSetListener must be called before confirm is clicked.
	 */
	protected void onConfirm() {
		int type = getType();
		int year = getYear();
		int month = getMonthOfYear();
		int day = getDayOfMonth();
		int time = getTime();
		Resources resources = getContext().getResources(); 
		String text = String.format("%s %s" + resources.getString(R.string.oms_mmc_year) + "%s%s%s",
				getTypeName(type),
				yearAdapter.getItemText(year - startYear),
				monthAdapter.getItemText(month - 1),
				dayAdapter.getItemText(day - 1),
				type == 1 ? resources.getStringArray(R.array.oms_mmc_time2)[time].substring(0, 2) : (time + resources.getString(R.string.oms_mmc_hour)));

			if (type == 1) {
				// the wheel position counts the leap month; map it back to a month number (leap month + 12) and convert to solar
				int lunarmonth = month;
				int leapMonth = LunarUtils.getLeapMonth(year);
				// For example, with leap month 4, month 5 (position 4) is the leap month and
				// becomes 4 + 12 = 16, while month 6 becomes regular month 5.
				boolean isleap = (leapMonth > 0 && lunarmonth == leapMonth + 1);
				lunarmonth = leapMonth != 0 && lunarmonth>leapMonth ? lunarmonth-1 : lunarmonth;
				Calendar ret = LunarUtils.lunarToSolar(year, isleap?lunarmonth+12:lunarmonth, day);
				// The returned Calendar gives the solar year, the month (0-based, hence + 1) and
				// the day.
				year = ret.get(Calendar.YEAR);
				month = ret.get(Calendar.MONTH) + 1;
				day = ret.get(Calendar.DAY_OF_MONTH);
			}
			dateSetListener.onDateSet(this, type, year, month, day, time, text);
	}

	/**
	 * The single receiver of confirmed dates; a later setOnDateSetListener replaces it.
	 */
	OnDateSetListener	dateSetListener;

	public static interface OnDateSetListener {
		/**
		 * 
		 * @param dateText
		 *            显示用的日期文字：类型（阳历或农历）、年、月、日、时间
		 */
		public void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int time, String dateText);
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		dateSetListener = listener;
	}

	/**
	 * Switching the type drops a leap-month code when going to solar, sets the year maximum for
	 * the type, and rebuilds the months and days through setYear and refreshDays. The time
	 * position is saved first and put back at the end.
	 */
	public void onTypeSelected(int id) {
		setTypeItem(id);
		int mMonth, currentItem;
		mMonth = monthAdapter.getItem(monthWheel.getCurrentItem()).month;
		if (id == 0 && mMonth > 12) {
			mMonth -= 12;
		}
		currentItem = timeWheel.getCurrentItem();
		if (id == 0) {
			yearAdapter.setMaxValue(endYear);
		} else {
			yearAdapter.setMaxValue(endYear - 1);
		}
		setYear(yearWheel.getCurrentItem() + startYear);
		refreshDays(id, mMonth);
		setTime(currentItem);
	}
	 

	/**
	 * type picks solar or lunar, and month is 1 to 12 or leap month plus 12; the year and the
	 * current day come from the wheels. The month list is rebuilt before the month's index is
	 * looked up, and the day is clamped to maxDay before the day wheel is set.
	 */
	public void refreshDays(int type, int month) {
		int year = startYear + yearWheel.getCurrentItem();
		int maxDay = 0;
		int day = dayWheel.getCurrentItem() + 1;

		if (type == 0) { // solar date
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DATE, 1);
			// Day 1 keeps the current day of the month from rolling the date forward; year 2000,
			// month 2 gives 29.
			maxDay = c.getActualMaximum(Calendar.DATE);
			monthAdapter.resetToSolarMonths();
		} else { // lunar date
			int leapMonth = LunarUtils.getLeapMonth(year);
			// a leap month is passed as its month number plus 12
			boolean hasLeap = month > 12 ? (month - 12 == leapMonth) : false;
			if (hasLeap) {
				maxDay = LunarUtils.getLeapMonthDays(year);
			} else {
				maxDay = LunarUtils.getLunarMonthDays(year, month);
			}
			monthAdapter.setLeapMonth(leapMonth);
		}
		// A month number missing from the rebuilt list selects position 0.
		monthWheel.setCurrentItem(monthAdapter.indexOfLunarMonth(month));
		day = day > maxDay ? maxDay : day;
		// A maxDay of -1 leaves the previous day list in place.
		if (maxDay != -1) {
			dayAdapter.setItems(buildDayItems(type, maxDay));
		}
		setDay(day);
	}

	/**
	 * Moves the year wheel to mYear, counted from startYear; in solar mode nothing else changes.
	 */
	public void setYear(int mYear) {
		yearWheel.setCurrentItem(mYear - startYear);
		int type = getCheckType();
		// Only lunar mode rebuilds months and days on a year change, passing the selected month
		// number as the month.
		if (type == 1) {
			int month = monthAdapter.getItem(monthWheel.getCurrentItem()).month;
			// A leap code survives only if the new year has that same leap month; 16 stays 16 only
			// when getLeapMonth returns 4, and becomes 4 otherwise.
			if (month > 12 && month - 12 != LunarUtils.getLeapMonth(mYear)) {
				month -= 12;
			}
			refreshDays(type, month);
		}
	}

	public void setDay(int day) {
		dayWheel.setCurrentItem(day - 1);
	}

	public void setTime(int time) {
		timeWheel.setCurrentItem(time);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		onWheelChanged(wheel);
	}

	public int getDayOfMonth() {
		return dayWheel.getCurrentItem() + 1;
	}

	public WheelView getDayWheelView() {
		return dayWheel;
	}

	/**
	 * Returns the wheel position plus 1, not the month number; onConfirm relies on this and maps
	 * the position back itself when the year has a leap month.
	 */
	public int getMonthOfYear() {
		return monthWheel.getCurrentItem() + 1;
	}

	public WheelView getMonthWheelView() {
		return monthWheel;
	}

	public int getTime() {
		return timeWheel.getCurrentItem();
	}

	public int getType() {
		return getCheckType();
	}

	public RadioGroup getTypeView() {
		return typeGroup;
	}

	public int getYear() {
		return yearWheel.getCurrentItem() + startYear;
	}

	public WheelView getYearWheelView() {
		return yearWheel;
	}

	/**
	 * Wheel adapter over a month array that can be swapped; the constructor's type picks the
	 * starting list, and resetToSolarMonths and setLeapMonth replace it and notify the wheel.
	 */
	private class DateTimeMonthAdapter extends BaseWheelTextAdapter {
		private DateTimeMonthItem	items[];
		private Context				context;

		protected DateTimeMonthAdapter(Context context, int type) {
			super(context);
			this.context = context;
			items = type == 0 ? solarMonths : lunarMonths;
		}

		@Override
		public int getItemsCount() {
			return items != null ? items.length : 0;
		}

		public DateTimeMonthItem getItem(int index) {
			return items[index];
		}

		/**
		 * Searches the current list for the month number and returns 0 when it is absent.
		 */
		public int indexOfLunarMonth(int month) {
			int index = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i].month == month) {
					index = i;
					break;
				}
			}
			return index;
		}

		public void resetToSolarMonths() {
			items = solarMonths;
			notifyDataChangedEvent();
		}

		@Override
		protected CharSequence getItemText(int index) {
			if (index >= 0 && items != null && index < items.length) {
				return items[index].text;
			}
			return null;
		}

		/**
		 * Builds 13 entries: months 1 to leapMonth, the leap item numbered leapMonth plus 12, then
		 * the remaining months. With leap month 4, position 4 holds 16 and positions 5 to 12 hold
		 * months 5 to 12.
		 */
		public void setLeapMonth(int leapMonth) {
			if (leapMonth > 0) {
				DateTimeMonthItem[] added = new DateTimeMonthItem[13];
				// copy old lunar month
				System.arraycopy(lunarMonths, 0, added, 0, leapMonth);
				String[] leaps = context.getResources().getStringArray(R.array.oms_mmc_leap_month);
				String leapName = leaps[leapMonth - 1];
				added[leapMonth] = new DateTimeMonthItem(leapName, leapMonth + 12);
				// copy last month
				System.arraycopy(lunarMonths, leapMonth, added, leapMonth + 1, lunarMonths.length - leapMonth);
				items = added;
			} else {
				items = lunarMonths;
			}
			notifyDataChangedEvent();
		}
	}
}
