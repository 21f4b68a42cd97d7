/*
 * Opens a CalendarPopup date picker and turns the picked fields into a Calendar, a Lunar and a
 * display string, which it passes to onDateSelected. The popup is cached and rebuilt only when
 * different flags are requested. The type given to the show call is stored and echoed back as
 * onDateSelected's type argument. Picker type 1 is read as a solar date; any other type is read as
 * a lunar date, where a leap month shifts the month numbering.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.view.Gravity;
import android.widget.Toast;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.common.TimeFormatter;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.popup.CalendarPopup;
import oms.mmc.app.almanac.view.DatePickerView;

public abstract class DatePickerFragment extends ThemedFragment implements CalendarPopup.CalendarPopupListener {
	private int pickerType;
	private long pickerFlags;
	private CalendarPopup calendarPopup;
	
	/**
	 * 默认调用{@link #showDatePickerWithFlags(Calendar, long, int)}
	 * @param c 当前的时间
	 * @param type 用于回调标记的类型信息
	 */
	protected void showDatePicker(Calendar c, int type) {
		// This applies a fixed default flag set.
		showDatePickerWithFlags(c, 1048320L, type);
	}
	
	/**
	 * 日期选择框
	 * @param c 当前的时间
	 * @param pickerFlags 选择器的标记
	 * @param type 用于回调标记的类型信息
	 */
	protected void showDatePickerWithFlags(Calendar c, long pickerFlags, int type) {
		// The flags are compared before this.pickerFlags is updated, so a new popup is built on
		// first use or when the flags differ, and is reused otherwise.
		if (calendarPopup == null || pickerFlags != this.pickerFlags) {
			calendarPopup = new CalendarPopup(getActivity(), pickerFlags, this);
		}
		
		this.pickerType = type;
		this.pickerFlags = pickerFlags;
		calendarPopup.showWithCalendar(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, c);
	}
	
	protected void onDateSelected(int which, int type, String dateStr, Calendar calendar, Lunar lunar) {
		
	};
	
	/**
	 * 日期选择回调
	 */
	@Override
	public void onDatePicked(DatePickerView dataPickView, int dataPickerType, int year, int month, int dayOfMonth, int hourOfDay, int minute,
			String dateString) {
		// Years outside 1901–2048 only show a toast, and onDateSelected is not called.
		if (year > 2048 || year < 1901) {
			Toast.makeText(getActivity(), R.string.almanac_zeri_start_error_tips2, Toast.LENGTH_LONG).show();
			return;
		}
		
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, so seconds and milliseconds in the result are 0.
		calendar.clear();

		Lunar lunar = null;
		
		String dateStr = null;
		if (1 == dataPickerType) {
			// Calendar months are zero-based, while the picker's months start at 1.
			calendar.set(year, month - 1, dayOfMonth, hourOfDay, minute);
			lunar = LunarUtils.solarToLunar(calendar);
			dateStr = getResources().getString(R.string.alc_base_date_format_ymd, year, TimeFormatter.format(month), TimeFormatter.format(dayOfMonth));
		} else {
			// In the lunar branch the picker counts a leap month as its own entry after its base
			// month.
			int runYearMonth = LunarUtils.getLeapMonth(year);
			
			boolean isL = false;
			if (runYearMonth > 0) {
				int runValueMonth = runYearMonth + 1; // 闰月
				
				if (month == runValueMonth) {
					isL = true;
				}
			}
			
			// Months after the leap entry move down by one. For example, with leap month 4, picker
			// month 5 sets isL and becomes 4, and picker month 6 becomes 5.
			if (runYearMonth != 0 && month > runYearMonth) {
				month--;
			}
			
			// A leap month is passed to lunarToSolar as month + 12; other months are passed
			// unchanged.
			calendar = LunarUtils.lunarToSolar(year, isL ? month + 12 : month, dayOfMonth, hourOfDay);
			// The Lunar is recomputed from the resulting solar date instead of being built from
			// the picked fields.
			lunar = LunarUtils.solarToLunar(calendar);
			
			String[] months = getResources().getStringArray(R.array.oms_mmc_lunar_month);
			String[] days = getResources().getStringArray(R.array.oms_mmc_lunar_day);
			
			// The name arrays are indexed from the adjusted month and the day, both starting at 1.
			String monthName = months[month - 1];
			if (isL) {
				monthName = getResources().getString(R.string.alc_lunar_text) + monthName;
			}
			
			dateStr = getResources().getString(R.string.almanac_calendar_year_month_day_lunar, year, monthName, days[dayOfMonth - 1]);
		}
		
		// dataPickerType arrives as which, and the type stored by the last show call arrives as
		// type.
		onDateSelected(dataPickerType, pickerType, dateStr, calendar, lunar);
	}
}
