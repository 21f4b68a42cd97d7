/*
 * Another DateHolder subtype; it stores the passed Calendar and adds nothing.
 */
package oms.mmc.app.almanac.ui.date.calendar.holder;

import java.util.Calendar;

public class CalendarValue extends DateHolder {

	public CalendarValue(Calendar lunar) {
		super(lunar);
	}

}
