/*
 * Posts one almanac notification per day from a repeating wake-up alarm. scheduleDailyAlarm arms a
 * daily alarm for tomorrow morning, and cancelDailyAlarm removes it by rebuilding the same
 * PendingIntent. When the alarm fires, onReceive re-arms it only while local push is enabled. It
 * then calls showAlmanacNotification if the hour is 6–9 and "last_notify_time" in the default
 * shared preferences is not today. showAlmanacNotification writes that key, fills a RemoteViews
 * layout from the loaded almanac data and posts it under notifyId.
 */
package oms.mmc.app.almanac.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.velviria.alg.lunar.Lunar;
import com.velviria.feast.core.Feast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataFactory;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.util.Logger;
import oms.mmc.util.VersionUtil;

/**
 * 提示广播
 */
public class NotifyReceiver extends BroadcastReceiver implements CommonData {
    /** 通知id */
    private static final int notifyId = R.layout.almanac_notify_layout;

    /**
     * 格式化时间
     * 
     * @param time time
     * @return 返回字符串
     */
    public static String formatTime(long time) {
        // Interprets the millis in the default time zone before delegating to formatNextNotify.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return formatNextNotify(c);
    }

    /** 生肖年 */
    private static String lunarYearLabel(Context context, AlmanacData data) {
        // The label is the year name, the zodiac animal in parentheses, then the localized year
        // suffix. Language mode 3 builds the name from the GanZhi string with '#' stripped; other
        // modes use data.cyclicalYearStr as is.
        String year = "";
        int lm = LocaleUtils.getLanguageMode(context);
        if (lm == 3) {
            year = AlmanacDataFactory.getGanZhiString(data.lunarYear) //
                    .replaceAll("#", "");
        } else {
            year = data.cyclicalYearStr;
        }
        year += "(";
        year += Lunar.getAnimal(Lunar.getAnimalIndex(data.lunarYear));
        year += ")";
        year += context.getString(R.string.oms_mmc_year);
        return year;
    }

    /**
     * 下次提醒时间
     */
    public static String formatNextNotify(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 6 hours 5
        // minutes 9 seconds prints as "6:5:9".
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String text = String.format("下次通知时间:%d-%d-%d %d:%d:%d", year, month, day, hour, minute, second);

        return text;
    }

    /**
     * 显示通知
     * @param context context
     */
    public static void showAlmanacNotification(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // The time is stored before anything else runs, so onReceive's same-day check sees this
        // notification even if a later step throws. commit() writes synchronously.
        p.edit().putLong("last_notify_time", now).commit();

        NotificationManager nm = (NotificationManager) context.getSystemService( //
                Context.NOTIFICATION_SERVICE);
        // Removes any earlier notification with the same id before a new one is posted.
        nm.cancel(notifyId);

        // The same Calendar feeds the loader and the date text, so the data always matches the
        // time just recorded.
        AlmanacData data = AlmanacDataLoader.load(context, c);

        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DATE);

        String date = context.getString(R.string.almanac_calendar_year_month_day, y, m, d);
        String year = lunarYearLabel(context, data);
        // Yi/ji items arrive '#'-separated and are shown space-separated.
        String yi = data.yidata.toString().replace("#", " ");
        String ji = data.jidata.toString().replace("#", " ");
        // Sorts a copy so data.festivalList keeps its order; the sort uses Feast's natural
        // ordering.
        List<Feast> festivalList = new ArrayList<Feast>();
        festivalList.addAll(data.festivalList);

