/*
 * Builds the grid for one month and fills each cell from the lunar calendar library and the
 * festival data, setting the text line under the number and the holiday or make-up workday flags.
 * Cells are placed by their offset from the first weekday, so row and column follow directly from
 * the day number.
 */
package oms.mmc.app.almanac.view.monthview.bean;

import android.text.TextUtils;

import com.nlf.calendar.Holiday;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.velviria.common.ChineseConverter;
import com.velviria.feast.core.Feast;
import com.velviria.feast.core.FeastManager;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.ApplicationHolder;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.util.LocaleUtils;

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

    /**
     * Set only by the month view's selection; buildMonth leaves it false.
     */
    public boolean selected;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The cells of a month in weeks starting on firstDayOfWeek (a Calendar day-of-week). Cells
     * before the 1st and after the last day are null. month is 0-based. With ganzhi the lunar line
     * is the day's 干支.
     */
    public static CalendarDay[][] buildMonth(int year, int month, int firstDayOfWeek, boolean ganzhi) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        // Counts the blank cells before day 1. A month starting on a Wednesday (4) with Monday
        // first (2) gives (4-2+7)%7 = 2 leading blanks.
        int lead = (cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rows are rounded up, so 2 blanks and 31 days give (2+31+6)/7 = 5 rows.
        int rows = (lead + days + 6) / 7;
        CalendarDay[][] grid = new CalendarDay[rows][7];
        // in the app's language, as the day data is (HuangLiFactory)
        boolean traditional = LocaleUtils.getLanguageMode(null) == 1;
        // the festivals and days off of the day data: the settings' switches and the region
        FeastManager feasts = FeastManager.create(LocaleUtils.getLanguageMode(null), LocaleUtils.regionIndex);
        FeastManager.Params params = AlmanacDataLoader.params(ApplicationHolder.getInstance().getApplication());
        for (int d = 1; d <= days; d++) {
            int index = lead + d - 1;
            CalendarDay day = new CalendarDay(year, month, d);
            // The library takes 1-based months, hence month + 1 here and in the feast calls.
            Lunar lunar = Solar.fromYmd(year, month + 1, d).getLunar();
            day.lunarText = ganzhi ? lunar.getDayInGanZhi() : lunarText(lunar, feasts.getFeasts(year, month + 1, d, params));
            if (traditional) {
                // The text is converted after it is chosen, so ganzhi and festival names both
                // follow the language.
                day.lunarText = ChineseConverter.toTraditional(day.lunarText);
            }
            Holiday holiday = feasts.getHoliday(year, month + 1, d);
            if (holiday != null) {
                // A holiday entry is either a day off or a make-up workday; the two flags are
                // never both set.
                day.workday = holiday.isWork();
                day.holiday = !holiday.isWork();
            }
            grid[index / 7][index % 7] = day;
        }
        return grid;
    }

    private static String lunarText(Lunar lunar, List<Feast> feasts) {
        // The text is chosen in order: a solar term, then the first qualifying festival in list
        // order, then the lunar month name on its first day, and otherwise the lunar day.
        if (!TextUtils.isEmpty(lunar.getJieQi())) {
            return lunar.getJieQi();
        }
        for (Feast feast : feasts) {
            // a holiday's own day or a main festival, not a holiday's other days nor the lesser days
            if (feast.festivalType == 0 || feast.festivalType == 2) {
                return feast.name;
            }
        }
        if (lunar.getDay() == 1) {
            return lunar.getMonthInChinese() + "月";
        }
        return lunar.getDayInChinese();
    }
}
