/*
 * A DateHolder whose calendar is null, built only through a protected constructor.
 */
package oms.mmc.app.almanac.ui.date.calendar.holder;

public class NullDate extends DateHolder {

	protected NullDate() {
		super(null);
	}

}
