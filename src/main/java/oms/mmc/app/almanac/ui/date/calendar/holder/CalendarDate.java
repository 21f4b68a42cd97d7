/*
 * DateHolder subtype that only passes the given Calendar up unchanged.
 */
package oms.mmc.app.almanac.ui.date.calendar.holder;

import java.util.Calendar;

/**
 * Calendar Date
 * 
 */
public class CalendarDate extends DateHolder {

	public CalendarDate(Calendar lunar) {
		super(lunar);
	}

}
