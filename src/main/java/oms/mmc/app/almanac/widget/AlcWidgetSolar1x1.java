/*
 * Builds the 1x1 widget, which shows today's day of month with the lunar month and day, and makes
 * a tap send the ClickWidget broadcast back to this provider.
 */
package oms.mmc.app.almanac.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.velviria.alg.lunar.Lunar;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;

public class AlcWidgetSolar1x1 extends AlcBaseDayWidget {
    @Override
    public ComponentName getComponentName(Context context) {
        return new ComponentName(context, AlcWidgetSolar1x1.class);
    }

    @Override
    protected String getEnableEventId() {
        return "widget_day_1x1_enable";
    }

    @Override
    protected String getDisableEventId() {
        return "widget_day_1x1_disable";
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        Calendar c = Calendar.getInstance();
        AlmanacData data = AlmanacDataLoader.load(context, c);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.alc_wdt_solar_1x1);
        // 设置日期
        view.setTextViewText(R.id.alc_wdt_day_text, String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        // 设置农历
        StringBuilder lunar = new StringBuilder();
        lunar.append(Lunar.getLunarMonthString(data.lunarMonth)).append(data.lunarDayStr);
        view.setTextViewText(R.id.alc_wdt_lunar_text, lunar);
        // 点击
        Intent itemClickIntent = new Intent("oms.mmc.app.almanac.ClickWidget");
        itemClickIntent.setComponent(getComponentName(context));
        // This uses the same request code 133 as the 4x3 lunar widget. The component set on the
        // intent keeps the two pending intents apart.
        PendingIntent itemPendingIntent = PendingIntent.getBroadcast(context, 133, itemClickIntent, 0);
        view.setOnClickPendingIntent(R.id.alc_wdt_layout, itemPendingIntent);
        return view;
    }
}
