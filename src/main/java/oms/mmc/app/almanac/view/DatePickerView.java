/*
 * Lets the user pick a date and time on up to five wheels, in solar or lunar mode. initViews
 * inflates the layout, builds the month and day label tables and wires one adapter per wheel.
 * Every wheel change or finished scroll calls setDateTime, which rebuilds the month list, day
 * count and day labels for the chosen year and month, then clamps the day. A lunar leap month
 * carries the value month+12, and setDateType converts the shown date between calendars through
 * LunarUtils.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;

import java.util.Calendar;

import oms.mmc.app.almanac.R;

public class DatePickerView extends FrameLayout implements
		OnWheelChangedListener, OnWheelScrollListener {

	private YearAdapter yearAdapter;
	private NumericWheelAdapter dayAdapter;
	private MonthAdapter monthAdapter;
	private NumericWheelAdapter hourAdapter;
	private NumericWheelAdapter minuteAdapter;

	private AbstractWheel yearWheel;
	private AbstractWheel monthWheel;
	private AbstractWheel dayWheel;
	private AbstractWheel hourWheel;
	private AbstractWheel minuteWheel;

	private MonthItem[] solarMonths;
	private MonthItem[] lunarMonths;
	private String[] solarDays;
	private String[] lunarDays;

	/**
	 * Any value other than 1 selects the lunar tables and year limit; setDateType converts only
	 * from 1 or 2.
	 */
	private int dateType = 1; // 当前编辑的类型（公历，农历）
	// visibility mask: year 0xF0000, month 0xF000, day 0xF00, hour 0xF0, minute 0xF
	private long dateOpts = 0xFFF00L;

	/**
	 * 日期拾取器
	 * 
	 * @param context
	 *            上下文环境
	 */
	public DatePickerView(Context context) {
		this(context, null);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		initViews();
	}

	/**
	 * update current visibility based on dateOpts
	 */
	private void updateWheelVisibility() {
		// A wheel shows only when its whole nibble is set. The default 0xFFF00 shows year, month
		// and day and makes hour and minute GONE.
		setViewVisible(yearWheel, (dateOpts & 0xF0000L) == 0xF0000L);
		setViewVisible(monthWheel, (dateOpts & 0xF000L) == 0xF000L);
		setViewVisible(dayWheel, (dateOpts & 0xF00L) == 0xF00L);
		setViewVisible(hourWheel, (dateOpts & 0xF0L) == 0xF0L);
		setViewVisible(minuteWheel, (dateOpts & 0xFL) == 0xFL);
	}

	private void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * basing adapter that handles month view
	 */
	private class MonthAdapter extends AbstractWheelTextAdapter {
		private Context context;
		private MonthItem[] items;

		/**
		 * The item list is picked from dateType at construction, so both month tables must already
		 * exist; initViews builds them first.
		 */
		protected MonthAdapter(Context context) {
			super(context);
			this.context = context;
			this.items = dateType == 1 ? solarMonths
					: lunarMonths;
		}

		@Override
		public int getItemsCount() {
			return items != null ? items.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			if (index < 0 || items == null || index >= items.length) {
				return null;
			}
			MonthItem item = items[index];
			return item.label;
		}

		public MonthItem getMonthItem(int index) {
			return items[index];
		}

		public void resetMonths() {
			// Returns to the twelve solar months and drops any leap entry.
			items = solarMonths;
			notifyDataChangedEvent();
		}

		public int findMonthIndex(int selMonth) {
			// Matches on MonthItem.value, so a leap month is found by its month+12 value; an
			// unknown value falls back to index 0.
			for (int i = 0; i < items.length; ++i) {
				if (items[i].value == selMonth) {
					return i;
				}
			}
			return 0;
		}

		/**
		 * 设置闰月
		 * 
		 * @param leapMonth
		 *            闰月
		 */
		public void setLeapMonth(int leapMonth) {
			// Builds 13 entries with the leap month placed right after its ordinary namesake. For
			// leapMonth 4, indices 0-3 hold months 1-4, index 4 holds the leap month (value 16,
			// label leapMonths[3]) and indices 5-12 hold months 5-12. The copies assume
			// lunarMonths has 12 entries. A value of zero or less restores the plain list.
			if (leapMonth > 0) {
				MonthItem[] allItems = new MonthItem[13];

				// copy previous normal months
				System.arraycopy(lunarMonths, 0, allItems, 0, leapMonth);

				// fill in leap month
				String[] leapMonths = context.getResources().getStringArray(
						R.array.oms_mmc_leap_month);
				String mc = leapMonths[(leapMonth - 1)];
				allItems[leapMonth] = new MonthItem(mc, leapMonth + 12);

				// copy remaining
				System.arraycopy(lunarMonths, leapMonth, allItems,
						leapMonth + 1, lunarMonths.length - leapMonth);

				items = allItems;
			} else {
				items = lunarMonths;
			}
			notifyDataChangedEvent();
		}
	}

	/**
	 * we provide a specific adapter for year, to specify the label
	 * 
	 */
	class YearAdapter extends NumericWheelAdapter {
		private int selectedYear;

		public YearAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}

		/**
		 * Does nothing here; the day adapter overrides it to keep the labels it shows.
		 */
		public void setLabels(String[] labels) {
			// allow to overide
		}

		@Override
		public CharSequence getItemText(int index) {
			return super.getItemText(index);
		}

		@Override
		public void setMaxValue(int currentItem) {
			// Records the new maximum before the parent applies it.
			this.selectedYear = currentItem;
			super.setMaxValue(currentItem);
		}
	}

	/**
	 * data holder for month item
	 */
	class MonthItem {
		/**
		 * value is 1-12 for an ordinary month, or month+12 for a lunar leap month.
		 */
		String label;
		int value;

		public MonthItem(String monthName, int monthValue) {
			label = monthName;
			value = monthValue;
		}
	}

	private void initViews() {
		// The layout must be inflated before the wheels can be found.
		inflate(getContext(), R.layout.alc_base_timepicker, this);
		Context context = getContext();

		yearWheel = (AbstractWheel) this.findViewById(R.id.alc_timepick_year);
		monthWheel = (AbstractWheel) this.findViewById(R.id.alc_timepick_month);
		dayWheel = (AbstractWheel) this.findViewById(R.id.alc_timepick_day);
		hourWheel = (AbstractWheel) this.findViewById(R.id.alc_timepick_hour);
		minuteWheel = (AbstractWheel) this
				.findViewById(R.id.alc_timepick_minute);

		updateWheelVisibility();

		// months day
		String[] monthNames = context.getResources().getStringArray(
				R.array.oms_mmc_calendar_month);
		solarMonths = new MonthItem[monthNames.length];
		// Month values are array positions plus one, in both calendars.
		for (int i = 0; i < monthNames.length; ++i) {
			solarMonths[i] = new MonthItem(monthNames[i], (i + 1));
		}
		monthNames = context.getResources().getStringArray(
				R.array.oms_mmc_lunar_month);
		lunarMonths = new MonthItem[monthNames.length];
		for (int i = 0; i < monthNames.length; ++i) {
			lunarMonths[i] = new MonthItem(monthNames[i], (i + 1));
		}

		// days
		solarDays = new String[31];
		// Solar day labels are the numbers 1-31. Lunar labels come from a resource array, which
		// must cover the longest lunar month.
		for (int i = 1; i <= 31; ++i) {
			solarDays[i - 1] = String.valueOf(i);
		}
		lunarDays = context.getResources().getStringArray(R.array.oms_mmc_lunar_day);

		// year adapter
		yearAdapter = new YearAdapter(context, 1901, 2049);

		// month adapter
		monthAdapter = new MonthAdapter(context);

		// day adapter
		dayAdapter = new YearAdapter(context, 1, 31) {
			// The day wheel shows stored labels instead of numbers. setDateTime replaces them for
			// each month, and an index past them gives null text.
			private String[] labels;

			@Override
			public void setLabels(String[] labels) {
				this.labels = labels;
			}

			@Override
			public CharSequence getItemText(int index) {
				String label = null;
				if (labels != null && index >= 0 && index < labels.length) {
					label = labels[index];
					return label;
				} else {
					return null;
				}
			}
		};

		// hour adapter
		hourAdapter = new YearAdapter(context, 0, 23) {
			@Override
			public CharSequence getItemText(int index) {
				// Hour and minute items are their index formatted into a string resource.
				return getResources().getString(R.string.alc_datepicker_hour_solar, index);
			}
		};

		// minute adapter
		minuteAdapter = new YearAdapter(context, 0, 59) {
			@Override
			public CharSequence getItemText(int index) {
				return getResources().getString(R.string.alc_datepicker_minute, index);
			}
		};

		// All adapters get their item layout before being attached to the wheels.
		setItemResources();

		// Wheel positions are offsets: year index 0 is 1901, month and day index 0 are the first
		// entry, and hour and minute indices equal their values.
		yearWheel.setViewAdapter(yearAdapter);
		// Every wheel reports to this view. The onChanged and onScrollingFinished overrides below
		// rebuild the whole date through setDateTime.
		yearWheel.addChangingListener(this);
		yearWheel.addScrollingListener(this);
		yearWheel.setCyclic(true);

		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.addChangingListener(this);
		monthWheel.addScrollingListener(this);
		monthWheel.setCyclic(true);

		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.addChangingListener(this);
		dayWheel.addScrollingListener(this);
		dayWheel.setCyclic(true);

		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.addChangingListener(this);
		hourWheel.addScrollingListener(this);
		hourWheel.setCyclic(true);

		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.addChangingListener(this);
		minuteWheel.addScrollingListener(this);
		minuteWheel.setCyclic(true);
	}

	private void setItemResources() {
		int wheelItemResID = R.layout.alc_base_timepicker_item;
		int wheelItemTextViewResID = R.id.alc_timepick_item_text;

		yearAdapter.setItemResource(wheelItemResID);
		yearAdapter.setItemTextResource(wheelItemTextViewResID);

		monthAdapter.setItemResource(wheelItemResID);
		monthAdapter.setItemTextResource(wheelItemTextViewResID);

		dayAdapter.setItemResource(wheelItemResID);
		dayAdapter.setItemTextResource(wheelItemTextViewResID);

		hourAdapter.setItemResource(wheelItemResID);
		hourAdapter.setItemTextResource(wheelItemTextViewResID);

		minuteAdapter.setItemResource(wheelItemResID);
		minuteAdapter.setItemTextResource(wheelItemTextViewResID);
	}

	/**
	 * 设置公农历显示时间
	 * 
	 * @param year
	 *            年
	 * @param monthOfYear
	 *            月份（from 1）
	 * @param dayOfMonth
	 *            日期（from 1）
	 */
	public void setDate(int year, int monthOfYear, int dayOfMonth) {
		setDateTime(year, monthOfYear, dayOfMonth, getHourOfDay(),
				getMinute());
	}

	/**
	 * 同步年月
	 * 
	 * @param year
	 *            年
	 * @param monthOfYear
	 *            月份
	 */
	public void setDateTime(int year, int monthOfYear, int dayOfMonth,
			int hourOfDay, int minute) {
		// sync year
		yearAdapter.setMaxValue((dateType == 1) ? 2049 : 2048);
		// Lunar mode stops at 2048 and solar at 2049; the wheel index is the year minus 1901.
		this.yearWheel.setCurrentItem(year - 1901);

		// sync month total
		int maxDayOfMonth = -1;
		if (dateType == 1) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear - 1);
			// The day is set to 1 first so that a current day such as 31 cannot roll the calendar
			// into the next month before the month length is read. For 2024, month 2, this yields
			// 29.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthAdapter.resetMonths();
		} else {
			int leapMonth = LunarUtils.getLeapMonth(year);
			monthAdapter.setLeapMonth(leapMonth);
			// A value above 12 is a leap month only if it matches this year's leap month;
			// otherwise it is reduced to the plain month. With leap month 4, 16 stays and uses the
			// leap month's length, while 17 becomes 5.
			boolean isLeapMonth = monthOfYear > 12 ? (monthOfYear - 12 == leapMonth) : false;
			if (monthOfYear > 12 && !isLeapMonth) {
				monthOfYear -= 12;
			}
			if (isLeapMonth) {
				maxDayOfMonth = LunarUtils.getLeapMonthDays(year);
			} else {
				maxDayOfMonth = LunarUtils.getLunarMonthDays(year, monthOfYear);
			}
		}
		// set correct month
		monthWheel.setCurrentItem(monthAdapter.findMonthIndex(monthOfYear));

		// adjust day if necessary
		if (dayOfMonth > maxDayOfMonth) {
			// A day past the month's end is clamped; 31 in a 30-day month becomes 30.
			dayOfMonth = maxDayOfMonth;
		}

		// adjust day label
		if (maxDayOfMonth != -1) {
			final YearAdapter wheelDayAdapter = (YearAdapter) dayAdapter;
			// Labels and maximum are reset for each month, so the day wheel offers exactly
			// maxDayOfMonth entries named for the current calendar.
			wheelDayAdapter.setLabels(getDayNames(maxDayOfMonth));
			wheelDayAdapter.setMaxValue(maxDayOfMonth);
		}
		dayWheel.setCurrentItem(dayOfMonth - 1);
		hourWheel.setCurrentItem(hourOfDay);
		minuteWheel.setCurrentItem(minute);
	}

	private String[] getDayNames(int maxDayOfMonth) {
		// Copies the first maxDayOfMonth labels of the current calendar; the source array must be
		// at least that long, or arraycopy throws.
		String[] dayNames = new String[maxDayOfMonth];
		String[] days = dateType == 1 ? solarDays : lunarDays;
		System.arraycopy(days, 0, dayNames, 0, dayNames.length);

		return dayNames;
	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {

	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		// Both callbacks rebuild the full date from the wheel positions. The month is read by its
		// MonthItem value, so a leap month keeps its +12 marker.
		MonthItem currentMonth = monthAdapter.getMonthItem(monthWheel
				.getCurrentItem());
		setDateTime(yearWheel.getCurrentItem() + 1901, currentMonth.value,
				dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(),
				minuteWheel.getCurrentItem());
	}

	@Override
	public void onScrollingFinished(AbstractWheel wheel) {
		MonthItem currentMonth = monthAdapter.getMonthItem(monthWheel
				.getCurrentItem());
		setDateTime(yearWheel.getCurrentItem() + 1901, currentMonth.value,
				dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(),
				minuteWheel.getCurrentItem());
	}

	public int getDateType() {
		return dateType;
	}

	public int getDayOfMonth() {
		return dayWheel.getCurrentItem() + 1;
	}

	/**
	 * 获得天的View
	 * 
	 * @return
	 */
	public AbstractWheel getDayWheelView() {
		return dayWheel;
	}

	public int getHourOfDay() {
		return hourWheel.getCurrentItem();
	}

	public AbstractWheel getHourView() {
		return hourWheel;
	}

	public int getMinute() {
		return minuteWheel.getCurrentItem();
	}

	/**
	 * 获取分钟的View
	 * 
	 * @return
	 */
	public AbstractWheel getMinuteView() {
		return minuteWheel;
	}

	public int getMonthOfYear() {
		// Returns the position plus one, not MonthItem.value. In a lunar year with a leap month,
		// positions after the leap month read one higher than the month number, and setDateType
		// corrects for that.
		return monthWheel.getCurrentItem() + 1;
	}

	/**
	 * 获得月的View
	 * 
	 * @return
	 */
	public AbstractWheel getMonthWheelView() {
		return monthWheel;
	}

	/**
	 * 获取时间
	 * 
	 * @return 时间Calendar对象
	 */
	public Calendar getTimeCalendar() {
		int year = getYear();
		int month = getMonthOfYear();
		int day = getDayOfMonth();
		int hour = getHourOfDay();
		int minute = getMinute();

		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds. The wheel values are used as a solar date with
		// no lunar conversion.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);

		return calendar;
	}

	/**
	 * 获取时间
	 * 
	 * @return 时间的毫秒
	 */
	public long getTimeInMillions() {
		return getTimeCalendar().getTimeInMillis();
	}

	public int getYear() {
		return yearWheel.getCurrentItem() + 1901;
	}

	public AbstractWheel getYearWheelView() {
		return yearWheel;
	}

	public void setDateOpts(long opts) {
		// Takes effect at once, using the nibble rule in updateWheelVisibility.
		dateOpts = opts;
		updateWheelVisibility();
	}

	public void setDateType(int dateType) {
		int oldDateType = this.dateType;
		this.dateType = dateType;

		// Only an actual change converts the shown date, and setDate keeps the current hour and
		// minute.
		if (oldDateType != dateType) {
			if (oldDateType == 1) {
				Lunar lunar = LunarUtils.solarToLunar(getYear(),
						getMonthOfYear(), getDayOfMonth());
				setDate(lunar.getLunarYear(), lunar.getLunarMonth(), lunar.getLunarDay());
			} else if (oldDateType == 2) {
				// 农历变公历
				int year = getYear();
				int month = getMonthOfYear();
				int day = getDayOfMonth();
				int leapMonth = LunarUtils.getLeapMonth(year);
				
				// getMonthOfYear is position plus one. With leap month 4, position 4 reads 5 and
				// is the leap month, converted as 16; position 5 reads 6 and becomes month 5.
				boolean isLeapMonth = (leapMonth > 0 && month == leapMonth + 1);
				if (leapMonth != 0 && month > leapMonth) {
					month--;
				}

				Calendar c = LunarUtils.lunarToSolar(year, isLeapMonth ? (month + 12)
						: month, day);
				setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DAY_OF_MONTH));
			}
		}
	}
}
