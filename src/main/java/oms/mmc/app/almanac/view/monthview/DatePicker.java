/*
 * Wraps a single MonthView and forwards every setting and listener to it. Its only work of its own
 * is setting the first weekday from the settings at construction, before any date is set from
 * outside.
 */
package oms.mmc.app.almanac.view.monthview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import oms.mmc.app.almanac.listener.MonthViewListeners;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.view.monthview.cons.DPMode;
import oms.mmc.app.almanac.view.monthview.draw.MonthDecorator;

/**
 * The month calendar of the calendar screen: a MonthView whose weeks start on the weekday set in
 * the settings (the same head the week labels use).
 */
public class DatePicker extends FrameLayout {

    private final MonthView monthView;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthView = new MonthView(context);
        // Rebuilds the grid so the columns match the weekday head; by this point the MonthView
        // already shows the current month.
        monthView.setFirstDayOfWeek(AlmanacPrefs.getWeekHead(context));
        // Full width; the MonthView measures its own height from the width and the number of week
        // rows.
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * month is Calendar's 0-based month.
     */
    public void setDate(int year, int month, int day) {
        monthView.setDate(year, month, day);
    }

    public void setMode(DPMode mode) {
        monthView.setMode(mode);
    }

    public void setLunarDayDisplay(boolean display) {
        monthView.setLunarDayDisplay(display);
    }

    public void setTodayDisplay(boolean display) {
        monthView.setTodayDisplay(display);
    }

    public void setShowGanzhi(boolean show) {
        monthView.setShowGanzhi(show);
    }

    public void setDPDecor(MonthDecorator decorator) {
        monthView.setDPDecor(decorator);
    }

    public void setOnDateChangeListener(MonthView.OnDateChangeListener listener) {
        monthView.setOnDateChangeListener(listener);
    }

    public void setOnDatePickedListener(MonthViewListeners.OnMonthSelectListener listener) {
        monthView.setOnDatePickedListener(listener);
    }
}
