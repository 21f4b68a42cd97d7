/*
 * Runs weather auto-updates inside a daily time window on a self-rescheduling alarm. When
 * auto-update is off, a run cancels the alarm. Otherwise it moves the stored start and end times
 * onto today and sets the next alarm: today's start if before the window, tomorrow's start if
 * after it, or now plus the update interval if inside it. Only in that last case is an update
 * requested. The alarm restarts this service with the same action, so each run schedules the next.
 */
package oms.mmc.app.almanac.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.util.Logger;

/**
 * 天气自动更新服务
 */
public class WethUpdateService extends IntentService {

	public WethUpdateService() {
		super(WethUpdateService.class.getSimpleName());
	}

	/**
	 * 取消自动更新天气
	 */
	private void cancelAutoUpdate() {
		// Builds the same component, action and request code 1001 as scheduleNextUpdate, so
		// AlarmManager.cancel matches the pending alarm.
		Context context = getBaseContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent autoUpdate = new Intent(context, WethUpdateService.class);
		autoUpdate.setAction("oms.mmc.almanac.ACTION_WETH_AUTO_UPDATE");
		PendingIntent pi = PendingIntent.getService(context, 1001, autoUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * 自动更新天气
	 */
	private void scheduleNextUpdate(long time) {
		log("next update time = " + time / 1000L);

		Context context = getBaseContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent autoUpdate = new Intent(context, WethUpdateService.class);
		autoUpdate.setAction("oms.mmc.almanac.ACTION_WETH_AUTO_UPDATE");
		PendingIntent pi = PendingIntent.getService(context, 1001, autoUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

		// The same PendingIntent is used each time, so set replaces any earlier alarm and only one
		// update alarm is pending.
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}

	private void log(String string) {
		Logger.trace("[weth update] " + string);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		log("weth update service is runing");
		Context context = getBaseContext();
		if (!WeatherFormatter.isAutoUpdateEnabled(context)) {//如果不自动更新天气，则退出
			cancelAutoUpdate();
		} else {
			Calendar now = Calendar.getInstance(); // 当前时间
			Calendar autoUpdateStartTime = Calendar.getInstance(); // 将天气设置的自动更新起始时间该为当前日历便于比较
			autoUpdateStartTime.clear();
			autoUpdateStartTime.setTimeInMillis(WeatherFormatter.getAutoUpdateStartTime(context));
			// Only the time of day of the stored value is kept; for example, a start stored as
			// 07:30 on any day becomes 07:30 today.
			autoUpdateStartTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
			autoUpdateStartTime.set(Calendar.MONTH, now.get(Calendar.MONTH));
			autoUpdateStartTime.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

			Calendar autoUpdateEndTime = Calendar.getInstance(); // 将天气设置的自动更新结束时间该为当前日历便于比较
			autoUpdateEndTime.clear();
			autoUpdateEndTime.setTimeInMillis(WeatherFormatter.getAutoUpdateEndTime(context));
			autoUpdateEndTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
			autoUpdateEndTime.set(Calendar.MONTH, now.get(Calendar.MONTH));
			autoUpdateEndTime.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
			log("auto update start = " + autoUpdateStartTime.getTimeInMillis() / 1000L);
			log("auto update end = " + autoUpdateEndTime.getTimeInMillis() / 1000L);
			// Before the start time, this pass does not update; it sets an alarm for today's start time.
			if (now.getTimeInMillis() < autoUpdateStartTime.getTimeInMillis()) {//设置天气提醒的开始时间未到
				scheduleNextUpdate(autoUpdateStartTime.getTimeInMillis());
				log("before the update time = " + autoUpdateStartTime.getTimeInMillis() / 1000L);
			} else if (now.getTimeInMillis() >= autoUpdateEndTime.getTimeInMillis()) {//当前时间超过了天气提醒的结束时间
				autoUpdateStartTime.add(Calendar.DAY_OF_MONTH, 1); //改为从明日的开始时间提醒
				scheduleNextUpdate(autoUpdateStartTime.getTimeInMillis()); //从明天开始执行下次更新天气操作

				log("update at " + autoUpdateStartTime.getTimeInMillis() / 1000L + " in tomorrow.");
			} else {
				// For example, at 10:15 with a 3-hour interval the next run is at 13:15; if that
				// is past the end, that run defers to tomorrow's start.
				now.add(Calendar.HOUR_OF_DAY, WeatherFormatter.intervalToHours(WeatherFormatter.getUpdateInterval(context)));

				// The alarm is set before the update request, so the chain continues whether or
				// not an update is allowed.
				scheduleNextUpdate(now.getTimeInMillis());
                //自动更新天气
				if (AlmanacPrefs.isLocalWeth(this) || WeatherFormatter.isUpdateAllowed(context)) {
					log("auto update weth.");
					WeatherFormatter.requestUpdate(getBaseContext(), "oms.mmc.almanac.ACTION_WETH_AUTO_UPDATE", null);
				}
			}
		}
	}
}
