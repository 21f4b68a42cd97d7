/*
 * Builds the 4x3 lunar almanac widget from the almanac data loaded for the current moment.
 * buildRemoteViews picks a holiday or workday layout and fills in the solar date, the weekday, two
 * lines of lunar and cyclical text, one solar term or festival, and the yi and ji lists. It then
 * calls applyAlpha to tint three background images from a stored transparency setting. A tap
 * anywhere on the layout sends a ClickWidget broadcast addressed back to this provider.
 */
package oms.mmc.app.almanac.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velviria.alg.lunar.Lunar;
import com.velviria.feast.core.Feast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.data.AlmanacLabels;
import oms.mmc.app.almanac.util.LocaleUtils;

public class AlcWidgetLunar4x3 extends AlcBaseDayWidget {
    @Override
    public ComponentName getComponentName(Context context) {
        return new ComponentName(context, AlcWidgetLunar4x3.class);
    }

    @Override
    protected String getEnableEventId() {
        return "widget_lunar_4x3_enable";
    }

    @Override
    protected String getDisableEventId() {
        return "widget_lunar_4x3_disable";
    }

    // 将透明度百分比转换为0-255的alpha值
    public void applyAlpha(Context context, RemoteViews view) {
        // A stored value of 20 gives abs(100 - 20) * 255 / 100 = 204, so a higher setting makes
        // the backgrounds more transparent. Integer division drops the fraction.
        int alpha = Math.abs(100 - AlmanacPrefs.getIntPrefDefault20(context, "alpha_lunar4x3_key")) * 255 / 100;
        // The ji, yi and content backgrounds all get the same holder drawable, white tint and
        // alpha, so they fade together.
        view.setImageViewResource(R.id.alc_wdt_lunar_ji_bg_image, R.drawable.alc_wdt_weth_shape_holder);
        view.setInt(R.id.alc_wdt_lunar_ji_bg_image, "setColorFilter", Color.WHITE);
        view.setInt(R.id.alc_wdt_lunar_ji_bg_image, "setAlpha", alpha);
        view.setImageViewResource(R.id.alc_wdt_lunar_yi_bg_image, R.drawable.alc_wdt_weth_shape_holder);
        view.setInt(R.id.alc_wdt_lunar_yi_bg_image, "setColorFilter", Color.WHITE);
        view.setInt(R.id.alc_wdt_lunar_yi_bg_image, "setAlpha", alpha);
        view.setImageViewResource(R.id.alc_wdt_lunar_content_bg_image, R.drawable.alc_wdt_weth_shape_holder);
        view.setInt(R.id.alc_wdt_lunar_content_bg_image, "setColorFilter", Color.WHITE);
        view.setInt(R.id.alc_wdt_lunar_content_bg_image, "setAlpha", alpha);
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        Calendar c = Calendar.getInstance();
        AlmanacData data = AlmanacDataLoader.load(context, c);

        int languageMode = LocaleUtils.getLanguageMode(context);

        boolean isHoliday = data.isHoliday;
        // The holiday flag only chooses the layout. The same view ids are written below whichever
        // layout is picked.
        RemoteViews view = new RemoteViews(context.getPackageName(),
                isHoliday ? R.layout.alc_wdt_lunar_fest_4x3 : R.layout.alc_wdt_lunar_work_4x3);
        // 公历
        view.setTextViewText(R.id.alc_wdt_date_text,
                getFormattedString(context, R.string.alc_wdt_date, data.solarYear, data.solarMonth + 1));

        // data.week is used as a 1-based weekday, so a value of 1 selects the first entry of the
        // long week-name array.
        view.setTextViewText(R.id.alc_wdt_week_text, getStringArray7(context, R.array.alc_week_long)[data.week - 1]);
        view.setTextViewText(R.id.alc_wdt_day_text, String.valueOf(data.solarDay));

        // 农历
        StringBuilder lunar = new StringBuilder();
        // The first line is the lunar month and day. The second line joins the cyclical year,
        // month, day and hour with single spaces, and only the day is passed through formatGanZhi.
        lunar.append(Lunar.getLunarMonthString(data.lunarMonth)).append(data.lunarDayStr);
        lunar.append("\n");
        lunar.append(data.cyclicalYearStr).append(" ");
        lunar.append(data.cyclicalMonthStr).append(" ");
        lunar.append(AlmanacTextFormatter.formatGanZhi(data.cyclicalDayStr)).append(" ");
        lunar.append(data.cyclicalTimeStr);
        view.setTextViewText(R.id.alc_wdt_lunar_text, lunar);

        // 节气或者节日
        String jieqi = "";
        // A solar term takes precedence. Only when its string is null or empty is the first
        // festival's name used, and with neither the text stays an empty string.
        if (!TextUtils.isEmpty(data.jieQiStr)) {
            jieqi = data.jieQiStr;
        } else {
            List<Feast> fesas = new ArrayList<Feast>();
            fesas.addAll(data.festivalList);
            if (fesas.size() > 0) {
                jieqi = fesas.get(0).name;
            }
        }

        // The festival view is made visible on every build, even when the text to show is empty.
        view.setViewVisibility(R.id.alc_wdt_fes_text, View.VISIBLE);

        view.setTextViewText(R.id.alc_wdt_fes_text, jieqi);

        // Both titles depend on the language mode read at the start, so they follow the locale
        // setting rather than fixed strings.
        view.setTextViewText(R.id.alc_wdt_yi_title_text, AlmanacLabels.getYiTitle(context, languageMode));
        view.setTextViewText(R.id.alc_wdt_ji_title_text, AlmanacLabels.getJiTitle(context, languageMode));

        view.setTextViewText(R.id.alc_wdt_yi_content_text, AlmanacTextFormatter.format(data.yidata.toString()));
        view.setTextViewText(R.id.alc_wdt_ji_content_text, AlmanacTextFormatter.format(data.jidata.toString()));

        applyAlpha(context, view);

        // 点击
        Intent itemClickIntent = new Intent("oms.mmc.app.almanac.ClickWidget");
        itemClickIntent.setComponent(getComponentName(context));
        // Request code 133 is also used by the 1x1 widget. The intent names this provider's
        // component, so the two pending intents stay distinct.
        PendingIntent itemPendingIntent = PendingIntent.getBroadcast(context, 133, itemClickIntent, 0);
        view.setOnClickPendingIntent(R.id.alc_wdt_layout, itemPendingIntent);
        return view;
    }

}
