/*
 * Four wheels pick a calendar type (0 solar, otherwise lunar), a year, a month and a day, and the
 * end of each scroll on any wheel re-applies the whole selection through setDate. setDate fits the
 * month and day to the chosen year and type. It swaps the month list between solar months and
 * lunar months (with the year's leap month inserted), then refills the day list to the month's
 * length. Month items carry a label and a month number, and a lunar leap month is numbered as its
 * base month plus 12. The getters turn wheel positions back into calendar values.
 */
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;

import oms.mmc.R;
import com.velviria.alg.lunar.LunarUtils;
import oms.mmc.widget.adapter.ArrayWheelTextAdapter;
import oms.mmc.widget.adapter.BaseWheelTextAdapter;
import oms.mmc.widget.adapter.NumericWheelTextAdapter;

public class LunarDatePicker extends FrameLayout implements WheelView.OnWheelChangedListener, WheelView.OnWheelScrollListener {

	private WheelView typeWheel;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	/**
	 * Adapters are created once in initView; afterwards setDate replaces the item lists of the
	 * month and day adapters instead of recreating them.
	 */
	private ArrayWheelTextAdapter<String> typeAdapter;
	private NumericWheelTextAdapter yearAdapter;
	private PickerMonthAdapter monthAdapter;
	private ArrayWheelTextAdapter<String> dayAdapter;

	/**
	 * Pairs a month label with its month number: 1 to 12 for regular months, or leap month plus 12
	 * for a lunar leap month, so a lookup never depends on wheel position alone.
	 */
	class PickerMonthItem {
		String text;
		int		month;

		public PickerMonthItem(String text, int month) {
			this.text = text;
			this.month = month;
		}
	}

	/**
	 * Both lists are numbered from 1 in string-array order and stay unchanged; PickerMonthAdapter
	 * builds leap-month variants as new arrays copied from lunarMonths.
	 */
	private PickerMonthItem[]	solarMonths, lunarMonths;
	private String[]			dayNames, lunarDayNames;

	public LunarDatePicker(Context context) {
		super(context);
		initView(context);
	}

