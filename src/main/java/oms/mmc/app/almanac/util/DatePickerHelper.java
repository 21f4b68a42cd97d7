/*
 * Shows a CalendarPopup over the activity window and, when the user picks a date, turns the picked
 * values into a Calendar and a formatted label. Solar picks (type 1) are set straight into the
 * Calendar. Lunar picks first have their month index adjusted for a leap month and are then
 * converted with LunarUtils.lunarToSolar. formatDateText writes the text chosen by the flag into
 * the TextView, and only after that is the listener called. The context must be an Activity,
 * because its decor view anchors the popup.
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.popup.CalendarPopup;
import oms.mmc.app.almanac.view.DatePickerView;

public class DatePickerHelper {
    /**
     * Called after the label has been written. For lunar picks, cal is the lunarToSolar result
     * with the picked hour and minute set on it.
     */
    public interface DateSetListener {
        void onDateSet(int type, TextView tv, Calendar cal);
    }

    /**
     * 显示日期选择弹窗，选定后把格式化的日期写到 showEditView 上，并回调 listener
     *
     * @param context      上下文，需为 Activity
     * @param showEditView 要显示的View
     * @param listener     日期设置监听器
     * @param cal          显示时的默认时间
     * @param flag         显示格式标记
     */
    public static void showPicker(Context context, final TextView showEditView, DateSetListener listener, Calendar cal, final long flag) {
        // Passes 3 as the popup's minute step.
        showPickerWithStep(context, showEditView, listener, cal, flag, 3);
    }

    public static void showPickerWithStep(final Context context, final TextView showEditView, final DateSetListener listener, Calendar cal, final long flag, long minuteStep) {
        CalendarPopup calendarPopup = new CalendarPopup(context, flag, minuteStep, new CalendarPopup.CalendarPopupListener() {
            @Override
            public void onDatePicked(DatePickerView view, int type, int year, int month, int day, int hour, int minute, String timezone) {

                Calendar calendar = Calendar.getInstance();
                // clear() zeroes seconds and milliseconds, so a solar pick holds exactly the
                // picked minute.
                calendar.clear();
                if (1 == type) {//阳历
                    // The picker month is 1-based and Calendar months are 0-based, so a pick of
                    // month 3 sets Calendar.MONTH to 2.
                    calendar.set(year, month - 1, day, hour, minute);
                    String yearStr = String.valueOf(year);
                    String monthStr = padTwoDigits(month);
                    String dayStr = padTwoDigits(day);
                    String hourStr = padTwoDigits(hour);
                    String minuteStr = padTwoDigits(minute);
                    formatDateText(context, showEditView, type, flag, yearStr, monthStr, dayStr, hourStr, minuteStr);
                } else {//阴历
                    int resMun = com.velviria.alg.lunar.LunarUtils.getLeapMonth(year);
                    boolean isLeapmonth = false;
                    // The picker lists the leap month right after its regular month, so picker
                    // month resMun + 1 is the leap one. With resMun 4, picker month 5 is marked
                    // leap, drops to 4 and is passed to lunarToSolar as 4 + 12 = 16. Picker month
                    // 6 drops to 5.
                    if (resMun > 0) {
                        if (month == resMun + 1) {
                            isLeapmonth = true;
                        }
                    }
                    // 闰月及其之后的月份下标减一
                    if (0 != resMun) {
                        if (month > resMun) {
                            month--;
                        }
                    }
                    if (isLeapmonth) {
                        calendar = com.velviria.alg.lunar.LunarUtils.lunarToSolar(year, month + 12, day);
                    } else {
                        calendar = com.velviria.alg.lunar.LunarUtils.lunarToSolar(year, month, day);
                    }
                    // Keeps the converted date but replaces its hour and minute with the picked
                    // ones.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
                    String[] monArray = context.getResources().getStringArray(R.array.oms_mmc_lunar_month);
                    String[] dayArray = context.getResources().getStringArray(R.array.oms_mmc_lunar_day);
                    String lunarYear = String.valueOf(year);
                    // The lunar name arrays are indexed with the adjusted month, so a leap month
                    // shows its regular month's name with alc_lunar_text in front.
                    String lunarMonth = monArray[month - 1];
                    String lunarDay = dayArray[day - 1];
                    if (isLeapmonth) {
                        lunarMonth = context.getResources().getString(R.string.alc_lunar_text) + lunarMonth;
                    }
                    String hourStr = padTwoDigits(hour);
                    String minuteStr = padTwoDigits(minute);
                    formatDateText(context, showEditView, type, flag, lunarYear, lunarMonth, lunarDay, hourStr, minuteStr);
                }
                // calendar may have been reassigned from lunarToSolar, hence the null check before
                // calling back.
                if (null != listener && null != calendar) {
                    listener.onDateSet(type, showEditView, calendar);
                }
            }
        });
        // A context that is not an Activity throws ClassCastException here.
        View v = ((Activity) context).getWindow().getDecorView();
        calendarPopup.showWithCalendar(v, 0, cal);
    }

    private static String padTwoDigits(int value) {
        // Pads to two digits: 7 becomes "07", 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // 按 flag 选定的格式拼出日期文字，type 为 1 时用阳历格式
    private static void formatDateText(Context context, TextView tv, int type, long flag, String year, String month, String day, String hour, String minute) {
        // Each flag handled below picks a solar or lunar format string. A flag that matches none
        // leaves the builder empty, so the TextView's text is cleared.
        StringBuffer sb = new StringBuffer();
        if (flag == 1048575L) {
            int str = R.string.alc_date_format_ymdhm_text;
            if (1 != type) {
                str = R.string.alc_date_format_ymdhm_lunar_text;
            }
            sb.append(context.getResources().getString(str, year, month, day, hour, minute));
        } else if (flag == 1048560L) {
            int str = R.string.alc_date_format_ymdh_text;
            if (1 != type) {
                str = R.string.alc_date_format_ymdh_lunar_text;
            }
            sb.append(context.getResources().getString(str, year, month, day, hour));
        } else if (flag == 1048320L) {
            int str = R.string.alc_date_format_ymd_text;
            if (1 != type) {
                str = R.string.alc_date_format_ymd_lunar_text;
            }
            sb.append(context.getResources().getString(str, year, month, day));
        } else if (flag == 1044480L) {
            int str = R.string.alc_date_format_ym_text;
            if (1 != type) {
                str = R.string.alc_date_format_ym_lunar_text;
            }
            sb.append(context.getResources().getString(str, year, month));
        } else if (flag == 983040L) {
            int str = R.string.alc_date_format_y_text;
            if (1 != type) {
                str = R.string.alc_date_format_y_lunar_text;
            }
            sb.append(context.getResources().getString(str, year, month));
        } else if (flag == 255L) {
            int str = R.string.alc_date_format_hm_text;
            sb.append(context.getResources().getString(str, hour, minute));
        }
        tv.setText(sb.toString());
    }
}
