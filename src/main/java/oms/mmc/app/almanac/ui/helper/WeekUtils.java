/*
 * Reorders week-day labels so they start at the user's chosen first day, read as a 1-based index
 * from AlmanacPrefs.getWeekHead. Each method starts at raw index head - 1 and wraps modulo 7.
 * Source arrays need at least 7 entries, and head must be 1 to 7. The label-item variants also
 * color the entries from raw indices 0 and 6 as weekend.
 */
package oms.mmc.app.almanac.ui.helper;

import android.content.Context;
import android.content.res.Resources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.calendar.layout.WeekLabelLayout;

public class WeekUtils {

    public static String[] getShortWeekLabels(Context context) {
        int head = AlmanacPrefs.getWeekHead(context);
        String[] rawWeek = context.getResources().getStringArray(R.array.alc_week_short);
        // Sized to the resource array's length, but only the first 7 slots are filled, so a longer
        // array leaves trailing nulls.
        String[] preparedWeek = new String[rawWeek.length];
        int offset = head - 1;
        for (int i = 0; i < 7; i++) {
            preparedWeek[i] = rawWeek[offset];
            // Example: head 2 gives offsets 1, 2, 3, 4, 5, 6, 0, so raw entry 0 ends up last.
            offset = (offset + 1) % 7;
        }
        return preparedWeek;
    }

    public static String[] getWeekDaysShort(Context context, Resources res) {
        String[] shortDays = res.getStringArray(R.array.alc_data_week_days_s);
        // Same rotation as getShortWeekLabels, applied to the alc_data_week_days_s array from the
        // given resources.
        return rotateWeekLabels(context, shortDays);
    }

    public static String[] rotateWeekLabels(Context context, String[] rawWeek) {
        final int head = AlmanacPrefs.getWeekHead(context);
        // Always returns exactly 7 entries, whatever the input length.
        String[] preparedWeek = new String[7];
        int offset = head - 1;
        for (int i = 0; i < 7; i++) {
            preparedWeek[i] = rawWeek[offset];
            offset = (offset + 1) % 7;
        }
        return preparedWeek;
    }

    public static String[] getWeekDaysEnglish(Context context, Resources res) {
        String[] shortDays = res.getStringArray(R.array.alc_data_week_days_e);
        // Same rotation, applied to the alc_data_week_days_e array.
        return rotateWeekLabels(context, shortDays);
    }

    public static WeekLabelLayout.LabelItem[] getWeekLabelItems(Context context) {
        int head = AlmanacPrefs.getWeekHead(context);
        String[] rawWeek = context.getResources().getStringArray(R.array.alc_week_short);
        WeekLabelLayout.LabelItem[] labelItems = new WeekLabelLayout.LabelItem[7];
        int offset = head - 1;
        for (int i = 0; i < 7; i++) {
            WeekLabelLayout.LabelItem item = new WeekLabelLayout.LabelItem();
            item.text = rawWeek[offset];
            // Weekend is decided by the raw index, not the output position. With head 2, raw index
            // 0 lands last and is still red.
            boolean isWeekend = offset == 0 || offset == 6;
            item.textColorRes = isWeekend ? R.color.oms_mmc_red : R.color.oms_mmc_black;
            labelItems[i] = item;
            offset = (offset + 1) % 7;
        }
        return labelItems;
    }

    public static WeekLabelLayout.LabelItem[] getWeekLabelItemsLight(Context context) {
        int head = AlmanacPrefs.getWeekHead(context);
        String[] rawWeek = context.getResources().getStringArray(R.array.alc_week_short);
        WeekLabelLayout.LabelItem[] labelItems = new WeekLabelLayout.LabelItem[7];
        int offset = head - 1;
        for (int i = 0; i < 7; i++) {
            WeekLabelLayout.LabelItem item = new WeekLabelLayout.LabelItem();
            item.text = rawWeek[offset];
            boolean isWeekend = offset == 0 || offset == 6;
            // Same logic as getWeekLabelItems, with the light palette: alc_dy_primary_light for
            // weekend and alc_dy_gray for weekdays.
            item.textColorRes = isWeekend ? R.color.alc_dy_primary_light : R.color.alc_dy_gray;
            labelItems[i] = item;

            offset = (offset + 1) % 7;
        }
        return labelItems;
    }
}
