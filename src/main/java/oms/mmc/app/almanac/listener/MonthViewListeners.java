package oms.mmc.app.almanac.listener;

import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;

public interface MonthViewListeners {

	/**
	 * Receives the CalendarDay that became selected.
	 */
	interface OnMonthSelectListener{
		void onDaySelected(CalendarDay day);
	}

}
