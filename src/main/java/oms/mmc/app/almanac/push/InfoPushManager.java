/*
 * Schedules the daily message fetch. schedule computes the next whole hour from a Config and
 * registers a repeating alarm aimed at Receiver, and each firing calls
 * MessageRepository.fetchMessages with the receiver's context. No state is kept in this class
 * between calls: the PendingIntent's fixed request code and target tie successive calls to one
 * alarm, and the context is the application's, taken from ApplicationHolder.
 */
package oms.mmc.app.almanac.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import oms.mmc.app.almanac.ApplicationHolder;
import oms.mmc.app.almanac.ui.message.action.MessageRepository;

/**
 * 消息盒子推送：按 Config 每天定时取一次消息（MessageRepository.fetchMessages），更新未读数。
 * 闹钟发给 InfoPushManager$Receiver（需在 manifest 中声明）。
 */
public class InfoPushManager {

    /**
     * Together with the Receiver target, this code identifies the PendingIntent, so a new schedule
     * call updates the same one instead of adding a second alarm.
     */
    private static final int REQUEST_CODE = 300;

    public static class Config {
        /** 每天几点取消息 */
        public final int hourOfDay;
        /** 间隔，毫秒 */
        public final long interval;

        public Config(int hourOfDay, long interval) {
            this.hourOfDay = hourOfDay;
            this.interval = interval;
        }
    }

    /**
     * Fetches at 09:00 once a day.
     */
    public static final Config defaultConfig = new Config(9, AlarmManager.INTERVAL_DAY);

    /**
     * 设好下一次（今天或明天的 hourOfDay 点整）起重复的闹钟；重复调用只保留一个。
     */
    public static void schedule(Config config) {
        Context context = ApplicationHolder.getInstance().getApplication();

        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, config.hourOfDay);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past. With hourOfDay 9, a call at 08:30 first fires today
        // at 09:00, while a call at 09:00 or 10:15 first fires tomorrow at 09:00.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        PendingIntent pending = PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(context, Receiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device, so a firing may wait until
        // the device wakes.
        alarm.setRepeating(AlarmManager.RTC, next.getTimeInMillis(), config.interval, pending);
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageRepository.fetchMessages(context);
        }
    }
}
