/*
 * Builds and posts the app's status-bar notifications: an ongoing weather strip for the first
 * saved city, an ongoing week-calendar strip, a daily almanac reminder and same-day severe-weather
 * alarms. Public entry points read cached cities, weather and almanac data, fill RemoteViews
 * layouts and turn them into Notification objects. They use NotificationCompat.Builder when
 * AppUtil reports support and fill the fields of a bare Notification otherwise, then post the
 * result through showNotification under a fixed id. The two ongoing notifications use ids 1031 and
 * 1021, and cancelWeatherSticky and cancelWeekSticky remove them with the same ids. The daily
 * reminder reuses notifyLayoutId as its id.
 */
package oms.mmc.app.almanac.notify;

import android.annotation.TargetApi;
import oms.mmc.app.almanac.data.LunarTextResources;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.velviria.util.StringResources;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.base.http.error.HttpError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacLabels;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.ResourceIds;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiContactsActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBean;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.helper.WeekUtils;
import oms.mmc.app.almanac.weather.WeatherDetailActivity;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.model.AirResponse;
import oms.mmc.app.almanac.weather.model.WeatherAlarm;
import oms.mmc.app.almanac.weather.model.WeatherNow;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks.NowCallback;
import oms.mmc.app.almanac.weather.service.WeatherUpateService;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.app.almanac.weather.utils.WeatherCache;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;
import oms.mmc.util.IdGenerator;

/**
 * Feature: 日历通知栏处理类 <br>
 */
public class AlmanacNotifier {

    /**
     * Colours applied as ForegroundColorSpans to the title, yi and ji text of the daily reminder.
     */
    private static final int titleColor = Color.rgb(0, 0, 0);
    private static final int yiColor = Color.rgb(0, 0, 0);
    private static final int jiColor = Color.rgb(0, 0, 0);

    private static final int beigeColor = Color.rgb(0xe4, 0xc7, 0x9d);
    private static final int blackColor = Color.rgb(0, 0, 0);

    /**
     * Used only as the notification id of the daily reminder: it is cancelled at the start of
     * showDailyNotification and then posted again under the same value.
     */
    private static final int notifyLayoutId = R.layout.almanac_notify_layout;

    /**
     * Shared by every notification built here; while it is null, addWearOpenAction adds nothing.
     */
    private static PendingIntent wearIntent;