        Collections.sort(festivalList);
        String holiday = "";
        // Builds the prefix followed by the names joined with "、". For feasts A and B this gives
        // prefix + "A、B"; with no feasts the text stays empty.
        if (festivalList.size() > 0) {
            holiday = context.getString(R.string.almanac_notify_festival);
            for (int i = 0; i < festivalList.size(); i++) {
                holiday += festivalList.get(i).name;
                if (i != festivalList.size() - 1) {
                    holiday += "、";
                }
            }
        }
        Intent intent = new Intent(context, SplashActivity.class);//
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens SplashActivity in a new task. FLAG_UPDATE_CURRENT refreshes an existing
        // PendingIntent with request code 111 instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = context.getResources();
        //// 获取自定义样式布局
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.almanac_notify_layout);
        contentView.setTextViewText(R.id.notify_date_text, date);
        contentView.setTextViewText(R.id.notify_lunar_date_text, year);
        contentView.setTextViewText(R.id.notify_yi_title_text, res.getString(R.string.almanac_huangli_yi));
        contentView.setTextViewText(R.id.notify_ji_title_text, res.getString(R.string.almanac_huangli_ji));
        contentView.setTextViewText(R.id.notify_yi_text, yi);
        contentView.setTextViewText(R.id.notify_ji_text, ji);
        contentView.setTextViewText(R.id.notify_fev_text, holiday);
        // The raw strings are tested, so a row is hidden only when its data is empty, not when it
        // only held '#'.
        if ("".equals(data.yidata.toString()))
            contentView.setViewVisibility(R.id.notify_yi_layout, View.GONE);
        if ("".equals(data.jidata.toString()))
            contentView.setViewVisibility(R.id.notify_ji_layout, View.GONE);

        long when = System.currentTimeMillis();
        // Both branches post an auto-cancelling notification with the same content, intent and
        // time. Only the icon and the construction API differ.
        if (VersionUtil.hasNotificationCompatBuilder()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.alc_notifi_caledar_day30);
            builder.setContent(contentView);
            builder.setContentIntent(contentIntent);
            builder.setWhen(when);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            postNotification(context, notification, notifyId);
        } else {
            ////初始一个NOtification对象
            Notification notification = new Notification(); //
            notification.icon = R.drawable.almanac_ic_launcher;
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            notification.when = when;
            notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击后取消
            postNotification(context, notification, notifyId);
        }
    }

    private static void postNotification(Context context, Notification notification, int id) {
        // Chooses NotificationManagerCompat when VersionUtil reports it available, otherwise the
        // platform manager; both post under the same id.
        if (VersionUtil.hasNotificationManagerCompat()) {
            NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
            nmc.notify(id, notification);
        } else {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notification);
        }
    }

    /**
     * 设置闹钟
     * @param context context
     */
    public static void scheduleDailyAlarm(Context context) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1); //明天
        // The base time is tomorrow at 06:00:00 local time. The millisecond field is not reset, so
        // it keeps the current milliseconds.
        tomorrow.set(Calendar.HOUR_OF_DAY, 6);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        long triggerAtTime = tomorrow.getTimeInMillis();
        Random r = new Random(System.currentTimeMillis());
        int maxRandomTime = 3 * 60 * 60 * 1000;
        long rt = r.nextInt(maxRandomTime); // 3h
        // The offset is 0 to 10,799,999 ms, so the first trigger falls between 06:00 and just
        // before 09:00 tomorrow.
        triggerAtTime += rt;

        Logger.d("NotifyReceiver", formatTime(triggerAtTime));

        AlarmManager am = (AlarmManager) context.getSystemService( //
                Context.ALARM_SERVICE);
        // Request code 100 with an explicit intent to this receiver and flags 0. cancelDailyAlarm
        // must build an identical PendingIntent to match it.
        PendingIntent p = PendingIntent.getBroadcast(context, 100, //
                new Intent(context, NotifyReceiver.class), 0);
        // After the first trigger, it repeats roughly every 24 hours at the same offset.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, AlarmManager.INTERVAL_DAY, p);
    }

    /**
     * 取消闹钟
     * @param context context
     */
    public static void cancelDailyAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService( //
                Context.ALARM_SERVICE);
        PendingIntent p = PendingIntent.getBroadcast(context, 100, //
                new Intent(context, NotifyReceiver.class), 0);
        am.cancel(p);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 当接收到闹钟广播时，就重新检查是否需要飞信息
        Logger.d("NotifyReceiver", "时钟来了--->OnReceive:" + (intent == null ? "" : (intent.getAction() == null ? "" : intent.getAction())));

        // Cancels first and re-arms only when local push is on. After local push is turned off,
        // the next firing leaves no alarm behind.
        this.cancelDailyAlarm(context); // 取消
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        if (AlmanacPrefs.isLocalPush(context)) {
            // Each firing re-arms with a new random offset, so the trigger time moves within the
            // 06:00–09:00 window from day to day.
            scheduleDailyAlarm(context);
            boolean needNotify = false;
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // 6-9
            if (hour >= 6 && hour <= 9) {
                long lastNotifyTime = p.getLong("last_notify_time", -1);
                // A missing key (-1) means no notification has ever been posted, so one is due.
                if (lastNotifyTime == -1) {
                    needNotify = true;
                } else {
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    // Today's fields are read first because c is then overwritten with the stored
                    // time.
                    c.setTimeInMillis(lastNotifyTime);
                    int last_year = c.get(Calendar.YEAR);
                    int last_month = c.get(Calendar.MONTH);
                    int last_day = c.get(Calendar.DAY_OF_MONTH);

                    // 不是同一天
                    if (year != last_year || month != last_month || day != last_day) {
                        needNotify = true;
                    }
                }
            }
            if (needNotify) {
                showAlmanacNotification(context);
            }
        }
    }
}
