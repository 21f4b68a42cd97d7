/*
 * Reminder receiver that, on each broadcast, re-arms its own alarm one minute ahead and forwards
 * the broadcast's action to DateRemindService. Because each firing cancels the alarm and schedules
 * it again at now plus one minute, the receiver keeps waking about every minute rather than on the
 * daily interval.
 */
package oms.mmc.app.almanac.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import oms.mmc.app.almanac.service.DateRemindService;
import oms.mmc.util.Logger;

/**
 * 定时提醒用户
 */
public class DateRemindReciver extends BroadcastReceiver {

    protected String formatTime(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        return formatCalendar(cal);
    }

    protected String formatCalendar(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        return String.format("%d-%d-%d %d:%d:%d", year, month, date, hour, minute, second);
    }


    protected void cancelAlarm(Context context) {
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses the same request code 100 and target class as scheduleReminder, so this cancels the
        // alarm set there.
        PendingIntent pend = PendingIntent.getBroadcast(context, 100, new Intent(context, getClass()), 0);
        alm.cancel(pend);
    }

    protected void scheduleReminder(Context context) {
        Calendar cal = Calendar.getInstance();
        // One minute from now. The daily repeat interval set below is never reached in practice,
        // because each firing re-arms the alarm at now plus a minute.
        cal.add(Calendar.MINUTE, 1);
        long time = cal.getTimeInMillis();
        Logger.e("[remind] " + formatTime(time));

        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pend = PendingIntent.getBroadcast(context, 100, new Intent(context, getClass()), 0);

        alm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pend);

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Logger.e("[remind] action= " + action);
        try {
            cancelAlarm(context);

            scheduleReminder(context);

            // The new intent carries only the action, not the extras, and is addressed to
            // DateRemindService.
            Intent remindIntent = new Intent(action);
            remindIntent.setClass(context, DateRemindService.class);
            context.startService(remindIntent);
        } catch (Exception e) {
            Logger.e("[remind] error: " + e);
        }
    }


}
