/*
 * Builds the 4x2 weather widget, which shows a clock time, a three-line date with an enlarged bold
 * day, the lunar date, and the yi and ji lists. It also shows the current weather for the first
 * cached city. The weather is requested while the views are built, and when a result arrives its
 * callback sets the temperature and icon and pushes the views to every instance of this provider.
 * Three click targets broadcast private actions back to this provider, and onReceive turns them
 * into opening the home screen, opening weather details, or refreshing the weather or choosing a
 * city. onEnabled and onDisabled keep a weather-widget flag in step with whether any instance
 * exists.
 */
package oms.mmc.app.almanac.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;
import com.velviria.alg.lunar.Lunar;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.service.WethRequestService;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.weather.CityChoiceActivity;
import oms.mmc.app.almanac.weather.WeatherDetailActivity;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;

public class AlcWidgetWeather4x2 extends AlcBaseWidget {

    /**
     * Each click target below broadcasts one of these actions to this provider, and onReceive
     * matches them with equals.
     */
    private static final String ACTION_HOME = "action_home";
    private static final String ACTION_WEATHER = "action_weth";
    private static final String ACTION_WEATHER_UPDATE = "action_weth_update";

    @Override
    public ComponentName getComponentName(Context context) {
        return new ComponentName(context, AlcWidgetWeather4x2.class);
    }

    @Override
    protected String getEnableEventId() {
        return "widget_weth_4x2_enable";
    }

    @Override
    protected String getDisableEventId() {
        return "widget_weth_4x2_disable";
    }

    /**
     * Zero-pads values below 10 for the clock: 7 becomes "07" and 12 stays "12". Hour and minute
     * are never negative, so only the one-digit case needs padding.
     */
    private String twoDigits(int n) {
        return n <= 9 ? "0" + n : String.valueOf(n);
    }

    private void applyAlpha(Context context, RemoteViews view) {
        // This uses the same percentage-to-alpha rule as the lunar widget, where a setting of 20
        // gives 80 * 255 / 100 = 204. Here it fades the centre divider line and the date
        // background.
        int alpha = Math.abs(100 - AlmanacPrefs.getIntPrefDefault20(context, "alpha_weather_key")) * 255 / 100;
        view.setImageViewResource(R.id.alc_wdt_weth_center_line, R.drawable.alc_weth_line_white);
        view.setInt(R.id.alc_wdt_weth_center_line, "setColorFilter", Color.WHITE);
        view.setInt(R.id.alc_wdt_weth_center_line, "setAlpha", alpha);
        view.setImageViewResource(R.id.alc_wdt_weth_date_bg, R.drawable.alc_wdt_weth_date_bg_holder);
        view.setInt(R.id.alc_wdt_weth_date_bg, "setColorFilter", Color.WHITE);
        view.setInt(R.id.alc_wdt_weth_date_bg, "setAlpha", alpha);

    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        Calendar c = Calendar.getInstance();
        AlmanacData data = AlmanacDataLoader.load(context, c);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.alc_wdt_weth_4x2);

        // 时间
        view.setTextViewText(R.id.alc_widget_weth_time_text, context.getString(R.string.alc_widget_weth_time, twoDigits(c.get(Calendar.HOUR_OF_DAY)), twoDigits(c.get(Calendar.MINUTE))));

