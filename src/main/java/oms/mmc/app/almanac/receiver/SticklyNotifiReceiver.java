/*
 * Keeps the sticky week and weather notifications current from a frequent repeating alarm. Each
 * receipt draws the week notification the first time in a process and refreshes the weather one
 * when WeatherFormatter asks. It redraws the week notification again once the day stored under
 * "stickly_last" differs from today.
 */
package oms.mmc.app.almanac.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Calendar;

import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.util.Logger;

public class SticklyNotifiReceiver extends BroadcastReceiver {
	/**
	 * Static, so it resets whenever the process restarts; the first broadcast after each restart
	 * redraws the week notification.
	 */
	private static boolean initialized = false;

	public static void scheduleRepeatingAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent it = new Intent(context, SticklyNotifiReceiver.class);
		it.setAction("SticklyNotifiReceiver remind");
		PendingIntent pi = PendingIntent.getBroadcast(context, 1001, it, 0);
		// Uses elapsed realtime, so wall-clock changes do not move it. It fires immediately, then
		// every 10,000 ms.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 10000, pi);
	}

	/**
	 * 记录最近的更新时间
	 */
	private void saveLastUpdateTime(Context context, long time) {
		AlmanacPrefs.getPrefs(context, "stickly_notifaction").edit().putLong("stickly_last", time).commit();
	}

	/**
	 * 获取最近的更新时间
	 *
	 * @return 时间
	 */
	private long getLastUpdateTime(Context context) {
		SharedPreferences p = AlmanacPrefs.getPrefs(context, "stickly_notifaction");
		// The default 0 is never the same day as now, so the first receipt saves the time and
		// redraws.
		long lastUpdateTime = p.getLong("stickly_last", 0);
		return lastUpdateTime;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v("[stickly notifaction] receive action= " + intent.getAction());
		if (!initialized) {//进程内第一次收到时更新通知
			initialized = true;
			AlmanacNotifier.showWeekSticky(context);
		}

		if (WeatherFormatter.isUpdateWeatherNotify(context)) {
			Logger.v("[weather]  isUpdaeWethNoti");
			AlmanacNotifier.refreshWeatherSticky(context);
		}

		Calendar calendar = Calendar.getInstance();
		long today = calendar.getTimeInMillis();
		if (!DateUtils.isSameDayMillis(getLastUpdateTime(context), today)) {
			// The time is saved before redrawing, so later ticks on the same day skip the redraw.
			saveLastUpdateTime(context, today);
			Logger.i("[stickly notifaction] update stickly notifaction. day= " + calendar.get(Calendar.DATE));
			AlmanacNotifier.showWeekSticky(context); //如果是第二天，则更新通知
		}

	}

}
