/*
 * DateHolder subtype with a null calendar, creatable only within its package or subclasses.
 */
package oms.mmc.app.almanac.ui.date.calendar.holder;

public class DefaultDate extends DateHolder {

	protected DefaultDate() {
		super(null);
	}

}