    /**
     * 显示notification通知
     *
     * @param context
     * @param contentTitle  标题
     * @param contentString 显示内容
     * @param smallIcon
     */
    public static Notification buildNotification(Context context, String contentTitle, String contentString, @DrawableRes int smallIcon) {
        // Returns a built notification without posting it, so the caller can override fields
        // before calling notify. The launcher icon is always the large icon, and auto-cancel
        // removes the entry once it is tapped.
        android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(context);
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.almanac_ic_launcher));
        notification.setSmallIcon(smallIcon);
        notification.setTicker(contentString);
        notification.setContentTitle(contentTitle);
        notification.setContentText(contentString);
        notification.setAutoCancel(true);

        // Default sound is requested only when the voice preference is on; otherwise no defaults
        // are set and the notification is silent.
        if (AlmanacPrefs.isVoiceEnable(context)) {
            notification.setDefaults(Notification.DEFAULT_SOUND);
        }

        notification.setPriority(NotificationCompat.PRIORITY_MAX);
        notification.setWhen(System.currentTimeMillis());

        // Must run before build(), because the wearable extender is applied to the builder and not
        // to the built Notification.
        addWearOpenAction(context, notification);
        return notification.build();
    }

    private static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    private static String getFormattedString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * 推送灾难天气
     */
    public static void pushWeatherAlarms(Context context) {
        // Processes every cached city, but only the first cached alarm of each city is considered.
        // An alarm is shown once, and only if its pubDate parses and falls on the same calendar
        // day as the time the alarm cache was written. For example, an alarm published at 08:00
        // and cached at 10:00 the same day is shown. showDisasterWeatherNotification then sets the
        // flag, so later runs skip it.
        List<CityInfo> cities = CityCache.loadCities(context);
        for (int i = 0; i < cities.size(); i++) {
            CityInfo city = cities.get(i);
            if (city != null && city.isValid()) {
                Logger.info("[weather alarm] push city:" + city.city);
                // 推送天气
                long now = WeatherCache.getCacheTime(context, city.city, WeatherUtils.CacheKey.weather_alarm.name());
                // -1 means no weather_alarm cache entry exists for this city, so no cached alarms
                // are read.
                if (now != -1L) {
                    List<WeatherAlarm> alarms = WeatherDataManager.getInstance(context.getApplicationContext()).getWeatherAlarmCache(city.city);
                    if (alarms != null && !alarms.isEmpty()) {
                        WeatherAlarm alarm = alarms.get(0);
                        long t = WeatherUtils.parseTimeMillis(alarm.pubDate);
                        // -1 means the pubDate string could not be parsed, and the alarm is
                        // skipped.
                        if (t != -1) {
                            // The pushed flag is keyed by the pubDate string alone, so two alarms
                            // with identical pubDate values share one flag.
                            if (!WeatherCache.getAlarmFlag(context, alarm.pubDate)) {// 是否推送过?
                                if (DateUtils.isSameDayMillis(t, now)) {
                                    showDisasterWeatherNotification(context, alarm);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示通知
     *
     * @param cxt
     * @param n
     * @param id
     */
    private static void showNotification(Context cxt, Notification n, int id) {
        // Posting again with an id that is already shown replaces that notification; this is how
        // the sticky notifications are refreshed in place.
        NotificationManagerCompat manager = NotificationManagerCompat.from(cxt);
        manager.notify(id, n);
    }

    private static void addWearOpenAction(Context context, android.support.v4.app.NotificationCompat.Builder notification) {
        // Both conditions must hold: the package check passes and a wear PendingIntent has been
        // set.
        if (PackageUtils.isGmPackage(context) && wearIntent != null) {
            addWearAction(context, "Open on wear",R.drawable.alc_action_open_wear, wearIntent, notification);
        }
    }

    /**
     * Binds one day cell of the week layout. View ids are looked up by name with the cell index
     * appended; index 3, for example, resolves "alc_notifi_stickly_week_3". The layout therefore
     * needs ids for every index the caller passes.
     */
    private static void bindStickyWeekDay(Context context, RemoteViews view, AlmanacData d, final String weekstr, int index) {
        int stickly_week = ResourceIds.getIdId(context, String.format("alc_notifi_stickly_week_%d", index));
        int stickly_day = ResourceIds.getIdId(context, String.format("alc_notifi_stickly_day_%d", index));
        int stickly_jieri = ResourceIds.getIdId(context, String.format("alc_notifi_stickly_jieri_%d", index));
        int stickly_container = ResourceIds.getIdId(context, String.format("alc_notifi_stickly_container_%d", index));
        int stickly_background = ResourceIds.getIdId(context, String.format("alc_notifi_stickly_background_%d", index));

        int wihteColor = context.getResources().getColor(R.color.oms_mmc_white);
        int day_gray = context.getResources().getColor(R.color.alc_notifi_stickly_gray);
        int red_gray = context.getResources().getColor(R.color.alc_notifi_stickly_weekend);
        int greed_gray = context.getResources().getColor(R.color.alc_notifi_stickly_holiday);

        // Weekends and holidays share one colour for all three texts of the cell.
        boolean weekend = d.isWeekEnd || d.isHoliday;
        boolean lunaDay = d.isLunarDay;

        view.setTextViewText(stickly_week, weekstr);
        view.setTextViewText(stickly_day, String.valueOf(d.solarDay));
        view.setTextViewText(stickly_jieri, d.lunarDayStr);
        if (weekend) {
            view.setTextColor(stickly_week, red_gray);
            view.setTextColor(stickly_day, red_gray);
            view.setTextColor(stickly_jieri, red_gray);
        } else {
            view.setTextColor(stickly_week, wihteColor);
            view.setTextColor(stickly_day, day_gray);
            view.setTextColor(stickly_jieri, day_gray);
        }
        // Runs after the weekend branch, so when isLunarDay is false the third text gets the
        // holiday colour even on a weekend.
        if (!lunaDay) {
            view.setTextColor(stickly_jieri, greed_gray);
        }
        // The highlight background is visible only on the cell for the current day; INVISIBLE
        // keeps that cell's layout space.
        if (DateUtils.isSameDay(d.solar, Calendar.getInstance())) {
            view.setViewVisibility(stickly_background, View.VISIBLE);
        } else {
            view.setViewVisibility(stickly_background, View.INVISIBLE);
        }

        long dat = d.solar.getTimeInMillis();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("ext_data", dat);
        // The request code is the day's time in seconds cast to int, so each cell gets its own
        // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would let the last cell's
        // extras replace those of every other cell.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (dat / 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(stickly_container, pendingIntent);
    }

    /**
     * Puts the action inside a WearableExtender, so it is attached to the wearable part of the
     * notification rather than the phone's action row. It also turns on auto-cancel for the
     * builder.
     */
    private static void addWearAction(Context context, String name, int resId, PendingIntent intent, android.support.v4.app.NotificationCompat.Builder notification) {
        android.support.v4.app.NotificationCompat.WearableExtender wextender = new android.support.v4.app.NotificationCompat.WearableExtender();
        wextender.addAction(new android.support.v4.app.NotificationCompat.Action(resId, name, intent));
        notification.extend(wextender);
        notification.setAutoCancel(true);
    }

    /**
     * Fills the weather layout with the city, temperature, condition, an air-quality badge, the
     * lunar date and the current two-hour period marked lucky or unlucky. On a solar-term day the
     * period text is replaced by the term name, and the term drawable becomes the icon. A null
     * city shows an empty name, and null weather hides the temperature and condition. The result
     * is posted as ongoing and non-clearable under id 1031.
     */
    @SuppressWarnings("deprecation") // 兼容2.x,3.x手机，忽略部分APIs过时警告
    private static void showWeatherNotification(Context context, String city, WeatherNow now, AirResponse.AirResult air) {
        RemoteViews weth = new RemoteViews(context.getPackageName(), R.layout.alc_notifaction_weth_stickly2);
        Calendar calendar = Calendar.getInstance();

        // Almanac data for the current moment; its shichenxiongji array is read further down to
        // mark the current period.
        AlmanacData ad = AlmanacDataLoader.load(context, calendar);

        Intent intent = new Intent(context, WeatherDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ext_data", WeatherUtils.WeatherSource.通知栏天气.name());
        // Request code 0 with FLAG_UPDATE_CURRENT, so each refresh updates the extras of the same
        // PendingIntent instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String name = (TextUtils.isEmpty(city)) ? "" : city;
        weth.setTextViewText(R.id.alc_weth_notify_city_name_tv, name);
        int resId = 0;
        if (now != null) {
            // The posting time is stored in seconds, not milliseconds.
            long time = System.currentTimeMillis() / 1000;
            WeatherFormatter.saveNotifyTime(context, time);
            if (!TextUtils.isEmpty(now.code)) {
                resId = WeatherFormatter.getWeatherIconId(context, now.code);
                weth.setImageViewResource(R.id.alc_weth_image_icon, resId);
            }
            String tmp = WeatherFormatter.formatTemperature(now.temperature);
            weth.setTextViewText(R.id.alc_weth_notify_temp_tv, tmp);
            weth.setTextViewText(R.id.alc_weth_notify_wethername, now.text);
            weth.setViewVisibility(R.id.alc_weth_notify_air_tip_tv, View.VISIBLE);
            weth.setViewVisibility(R.id.alc_weth_notify_temp_tv, View.VISIBLE);
            weth.setViewVisibility(R.id.alc_weth_notify_wethername, View.VISIBLE);
        } else {
            weth.setViewVisibility(R.id.alc_weth_notify_temp_tv, View.GONE);
            weth.setViewVisibility(R.id.alc_weth_notify_wethername, View.GONE);
        }

        // Any failure while building the air badge, such as an aqi string that Integer.valueOf
        // cannot parse, falls through to the catch, which hides the badge.
        try {
            if (air != null) {
                if (air.air != null) {
                    int aqi = Integer.valueOf(air.air.city.aqi);
                    int index = WeatherFormatter.getAqiLevel(aqi);
                    // A zero or negative AQI is treated as no reading, and the badge is hidden.
                    if (aqi <= 0) {
                        weth.setViewVisibility(R.id.alc_weth_notify_air_tv, View.INVISIBLE);
                    } else {
                        // The colour resource is found by name; level 2, for example, becomes
                        // "<package>:color/alc_air_text_color_2". getIdentifier accepts this fully
                        // qualified form with null type and package, and returns 0 if no such
                        // colour exists.
                        String str = "alc_air_text_color_" + index;
                        String pn = context.getPackageName();
                        str = pn + ":color/" + str;
                        int colorId = context.getResources().getIdentifier(str, null, null);
                        SpannableString aqiSpan = new SpannableString(air.air.city.aqi);
                        aqiSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, aqiSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The AQI level is also used as an index into the air-level text array, so
                        // getAqiLevel must return a value inside that array.
                        String airtip = StringResources.getStringArray(R.array.alc_air_level)[index];

                        SpannableString source = new SpannableString("  " + airtip + "  " + aqiSpan + "  ");
                        // The background colour covers the whole padded string, so the badge shows
                        // as a coloured block with spaces on each side of the text.
                        source.setSpan(new BackgroundColorSpan(context.getResources().getColor(colorId)), 0, source.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(source);

                        weth.setViewVisibility(R.id.alc_weth_notify_air_tv, View.VISIBLE);
                        weth.setTextViewText(R.id.alc_weth_notify_air_tv, ssb);
                    }
                }
            } else {
                weth.setViewVisibility(R.id.alc_weth_notify_air_tv, View.INVISIBLE);
            }
        } catch (Exception e) {
            weth.setViewVisibility(R.id.alc_weth_notify_air_tv, View.INVISIBLE);
        }

        Lunar lunar = LunarUtils.toLunar(Calendar.getInstance());
        String lunarDate = getFormattedString(context, R.string.alc_ntfy_daily_lunar,
                Lunar.getLunarMonthString(lunar.getLunarMonth()),
                Lunar.getLunarDayString(lunar.getLunarDay()));

        weth.setTextViewText(R.id.alc_weth_notify_lunar_tv, lunarDate);

        int chourId = 0;
        String hours = null;
        int[] chours = ad.shichenxiongji;
        // A period index of 12 is folded to 0, so it reads the same branch name as index 0.
        int i = Lunar.getLunarTime(calendar.get(Calendar.HOUR_OF_DAY));
        if (i == 12) {
            i = 0;
        }
        chourId = i;
        String str = getFormattedString(context, R.string.alc_shichen_label_shichen, getStringArray2(context, R.array.oms_mmc_di_zhi)[chourId]);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpanUtils.append(ssb, str);

        // Repeats the period index with the same fold. A value of -1 in shichenxiongji marks the
        // period unlucky; any other value marks it lucky.
        boolean isXiongShi = chours[Lunar.getLunarTime(calendar.get(Calendar.HOUR_OF_DAY)) == 12 ? 0 : Lunar.getLunarTime(calendar.get(Calendar.HOUR_OF_DAY))] == -1;

        String xiongstr = getString(context, R.string.almanac_xiong);
        String jistr = getString(context, R.string.almanac_ji);
        hours = " (" + (isXiongShi ? xiongstr : jistr) + ")";

        SpannableString span = new SpannableString(hours);
        // The marker is always red, whether it reads lucky or unlucky.
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.alc_weth_notify_red_text_color)), 0, hours.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(span);
        weth.setTextViewText(R.id.alc_weth_notify_hours_tv, ssb);

        Calendar c = Calendar.getInstance();
        int year_i = c.get(Calendar.YEAR);
        boolean is_sameday = false;
        int j = -1;
        // Checks all 24 solar terms of the current year against today. On a match the period text
        // is replaced by the term name and j records the term. If more than one matched, the last
        // match would win.
        for (int term = 0; term < 24; term++) {
            if (DateUtils.isSameDay(c, Lunar.getSolarTermCalendar(year_i, term))) {
                is_sameday = true;
                j = term;

                hours = Lunar.getJieQiString(j, new LunarTextResources(context));
                weth.setTextViewText(R.id.alc_weth_notify_hours_tv, hours);
            }
        }
        // 当天的天气图标
        if (is_sameday) {
            // The drawable name is built from the term index; j = 5, for example, gives
            // "alc_notifi_jieqi_5". getIdentifier yields 0 if no such drawable exists.
            resId = context.getResources().getIdentifier("alc_notifi_jieqi_" + j, "drawable", context.getPackageName());
        } else {
            // Fallback icon used when there is no weather data or no condition code.
            resId = R.drawable.alc_weather_code_99;
            if (now != null) {
                if (!TextUtils.isEmpty(now.code)) {
                    resId = WeatherFormatter.getWeatherIconId(context, now.code);
                }
            }
        }

        Notification n = null;
        // The same resource serves as both small icon and large bitmap, so it must be a drawable
        // that BitmapFactory can decode.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        // The builder path sets priority and time through NotificationCompat. The fallback fills
        // the fields of a bare Notification directly.
        if (AppUtil.isBuilderSupported()) {
            android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(context);
            notification.setSmallIcon(resId);
            notification.setContent(weth);
            notification.setContentIntent(pendingIntent);
            notification.setPriority(NotificationCompat.PRIORITY_MAX);
            notification.setWhen(System.currentTimeMillis());
            notification.setLargeIcon(bitmap);
            n = notification.build();
        } else {
            n = new Notification();
            n.icon = resId;
            n.contentView = weth;
            n.contentIntent = pendingIntent;
            n.priority = Notification.PRIORITY_MAX;
        }
        // Assigns rather than ORs the flags, replacing whatever the builder set; the notification
        // becomes ongoing and survives "clear all".
        n.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        showNotification(context, n, 1031);
    }

    /**
     * 显示灾难天气预警
     *
     * @param context
     * @param w
     */
    public static void showDisasterWeatherNotification(Context context, WeatherAlarm w) {
        // The same random value is both the PendingIntent request code and the notification id.
        // Separate alarms therefore post as separate entries with separate intents, unless two
        // values happen to be equal.
        final int rnadomcode = 111990 + IdGenerator.random(6);
        Intent intent = new Intent(context, WeatherDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ext_data", WeatherUtils.WeatherSource.灾难天气通知.name());
        PendingIntent pi = PendingIntent.getActivity(context, rnadomcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Starts from the generic sound and priority settings, then replaces the content intent
        // and the small icon.
        Notification n = buildNotification(context, w.title, w.description, R.drawable.almanac_ic_launcher);
        n.contentIntent = pi;
        n.icon = R.drawable.almanac_ic_launcher;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(rnadomcode, n);

        // The flag is written only after the notification is posted; pushWeatherAlarms reads it to
        // avoid repeating the same alarm.
        WeatherCache.setAlarmFlag(context, w.pubDate, true);
    }

    /**
     * 显示通知栏天气--当前区域天气
     */
    public static void showWeatherSticky(Context context, boolean isRefresh) {
        logNotify("[stickly notifaction] showWethStickly");

        // When local weather notifications are disabled, the method returns without cancelling a
        // weather notification that is already shown.
        if (!AlmanacPrefs.isLocalWeth(context)) {
            logNotify("unable weth notify");
            return;
        }

        logNotify("[stickly notifaction] update weth stickly notifaction.");
        //获取缓存城市
        ArrayList<CityInfo> cities = (ArrayList<CityInfo>) CityCache.loadCities(context);
        CityInfo topcity = null;
        if (cities != null && cities.size() > 0) {
            topcity = cities.get(0);
        }

        if (topcity == null) {
            // With no saved city, a weather notification is still posted, showing an empty name
            // and no weather values.
            showWeatherNotification(context, null, null, null);
        } else {
            String city = topcity.city;
            WeatherDataManager wm = WeatherDataManager.getInstance(context);
            //读取缓存实况天气
            NowResponse.NowResult now = wm.getWeatherNowCache(city);
            WeatherNow n = null;
            if (now != null) {
                n = now.now;
            }
            //读取缓存空气质量
            AirResponse.AirResult air = wm.getAirNowCache(city);

            // One Intent is reused for both requests. If both caches are empty, the second
            // putExtra overwrites ext_data after the first startService has already been sent with
            // weather_now.
            Intent intent = new Intent(context, WeatherUpateService.class);
            //缓存为空，更新实况天气
            if (n == null) {
                intent.putExtra("ext_data", WeatherUtils.CacheKey.weather_now.name());
                context.startService(intent);
            }
            //缓存为空，更新空气质量
            if (air == null) {
                // The air-quality refresh is skipped for the package that isGmPackage identifies.
                if (!PackageUtils.isGmPackage(context)) {
                    intent.putExtra("ext_data", WeatherUtils.CacheKey.air_now.name());
                    context.startService(intent);
                }
            }
            //显示通知
            showWeatherNotification(context, city, n, air);
        }
    }

    private static void logNotify(String msg) {
        Logger.info("[ntfy] " + msg);
    }

    /**
     * 显示通知栏当周日历
     */
    public static void showWeekSticky(Context context) {
        // Returns without cancelling an existing week notification when the notify preference is
        // off.
        if (!AlmanacPrefs.isLocalNotify(context)) {
            Logger.error("[notify] Unenable notify");
            return;
        }
        List<AlmanacData> weeks = AlmanacDataLoader.getWeekData(context, Calendar.getInstance());
        Logger.error("[notifi] week data length= " + weeks.size());
        RemoteViews weekviews = new RemoteViews(context.getPackageName(), R.layout.alc_notifaction_time_stickly);
        String[] weekstrs = WeekUtils.getShortWeekLabels(context);
        // weekstrs is indexed in step with the week data, so the label array needs at least as
        // many entries as the week list.
        for (int i = 0; i < weeks.size(); i++) {
            final AlmanacData d = weeks.get(i);
            final String weekstr = weekstrs[i];

            bindStickyWeekDay(context, weekviews, d, weekstr, i);
        }

        Calendar todayc = Calendar.getInstance();
        int today = todayc.get(Calendar.DAY_OF_MONTH);
        // The small icon is chosen by day of month; the 17th, for example, uses
        // "alc_notifi_caledar_day17".
        int resId = ResourceIds.getDrawableId(context, String.format("alc_notifi_caledar_day%d", today));
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ext_data_1", "tag_from_notify");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = null;
        if (AppUtil.isBuilderSupported()) {
            android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(context);
            notification.setSmallIcon(resId);
            notification.setContent(weekviews);
            notification.setContentIntent(pendingIntent);
            // High rather than max priority, unlike the weather sticky notification.
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
            n = notification.build();
        } else {
            n = new Notification();
            n.icon = resId;
            n.contentView = weekviews;
            n.contentIntent = pendingIntent;
        }
        // Assigned rather than ORed, so the week strip is always ongoing and not clearable, on
        // either build path.
        n.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        showNotification(context, n, 1021);
    }

    /**
     * 显示每日提醒
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void showDailyNotification(Context context, WeatherNow n) {
        // Removes the previous daily reminder before a new one is posted under the same id.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyLayoutId);

        Calendar c = Calendar.getInstance();
        AlmanacData td = AlmanacDataLoader.load(context, c);
        int today = c.get(Calendar.DAY_OF_MONTH);
        boolean yunshiActive = YunshiStore.hasYunshiCard(context);
        YunshiBean yunshiBean = null;
        if (yunshiActive) {
            yunshiBean = YunshiStore.getTodayYunshi(context);
        }

        // Yi and ji items are stored '#'-separated and shown space-separated; "a#b" becomes "a b".
        String yiStr = td.yidata.toString().replace("#", " ");
        String jiStr = td.jidata.toString().replace("#", " ");

        Intent pendingIntent = new Intent();
        Class<?> clzz;
        // Tap target: with a yunshi card and today's reading, the home screen; with a card but no
        // reading, the contacts screen; without a card, the splash screen. Both card cases add
        // extras that select the calendar tab and the yunshi card.
        if (yunshiActive) {
            if (yunshiBean != null) {
                clzz = HomeActivity.class;
            } else {
                clzz = YunshiContactsActivity.class;
            }

            pendingIntent.putExtra("action_tab_type", "t_h_calendar");
            pendingIntent.putExtra("alc_card_type", Card.CType.YUNSHI.ordinal());
        } else {
            clzz = SplashActivity.class;
        }

        pendingIntent.setClass(context, clzz);
        // Outside the package that isGmPackage identifies, the intent is replaced by the launcher
        // intent, discarding the class and extras set above.
        if (!PackageUtils.isGmPackage(context)) {
            pendingIntent = ActivityLauncher.getAppIntent(context);
        }
        // Added after the possible replacement, so this extra is present on both paths.
        pendingIntent.putExtra("ext_data_1", false);

        // A fixed request code with FLAG_UPDATE_CURRENT: every daily reminder updates the same
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 111, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification mNotification = null;

        Calendar current = Calendar.getInstance();
        long when = current.getTimeInMillis();

        int local = LocaleUtils.getLanguageMode(context);
        final boolean isWethEnable = AlmanacPrefs.isLocalWeth(context);

        int def_layout_res = R.layout.alc_ntfy_daily_default;
        RemoteViews notification_view = new RemoteViews(context.getPackageName(), def_layout_res);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String lunar = getFormattedString(context, R.string.alc_ntfy_daily_lunar,
                Lunar.getLunarMonthString(td.lunarMonth), Lunar.getLunarDayString(td.lunarDay));

        String animal = getFormattedString(context, R.string.alc_ntfy_xc,
                Lunar.getAnimal(td.animal), Lunar.getAnimal(td.animalzc));

        SpanUtils.append(ssb, lunar, new ForegroundColorSpan(titleColor));
        SpanUtils.append(ssb, "  " + animal, new ForegroundColorSpan(titleColor));
        notification_view.setTextViewText(R.id.alc_ntfy_title, ssb);

        SpannableStringBuilder ssb_yi = new SpannableStringBuilder();
        SpanUtils.append(ssb_yi, AlmanacLabels.getYiLabel(context, local) + "：", new RelativeSizeSpan(1.2f));
        SpanUtils.append(ssb_yi, yiStr);
        notification_view.setTextViewText(R.id.alc_ntfy_yi, ssb_yi);

        SpannableStringBuilder ssb_ji = new SpannableStringBuilder();
        SpanUtils.append(ssb_ji, AlmanacLabels.getJiLabel(context, local) + "：", new RelativeSizeSpan(1.2f));
        SpanUtils.append(ssb_ji, jiStr);
        notification_view.setTextViewText(R.id.alc_ntfy_ji, ssb_ji);

        if (yunshiActive) {
            if (yunshiBean != null) {
                notification_view.setTextViewText(R.id.alc_ntfy_yunshi, yunshiBean.analysis.trim());
            }

        } else {
            notification_view.setViewVisibility(R.id.alc_ntfy_yunshi, View.GONE);
        }

        int resId = 0;
        // The date-based icon is used only when weather is enabled and no weather data is passed;
        // non-null weather replaces it below.
        if (isWethEnable) {
            resId = ResourceIds.getSolarIconId(context, current.get(Calendar.DATE));
        }

        String tmp = null;
        if (n != null) {
            tmp = WeatherFormatter.formatTemperature(n.temperature);
            if (!TextUtils.isEmpty(tmp)) {
                notification_view.setViewVisibility(R.id.alc_ntfy_daily_weth_temp, View.VISIBLE);
                notification_view.setTextViewText(R.id.alc_ntfy_daily_weth_temp, tmp);
            } else {
                notification_view.setViewVisibility(R.id.alc_ntfy_daily_weth_temp, View.GONE);
            }

            // Default weather icon; it is replaced only when a condition code is present. The
            // small layout gets an icon only in that case.
            resId = R.drawable.alc_weather_code_99;
            if (!TextUtils.isEmpty(n.code)) {
                resId = WeatherFormatter.getWeatherIconId(context, n.code);
                notification_view.setImageViewResource(R.id.alc_ntfy_icon, resId);
            }
        }

        // On this path the small layout is the collapsed content, and a second, larger layout is
        // attached as bigContentView after build.
        if (AppUtil.isBigViewSupported()) {// 使用BigView
            int largs = R.layout.alc_ntfy_daily_hasjb;
            RemoteViews big_notification_view = new RemoteViews(context.getPackageName(), largs);

            android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(context);
            // As in the week strip, the small icon is chosen by day of month.
            notification.setSmallIcon(ResourceIds.getDrawableId(context, String.format("alc_notifi_caledar_day%d", today)));

            notification.setContent(notification_view);
            notification.setContentIntent(pi);
            notification.setWhen(when);
            notification.setAutoCancel(true);

            addWearOpenAction(context, notification);
            mNotification = notification.build();
            mNotification.bigContentView = big_notification_view;
            // tmp stays null when no weather data was passed, so the big layout hides its
            // temperature.
            if (!TextUtils.isEmpty(tmp)) {
                big_notification_view.setViewVisibility(R.id.alc_ntfy_daily_weth_temp, View.VISIBLE);
                big_notification_view.setTextViewText(R.id.alc_ntfy_daily_weth_temp, tmp);
            } else {
                big_notification_view.setViewVisibility(R.id.alc_ntfy_daily_weth_temp, View.GONE);
            }
            // resId is 0 when weather is disabled and no data was passed, leaving the layout's own
            // icon in place.
            if (resId != 0) {
                big_notification_view.setImageViewResource(R.id.alc_ntfy_icon, resId);
            }
            SpannableStringBuilder big_ssb_title = new SpannableStringBuilder();
            SpanUtils.append(big_ssb_title, lunar, new RelativeSizeSpan(1.2f), new ForegroundColorSpan(titleColor));

            big_notification_view.setTextViewText(R.id.alc_ntfy_title, big_ssb_title);
            big_notification_view.setTextViewText(R.id.alc_ntfy_daily_lunar, animal);
            if (yunshiActive) {
                if (yunshiBean != null) {
                    big_notification_view.setTextViewText(R.id.alc_ntfy_daily_shichen, yunshiBean.analysis.trim());
                }
            } else {
                // Without a yunshi card, the slot that shows the yunshi text in the big layout is
                // hidden.
                big_notification_view.setViewVisibility(R.id.alc_ntfy_daily_shichen, View.GONE);
            }

            SpannableStringBuilder big_yi = new SpannableStringBuilder();
            SpanUtils.append(big_yi, yiStr, new ForegroundColorSpan(yiColor));
            big_notification_view.setTextViewText(R.id.alc_ntfy_yi_label, AlmanacLabels.getYiLabel(context, local) + "：");
            big_notification_view.setTextViewText(R.id.alc_ntfy_yi, big_yi);

            SpannableStringBuilder big_ji = new SpannableStringBuilder();
            SpanUtils.append(big_ji, jiStr, new ForegroundColorSpan(jiColor));
            big_notification_view.setTextViewText(R.id.alc_ntfy_ji_label, AlmanacLabels.getJiLabel(context, local) + "：");
            big_notification_view.setTextViewText(R.id.alc_ntfy_ji, big_ji);
        } else {
            // Fallback without an expanded view: launcher icon, small layout only, and auto-cancel
            // added to the existing flags.
            mNotification = new Notification();
            mNotification.icon = R.drawable.almanac_ic_launcher;  // 通知icon
            mNotification.contentView = notification_view;
            mNotification.contentIntent = pi;
            mNotification.when = when;
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // Posted under the same id that was cancelled at the top of this method.
        showNotification(context, mNotification, notifyLayoutId);
        // Records one analytics event each time a daily reminder is posted.
        MobclickAgent.onEvent(context, "每日提醒", "提醒");
    }

    private static String[] getStringArray2(Context context, int arrId) {
        // Reads the array straight from the context's resources, unlike the air-level lookup,
        // which goes through StringResources.
        return context.getResources().getStringArray(arrId);
    }

    public static void cancelWeekSticky(Context context) {
        // Uses the same id that showWeekSticky posts under.
        cancelNotification(context, 1021);
    }

    private static void cancelNotification(Context context, int id) {
        // Cancelling an id that is not currently shown has no effect.
        NotificationManager cancel = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        cancel.cancel(id);
    }

    /**
     * 更新天气和空气质量的通知
     *
     * @param context
     */
    public static void refreshWeatherSticky(Context context) {
        // Delegates with isRefresh set to true.
        showWeatherSticky(context, true);
    }

    /**
     * 更新多日天气预报，显示在通知栏中
     *
     * @param context
     */
    public static void refreshWeatherNotification(final Context context) {
        // loadCities must return a non-null list. Only the first city is used, with every "市"
        // removed from its name before the request.
        List<CityInfo> lists = CityCache.loadCities(context);
        if (!lists.isEmpty()) {
            CityInfo cityInfo = lists.get(0);
            String cityName = cityInfo.city.replace("市", "");
            WeatherDataManager manager = WeatherDataManager.getInstance(context);
            // The daily reminder is posted from the callback, after the network result arrives,
            // not during this call.
            manager.getWeatherNowData(cityName, WeatherUtils.DisplayTitles.titleSeven, new NowCallback() {
                @Override
                public void onResult(HttpError e) {
                    // On an HTTP error the reminder is still shown, just without weather.
                    showDailyNotification(context, null);
                }

                @Override
                public void onResult(NowResponse.NowResult result) {
                    // A successful callback with a null result posts no reminder at all.
                    if (result != null) {
                        showDailyNotification(context, result.now);
                    }
                }

            });
        } else {
            // With no saved city, the reminder is shown without weather data.
            showDailyNotification(context, null);
        }
    }

    /**
     * 清除天气和空气质量的通知
     *
     * @param context
     */
    public static void cancelWeatherSticky(Context context) {
        // Uses the same id that showWeatherNotification posts under.
        cancelNotification(context, 1031);
    }

}
