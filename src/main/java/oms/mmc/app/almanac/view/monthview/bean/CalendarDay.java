package oms.mmc.app.almanac.view.monthview.bean;

/**
 * One day cell of the month view. month is Calendar's 0-based month.
 */
public class CalendarDay {

    public int year;
    public int month;
    public int day;

    /** The line under the number: solar term, festival, lunar month on day 1, else the lunar day. */
    public String lunarText;

    /** An official day off (放假). */
    public boolean holiday;
    /** A working day that makes up for a day off (调休上班). */
    public boolean workday;

    public boolean selected;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