	public LunarDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.oms_mmc_lunar_date_layout, this);

		typeWheel = (WheelView) findViewById(R.id.lunar_date_type);
		yearWheel = (WheelView) findViewById(R.id.lunar_date_year);
		monthWheel = (WheelView) findViewById(R.id.lunar_date_month);
		dayWheel = (WheelView) findViewById(R.id.lunar_date_day);

		String[] months = context.getResources().getStringArray(R.array.oms_mmc_calendar_month);
		solarMonths = new PickerMonthItem[months.length];
		for (int i = 0; i < months.length; i++) {
			solarMonths[i] = new PickerMonthItem(months[i], i + 1);
		}

		months = context.getResources().getStringArray(R.array.oms_mmc_lunar_month);
		lunarMonths = new PickerMonthItem[months.length];
		for (int i = 0; i < months.length; i++) {
			lunarMonths[i] = new PickerMonthItem(months[i], i + 1);
		}

		// Solar day labels are the bare numbers 1 to 31; buildDayItems cuts them to the length of
		// the month.
		dayNames = new String[31];
		for (int i = 1; i <= dayNames.length; i++) {
			dayNames[i - 1] = String.valueOf(i);
		}
		lunarDayNames = context.getResources().getStringArray(R.array.oms_mmc_lunar_day);

		typeAdapter = new ArrayWheelTextAdapter<String>(context, context.getResources().getStringArray(R.array.oms_mmc_date_type));
		// Year wheel position 0 is 1901, so every conversion between position and year adds or
		// subtracts 1901.
		yearAdapter = new NumericWheelTextAdapter(context, 1901, 2049);
		monthAdapter = new PickerMonthAdapter(context, 0);
		// The day list starts empty and gets its items from the first setDate call.
		dayAdapter = new ArrayWheelTextAdapter<String>(getContext(), new String[] {});

		typeAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		typeAdapter.setItemTextResource(R.id.date_text);
		yearAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		yearAdapter.setItemTextResource(R.id.date_text);
		monthAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		monthAdapter.setItemTextResource(R.id.date_text);
		dayAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		dayAdapter.setItemTextResource(R.id.date_text);

		// type
		typeWheel.setViewAdapter(typeAdapter);
		typeWheel.setCurrentItem(0);
		typeWheel.addScrollingListener(this);
		// year
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addScrollingListener(this);
		// The year, month and day wheels wrap around; the type wheel does not.
		yearWheel.setCyclic(true);
		// month
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.addScrollingListener(this);
		monthWheel.setCyclic(true);
		// day
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.addScrollingListener(this);
		dayWheel.setCyclic(true);
	}

	/**
	 * Returns the first count labels from the solar or lunar day-name array, so count must not
	 * exceed that array's length or arraycopy throws. For example, type 0 with count 30 gives "1"
	 * to "30".
	 */
	private String[] buildDayItems(int type, int count) {
		String[] ret = new String[count];
		System.arraycopy(type == 0 ? dayNames : lunarDayNames, 0, ret, 0, ret.length);
		return ret;
	}

	/**
	 * Applies a full date, where year is absolute, month is 1 to 12 or leap month plus 12, and day
	 * is 1-based. Order matters: the month list must be rebuilt before indexOfLunarMonth searches
	 * it, and day is clamped to maxDay before the day wheel moves.
	 */
	public void setDate(int type, int year, int month, int day) {
		int monVal = 0;
		int maxDay = 0;

		typeWheel.setCurrentItem(type);

		// Lunar mode caps the year wheel one year lower than solar mode; position 0 still means
		// 1901 in both.
		yearAdapter.setMaxValue(type == 0 ? 2049 : 2048);
		yearWheel.setCurrentItem(year - 1901);
		// A leap month code stays only in lunar mode, for a year with that leap month.
		if (month > 12 && (type == 0 || month - 12 != LunarUtils.getLeapMonth(year))) {
			// For example, month 17 stays 17 only in lunar mode when the year's leap month is 5;
			// otherwise it becomes month 5.
			month -= 12;
		}

		if (type == 0) { // solar date
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DATE, 1);
			// The day is set to 1 so that the current day of the month cannot roll the date into
			// the next month before getActualMaximum reads it; year 2000, month 2 gives 29.
			maxDay = c.getActualMaximum(Calendar.DATE);
			monthAdapter.resetToSolarMonths();
		} else { // lunar date
			int leapMonth = LunarUtils.getLeapMonth(year);
			// Inserts the year's leap month into the list, or falls back to plain lunarMonths when
			// getLeapMonth returns 0 or less.
			monthAdapter.setLeapMonth(leapMonth);
			// a leap month is passed as its month number plus 12
			boolean hasLeap = month > 12 ? (month - 12 == leapMonth) : false;
			if (hasLeap) {
				maxDay = LunarUtils.getLeapMonthDays(year);
			} else {
				maxDay = LunarUtils.getLunarMonthDays(year, month);
			}
		}
		// Looks up the month number in whichever list is current. It returns 0 when the number is
		// absent.
		monVal = monthAdapter.indexOfLunarMonth(month);
		monthWheel.setCurrentItem(monVal);

		day = day > maxDay ? maxDay : day;
		// A maxDay of -1 leaves the previous day list in place.
		if (maxDay != -1) {
			dayAdapter.setItems(buildDayItems(type, maxDay));
		}
		dayWheel.setCurrentItem(day - 1);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the item's month number rather than its position, so a leap month keeps its
		// plus-12 code when the date is re-applied.
		int month = monthAdapter.getItem(monthWheel.getCurrentItem()).month;
		setDate(typeWheel.getCurrentItem(), yearWheel.getCurrentItem() + 1901, month, dayWheel.getCurrentItem() + 1);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Re-applies the current selection after a scroll on any wheel, so the month list and the
		// day count follow a new year, type or month.
		int month = monthAdapter.getItem(monthWheel.getCurrentItem()).month;
		setDate(typeWheel.getCurrentItem(), yearWheel.getCurrentItem() + 1901, month, dayWheel.getCurrentItem() + 1);
	}

	public int getDayOfMonth() {
		return dayWheel.getCurrentItem() + 1;
	}

	public WheelView getDayWheelView() {
		return dayWheel;
	}

	/**
	 * Returns the wheel position plus 1, not the month number. In a lunar year with leap month 4,
	 * regular month 5 sits at position 5 and reports 6.
	 */
	public int getMonthOfYear() {
		return monthWheel.getCurrentItem() + 1;
	}

	public WheelView getMonthWheelView() {
		return monthWheel;
	}

	public int getType() {
		return typeWheel.getCurrentItem();
	}

	public WheelView getTypeWheelView() {
		return typeWheel;
	}

	public int getYear() {
		return yearWheel.getCurrentItem() + 1901;
	}

	public WheelView getYearWheelView() {
		return yearWheel;
	}

	/**
	 * Wheel adapter over a month array that can be swapped; the constructor's type picks the
	 * starting list, and each later swap notifies the wheel.
	 */
	private class PickerMonthAdapter extends BaseWheelTextAdapter {
		private PickerMonthItem[]	items;
		private Context				context;

		protected PickerMonthAdapter(Context context, int type) {
			super(context);
			this.context = context;
			items = type == 0 ? solarMonths : lunarMonths;
		}

		@Override
		public int getItemsCount() {
			return items != null ? items.length : 0;
		}

		public PickerMonthItem getItem(int index) {
			return items[index];
		}

		/**
		 * Searches the current list for the month number and returns index 0 when it is absent;
		 * for example, 17 in the solar list selects the first month.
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
			// An index out of range gives null text instead of throwing.
			if (index >= 0 && items != null && index < items.length) {
				return items[index].text;
			}
			return null;
		}

		/**
		 * Builds a 13-entry list: regular months 1 to leapMonth, then the leap item labelled from
		 * the leap-month strings and numbered leapMonth plus 12, then the remaining months. With
		 * leap month 4, positions 0 to 3 hold months 1 to 4, position 4 holds leap 4 (16), and
		 * positions 5 to 12 hold months 5 to 12. All 13 slots are filled only when lunarMonths
		 * holds 12 entries.
		 */
		public void setLeapMonth(int leapMonth) {
			if (leapMonth > 0) {
				PickerMonthItem[] added = new PickerMonthItem[13];
				// copy old lunar month
				System.arraycopy(lunarMonths, 0, added, 0, leapMonth);
				String[] leaps = context.getResources().getStringArray(R.array.oms_mmc_leap_month);
				String leapName = leaps[leapMonth - 1];
				added[leapMonth] = new PickerMonthItem(leapName, leapMonth + 12);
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
