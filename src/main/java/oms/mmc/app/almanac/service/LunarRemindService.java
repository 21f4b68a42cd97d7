/*
 * Keeps one recurring reminder for lunar days 1 and 15 at 09:00, controlled by the
 * notify_lunar_1_15 preference. When the preference is off, each run cancels notification 1301 and
 * the pending alarm. Otherwise it converts now to a lunar date and posts the notification when the
 * run falls in the 09:00 minute of day 1 or 15. It then sets a one-shot RTC_WAKEUP alarm that
 * starts this service again at 09:00 on the next target day. Scheduling and cancelling both use
 * request code 1102 with the same service intent, so they match.
 */
package oms.mmc.app.almanac.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import oms.mmc.util.Logger;

public class LunarRemindService extends AlcBaseIntentService {

    public LunarRemindService() {
        super(LunarRemindService.class.getSimpleName());
    }

    @Override protected void onHandleIntent(Intent intent) {
        logLunar("server is start.");
        Context ctx = getBaseContext();
        boolean remind = AlmanacPrefs.getBooleanPref(ctx, "notify_lunar_1_15");
        if (!remind) { // 不提醒，取消已经开启的提醒
            cancelRemind();
            return;
        }

        Calendar currCalendar = Calendar.getInstance();
        // Seconds are zeroed so the match below holds for any run inside the 09:00 minute; the
        // division by 1000 there drops milliseconds.
        currCalendar.set(Calendar.SECOND, 0);

        // 判断当前时间是初一还是十五
        int day = 0;
        Lunar lunar = LunarUtils.solarToLunar(currCalendar);
        int year = lunar.getLunarYear();
        int month = lunar.getLunarMonth();
        day = lunar.getLunarDay();

        logLunar("lunar = " + year + "-" + month + "-" + day);
        Calendar nextRemindCalendar = Calendar.getInstance();
        // On day 1 or 15 the default target is today at 09:00, so a run earlier that day schedules
        // today's alarm.
        if (1 == day || 15 == day) {
            // 今天9点的提醒时间
            Calendar nextCalendar = Calendar.getInstance();
            nextCalendar.set(nextCalendar.get(Calendar.YEAR), nextCalendar.get(Calendar.MONTH),
                    nextCalendar.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
            nextRemindCalendar.setTimeInMillis(nextCalendar.getTimeInMillis());

            // 如果当前时间是这个点，则反馈 正常通知
            if (nextCalendar.getTimeInMillis() / 1000 == currCalendar.getTimeInMillis() / 1000) {
                // 发出初一/十五通知
                showLunarNotification(currCalendar, getString(1 == day ? R.string.alc_lunar_1 : R.string.alc_lunar_15));

                // 更新下一次提醒的时间
                if (1 == day) { // 当前为初一，下一次提醒为十五
                    nextRemindCalendar = LunarUtils.lunarToSolar(year, month, 15);
                } else { // 当前为十五，下一次提醒为下个月初一
                    nextRemindCalendar = LunarUtils.lunarToSolar(year, month + 1, 1);
                }
            }

            // Once 09:00 has passed, the target moves on. Day 1 leads to the 15th of the same
            // lunar month, and day 15 to the 1st of the next lunar month.
            if (currCalendar.after(nextCalendar)) {
                if (1 == day) { // 当前为初一，下一次提醒为十五
                    nextRemindCalendar = LunarUtils.lunarToSolar(year, month, 15);
                } else { // 当前为十五，下一次提醒为下个月初一
                    nextRemindCalendar = LunarUtils.lunarToSolar(year, month + 1, 1);
                }
            }
        } else if (day < 15) {
            // 十五提醒
            nextRemindCalendar = LunarUtils.lunarToSolar(year, month, 15);
        } else {
            // 初一提醒
            nextRemindCalendar = LunarUtils.lunarToSolar(year, month + 1, 1);
        }

        scheduleNextRemind(nextRemindCalendar.getTimeInMillis());
    }

    private void cancelRemind() {
        logLunar("cancle lunar remind.");

        Context ctx = getBaseContext();
        // 取消已经开启的提醒
        NotificationManager ntfomanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the id under which showLunarNotification posts.
        ntfomanager.cancel(1301);

        // 取消定时启动服务
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent serverIntent = new Intent(ctx, LunarRemindService.class);
        PendingIntent pi = PendingIntent.getService(ctx, 1102, serverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The cancel matches because this PendingIntent has the same request code and target
        // service as the scheduled one.
        alarmManager.cancel(pi);
    }

    /**
     * 将下一次提醒设置在指定日期的9点
     */
    private void scheduleNextRemind(long time) {
        Calendar nextCalendar = Calendar.getInstance();
        nextCalendar.setTimeInMillis(time);
        // Only the date of the given time is used; hour, minute and second are forced to 09:00:00.
        nextCalendar.set(nextCalendar.get(Calendar.YEAR), nextCalendar.get(Calendar.MONTH),
                nextCalendar.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
        time = nextCalendar.getTimeInMillis();

        logLunar("next remind time = " + (time / 1000));

        Context ctx = getBaseContext();
        // Set the AlarmManager to wake up the system.
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent serverIntent = new Intent(ctx, LunarRemindService.class);
        PendingIntent pi = PendingIntent.getService(ctx, 1102, serverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The alarm is one-shot, and the run it starts schedules the next one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    private void showLunarNotification(Calendar calendar, String title) {
        logLunar("begin notity. title = " + title);

        Context ctx = getBaseContext();
        Intent note = new Intent();
        note.setClass(ctx, HomeActivity.class);
        note.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens HomeActivity. The title is the settings text for this reminder, and the
        // body is the day 1 or day 15 text.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, note, PendingIntent.FLAG_UPDATE_CURRENT);

        String msg = title;

        String tickerMsg = getString(R.string.almanac_setting_notify_1_15_title);

        Notification n = AlmanacNotifier.buildNotification(getBaseContext(),
                tickerMsg,
                msg, R.drawable.alc_notifi_caledar_day31);
        n.contentIntent = pi;

        NotificationManagerCompat nm = NotificationManagerCompat.from(getBaseContext());
        // An earlier lunar notification is removed before the new one is posted under the same id.
        nm.cancel(1301);

        nm.notify(1301, n);
    }

    private void logLunar(String s) {
        Logger.e("[LunarRemindService] " + s);
    }
}