        // 公历和星期
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder();
        // Calendar.MONTH is zero-based, so January (0) is shown as 1.
        String date_txt = StringResources.getString(R.string.alc_widget_weth_date, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        String day_txt = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        SpannableString day_span = new SpannableString(day_txt);
        // Both spans cover the whole day string, making the day 1.8 times larger and bold, the
        // biggest part of the three-line date block.
        day_span.setSpan(new RelativeSizeSpan(1.8f), 0, day_txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        day_span.setSpan(new StyleSpan(Typeface.BOLD), 0, day_txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index 0..6 expects the
        // array to start at Sunday.
        String week = StringResources.getStringArray(R.array.almanac_week_cn)[c.get(Calendar.DAY_OF_WEEK) - 1];
        dateBuilder.append(date_txt).append("\n");
        dateBuilder.append(day_span).append("\n");
        dateBuilder.append(week);
        view.setTextViewText(R.id.alc_widget_weth_date_text, dateBuilder);

        // 农历日期
        StringBuilder lunar = new StringBuilder();
        // Only the lunar month goes through the format string; the day string is appended after
        // it.
        lunar.append(getFormattedString(context, R.string.alc_widget_weth_lunar, Lunar.getLunarMonthString(data.lunarMonth))).append(data.lunarDayStr);
        view.setTextViewText(R.id.alc_widget_weth_lunar_text, lunar);

        // 黄历
        view.setTextViewText(R.id.alc_widget_weth_yi_text, AlmanacTextFormatter.format(data.yidata.toString()));
        view.setTextViewText(R.id.alc_widget_weth_ji_text, AlmanacTextFormatter.format(data.jidata.toString()));

        // 城市天气
        List<CityInfo> cityList = CityCache.loadCities(context);
        if (!cityList.isEmpty()) {
            CityInfo city = cityList.get(0);
            final SpannableStringBuilder cityBuilder = new SpannableStringBuilder();
            cityBuilder.append(city.city).append("\n");

            // 获取数据
            WeatherDataManager.getInstance(context.getApplicationContext()).getWeatherNowData(city.city,
                    WeatherUtils.DisplayTitles.titleSix, new WeatherCallbacks.NowCallback() {
                        @Override
                        public void onResult(HttpError response) {
                        }

                        @Override
                        public void onResult(NowResponse.NowResult result) {
                            // Temperature and icon are set only in this branch. A null result or a
                            // null now field leaves them untouched.
                            if (result != null && result.now != null) {
                                SpannableString span = new SpannableString(result.now.text);
                                span.setSpan(new RelativeSizeSpan(1.2f), 0, result.now.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The weather text is appended after the city line at 1.2 times
                                // the normal size.
                                cityBuilder.append(span);

                                // 设置温度
                                view.setTextViewText(R.id.alc_widget_weth_temp_text, WeatherFormatter.formatTemperature(result.now.temperature));
                                int iconRes = WeatherFormatter.getWeatherIcon(context, result.now.code);
                                view.setImageViewResource(R.id.alc_widget_weth_icon_image, iconRes);
                                // A reply from the network comes after the views were sent: send them again.
                                AppWidgetManager am = AppWidgetManager.getInstance(context);
                                // Every instance of this provider, found through its component
                                // name, receives the same updated views.
                                am.updateAppWidget(am.getAppWidgetIds(getComponentName(context)), view);
                            }
                        }
                    });
            // The city text is set right after the request is issued, from the builder that holds
            // the city line.
            view.setTextViewText(R.id.alc_widget_weth_city_text, cityBuilder);
        }

        applyAlpha(context, view);

        // 日历
        Intent homeIntent = new Intent(ACTION_HOME);
        homeIntent.setComponent(getComponentName(context));
        // Request codes 1300, 1301 and 1302 give each action its own pending intent.
        PendingIntent homePendingIntent = PendingIntent.getBroadcast(context, 1300, homeIntent, 0);
        view.setOnClickPendingIntent(R.id.alc_widget_weth_layout, homePendingIntent);

        // 天气详情
        Intent weatherIntent = new Intent(ACTION_WEATHER);
        weatherIntent.setComponent(getComponentName(context));
        PendingIntent weatherPendingIntent = PendingIntent.getBroadcast(context, 1301, weatherIntent, 0);
        view.setOnClickPendingIntent(R.id.alc_widget_weth_icon_image, weatherPendingIntent);

        // 更新
        Intent updateIntent = new Intent(ACTION_WEATHER_UPDATE);
        updateIntent.setComponent(getComponentName(context));
        PendingIntent updatanPendingIntent = PendingIntent.getBroadcast(context, 1302, updateIntent, 0);
        view.setOnClickPendingIntent(R.id.alc_widget_weth_refresh_image, updatanPendingIntent);
        // The refresh icon and the temperature text use the same request code 1302 and equal
        // intents. PendingIntent.getBroadcast therefore returns the same pending intent, and both
        // taps start the same update.
        Intent tempUpdateIntent = new Intent(ACTION_WEATHER_UPDATE);
        tempUpdateIntent.setComponent(getComponentName(context));
        PendingIntent tempUpdatePendingIntent = PendingIntent.getBroadcast(context, 1302, tempUpdateIntent, 0);
        view.setOnClickPendingIntent(R.id.alc_widget_weth_temp_text, tempUpdatePendingIntent);

        return view;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Removing the last instance clears the weather-widget flag, and onEnabled sets it again
        // when the first instance is placed.
        WeatherFormatter.setWeatherWidgetEnabled(context, false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WeatherFormatter.setWeatherWidgetEnabled(context, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first for every intent and the custom actions are handled after it. A missing
        // or empty action does nothing further here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (ACTION_HOME.equals(action)) { // 打开首页
                Intent ii = new Intent(context, HomeActivity.class);
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the activity is started from a receiver context, not
                // from an activity. CLEAR_TOP removes any activities above an existing
                // HomeActivity.
                ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(ii);
            } else if (ACTION_WEATHER.equals(action)) { // 打开天气详情
                Intent ii = new Intent(context, WeatherDetailActivity.class);
                // The extra marks the widget as the source of the weather request, passed as the
                // enum constant's name.
                ii.putExtra("ext_data", WeatherUtils.WeatherSource.桌面插件天气.name());
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(ii);
            } else if (ACTION_WEATHER_UPDATE.equals(action)) { // 更新天气
                List<CityInfo> cityList = CityCache.loadCities(context);
                // With no saved city there is nothing to refresh, so the user is sent to pick one.
                if (cityList.isEmpty()) {
                    // 打开城市选择界面
                    Intent ii = new Intent(context, CityChoiceActivity.class);
                    ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(ii);
                } else {
                    Toast.makeText(context, R.string.alc_weth_update_ing, Toast.LENGTH_SHORT).show();
                    // This refreshes the same first city the widget displays. The widget views are
                    // not rebuilt in this handler.
                    WethRequestService.startForCity(context, cityList.get(0));
                }
            }
        }
    }
}
