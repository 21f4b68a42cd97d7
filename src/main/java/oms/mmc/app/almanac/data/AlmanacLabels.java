/*
 * Hands the widgets and notifications their yi/ji titles, yi/ji labels and weekday names; each
 * text comes from the resources of the given context, so it follows that context's language.
 */
package oms.mmc.app.almanac.data;

import android.content.Context;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.helper.WeekUtils;

/**
 * Labels of the widgets and notifications, from the app's resources (which follow the language
 * the app applies).
 */
public class AlmanacLabels {

    /**
     * The titles use the home page's shichen strings, while getYiLabel and getJiLabel read the
     * separate almanac_huangli strings.
     */
    public static CharSequence getYiTitle(Context context, int languageMode) {
        return context.getString(R.string.alc_hl_home_shichen_yi);
    }

    public static CharSequence getJiTitle(Context context, int languageMode) {
        return context.getString(R.string.alc_hl_home_shichen_ji);
    }

    /** 宜 alone: the notifications add their own "：". */
    public static CharSequence getYiLabel(Context context, int languageMode) {
        return context.getString(R.string.almanac_huangli_yi);
    }

    public static CharSequence getJiLabel(Context context, int languageMode) {
        return context.getString(R.string.almanac_huangli_ji);
    }

    /** Short weekday names from the user's first weekday. */
    public static String[] getWeekNames(Context context, int languageMode) {
        return WeekUtils.getShortWeekLabels(context);
    }
}
