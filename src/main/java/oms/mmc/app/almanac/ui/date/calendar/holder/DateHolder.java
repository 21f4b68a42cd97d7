/*
 * Base wrapper around a public Calendar field; toString prints it through TimeFormatter behind an
 * "[ems] date:" prefix.
 */
package oms.mmc.app.almanac.ui.date.calendar.holder;

import com.velviria.common.TimeFormatter;

import java.util.Calendar;

/**
 * Base Date
 * 
 */
public class DateHolder {

	public Calendar calendar;

	public DateHolder(Calendar lunar) {
		this.calendar = lunar;
	}

	@Override
	public String toString() {
		return "[ems] date: " + TimeFormatter.format(calendar);
	}
}
