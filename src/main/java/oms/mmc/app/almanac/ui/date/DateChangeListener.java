/*
 * Callbacks the date screens use to reach the home fragment: picking and selecting dates, title
 * and today actions, and menu requests for notes, ganzhi, settings and cards.
 */
package oms.mmc.app.almanac.ui.date;

import java.util.Calendar;

/**
 * 日期改变的时候，弹出的日期选择器的回调
 */
public interface DateChangeListener {

    void onDateSelected(Calendar date);

    void onDateChanging(Calendar calendar);  //正在改变日期，通常是弹出日期选择器的时候处理

    Calendar getCurrentDate();

    void onDateTitleClick();

    void onTodaySelected();

    void onNoteListRequested();

    void onGanzhiToggled();

    void onSettingsRequested();

    void onCardManageRequested();

    void onCalendarDateChanged(Calendar calendar);
}
