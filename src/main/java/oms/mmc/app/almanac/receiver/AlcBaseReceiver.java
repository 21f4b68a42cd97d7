/*
 * Base for alarm-driven receivers that run a subclass action at most once per calendar day, in the
 * morning. onReceive cancels the pending alarm and stops if isEnabled returns false. Otherwise it
 * schedules the next alarm for tomorrow between 6:00 and 9:00 and checks canHandle. When the
 * current hour is 6 to 9 and the last run, saved under a per-class key, was not today, it calls
 * handleAction and records the time. Subclasses supply isEnabled and handleAction.
 */
package oms.mmc.app.almanac.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Random;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.util.Logger;

public abstract class AlcBaseReceiver extends BroadcastReceiver implements CommonData {

    protected abstract boolean isEnabled(Context context);

    /**
     * By default every intent is accepted; subclasses may override this to filter intents.
     */
    protected boolean canHandle(Context context, Intent intent) {
        return true;
    }

    protected abstract void handleAction(Context context, Intent intent);

    protected long getLastTime(Context context) {
        // Returns -1 when no run has been saved.
        return getPrefs(context).getLong(getPrefKey(), -1);
    }

    protected void saveLastTime(Context context, Calendar calendar) {
        getPrefs(context).edit().putLong(getPrefKey(), calendar.getTimeInMillis()).commit();
    }

    /**
     * The key is per subclass, for example "last_ps_DailyReceiver", so each receiver tracks its
     * own last run in the default preferences.
     */
    protected String getPrefKey() {
        return "last_ps_" + getClass().getSimpleName();
    }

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

        // Fields are unpadded and the month is shifted from 0-based, so minute 5 prints as 5 and
        // Calendar month 0 prints as 1.
        return String.format("%d-%d-%d %d:%d:%d", year, month, date, hour, minute, second);
    }

    protected boolean isMorningHour(Context context, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The range is inclusive of hour 9, so 6:00 through 9:59 counts as morning.
        if (6 <= hour && hour <= 9) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isSameDayAsNow(Calendar oldCal) {
        Calendar newCal = Calendar.getInstance();
        return isSameDay(newCal, oldCal);
    }

    protected boolean isSameDay(Calendar newCal, Calendar oldCal) {
        return (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                && newCal.get(Calendar.MONTH) == oldCal.get(Calendar.MONTH)
                && newCal.get(Calendar.DATE) == oldCal.get(Calendar.DATE));
    }

    protected SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected void log(Object object) {
        Logger.e("[ntfy] " + object);
    }


    protected void cancelAlarm(Context context) {
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 100 and an intent for this class match the ones built in scheduleAlarm, so
        // this cancels that alarm.
        PendingIntent pend = PendingIntent.getBroadcast(context, 100, new Intent(context, getClass()), 0);
        alm.cancel(pend);
    }

    protected void scheduleAlarm(Context context) {
        Calendar cal = Calendar.getInstance();
        // 明天的
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // 六点
        cal.set(Calendar.HOUR_OF_DAY, 6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // 增加0~3小时的随机数
        Random rand = new Random(System.currentTimeMillis());
        // Adds a random offset below 3 hours (10,800,000 ms), so the alarm lands from 6:00 up to
        // just before 9:00 tomorrow, inside the morning window that onReceive checks.
        long time = cal.getTimeInMillis() + rand.nextInt(1000 * 60 * 60 * 3);

        log("[next] " + formatTime(time));

        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pend = PendingIntent.getBroadcast(context, 100, new Intent(context, getClass()), 0);

        // Repeats daily from that time, but each firing cancels it and reschedules with a new
        // random offset.
        alm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pend);

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        log("[onReceive] action= " + (intent == null ? "" : (intent.getAction() == null ? "" : intent.getAction())));

        // 先取消再说
        cancelAlarm(context);

        // 不可用了则 忽略
        if (!isEnabled(context)) {
            log("[onReceive] unable.");
            return;
        } else {
            // 启动下一个
            scheduleAlarm(context);

            // 是否可用
            if (!canHandle(context, intent))
                return;

            Calendar calendar = Calendar.getInstance();
            // 是否是早上
            if (isMorningHour(context, calendar)) {
                // 上次处理的时间
                long time = getLastTime(context);
                // Both 0 and -1 mean there was no previous run.
                if (0 != time && -1 != time) {
                    Calendar oldCal = Calendar.getInstance();
                    oldCal.clear();
                    oldCal.setTimeInMillis(time);
                    // 同一天的数据
                    if (isSameDayAsNow(oldCal)) {
                        return;
                    }
                }
                handleAction(context, intent);
                // Records the current time so that later firings today return at the same-day
                // check.
                saveLastTime(context, calendar);
            }
        }
    }
}
