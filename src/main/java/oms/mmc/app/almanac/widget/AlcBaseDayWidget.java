/*
 * Limits a widget's timed refreshes to once per day or per language change. shouldUpdate keeps,
 * for each subclass, the last refresh time and language mode in the "widget_day" preferences and
 * compares them with now.
 */
package oms.mmc.app.almanac.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.util.Logger;

/**
 * 按天刷新的widget
 * 只有在日期或语言变化时才会刷新widget
 *
 */
public abstract class AlcBaseDayWidget extends AlcBaseWidget {

    @Override
    protected boolean shouldUpdate(Context context, Intent intent) {
        SharedPreferences sp = AlmanacPrefs.getPrefs(context, "widget_day");
        // Keys use the subclass simple name, so AlcWidgetLunar2x3 stores
        // "alc_last_time_AlcWidgetLunar2x3" and each widget type tracks its own refresh.
        String suffix = this.getClass().getSimpleName();
        Logger.e("[widget] suffix= " + suffix);
        String lastTimeIndex = "alc_last_time_" + suffix;
        String lastLanIndex = "alc_last_lan_" + suffix;
        long lastTime = sp.getLong(lastTimeIndex, 0);
        // Defaulting to the current mode means a missing language entry alone never forces an
        // update; the zero time default does.
        int lastLan = sp.getInt(lastLanIndex, LocaleUtils.getLanguageMode(context));
        boolean shouldUpdate = true;

        int currLanguageMode = LocaleUtils.getLanguageMode(context);
        long currTime = System.currentTimeMillis();

        if (0 != lastTime // 拿到的值为0，有问题，直接更新
                && DateUtils.isSameDayMillis(lastTime, currTime) // 不是同一天，才需要更新
                && lastLan == currLanguageMode // 语言模式相同，才可以不更新
        ) {
            shouldUpdate = false;
        } else {
            // Only an update records now and the current language. For example, stored 23:50 and
            // now 00:05 on the next day fall on different days, so the widget refreshes and the
            // new values are saved with a synchronous commit.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(lastLanIndex, currLanguageMode);
            editor.putLong(lastTimeIndex, currTime);
            editor.commit();
        }

        return shouldUpdate;
    }
}
