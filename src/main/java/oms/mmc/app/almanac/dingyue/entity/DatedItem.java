/*
 * A date holder built from a Calendar that also carries an integer index set at construction.
 */
package oms.mmc.app.almanac.dingyue.entity;

import java.util.Calendar;

import oms.mmc.app.almanac.ui.date.calendar.holder.DateHolder;

public class DatedItem extends DateHolder {
    public int index;
    public DatedItem(Calendar calendar, int index) {
        super(calendar);
        this.index = index;
    }
}
