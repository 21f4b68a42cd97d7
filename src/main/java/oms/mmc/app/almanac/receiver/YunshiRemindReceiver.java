/*
 * Starts YunshiRemindService at two daily times, but only while a yunshi card exists. Within 10
 * seconds of today's 11:00:00 it sends the "mechanism" reminder if the calendar has not been
 * opened for 48 hours. Otherwise, within 10 seconds of 22:00:00, it sends the "fixed" reminder.
 * Each reminder is skipped if its key records a send in the last 12 hours.
 */
package oms.mmc.app.almanac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.app.almanac.service.YunshiRemindService;
import oms.mmc.util.Logger;

public class YunshiRemindReceiver extends BroadcastReceiver {

	private void sendRemindService(Context context, String action) {
		logRemind(" action:" + action);
		Intent realIntent = new Intent(action);
		realIntent.setClass(context, YunshiRemindService.class);
		context.startService(realIntent);
	}

	private void logRemind(String msg) {
		Logger.v("[yunshi] [remind] " + msg);
	}

	private boolean shouldRemind(Context context, Calendar currentCalendar, Calendar requestCalendar, String key) {
		logRemind("key = " + key);
		// Compares whole seconds, so milliseconds left on requestCalendar do not matter. Now
		// 11:00:07 against 11:00:00 gives 7, which is under 10, so it passes; 11:00:12 fails.
		long timeDiff = Math.abs(currentCalendar.getTimeInMillis() / 1000 - requestCalendar.getTimeInMillis() / 1000);
		long lastRemindTime = YunshiStore.getLongValue(context, key);//in seconds
		logRemind("timeDiff = " + timeDiff);
		// 43200 s is 12 hours, so a second broadcast within the same 10-second window does not
		// remind again.
		return timeDiff < 10
				&& Math.abs(currentCalendar.getTimeInMillis() / 1000 - lastRemindTime) > 43200L;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (YunshiStore.hasYunshiCard(context)) {
				Calendar currentCalendar = Calendar.getInstance();
				// requestCalendar starts as today's date and only its time of day is set below.
				Calendar requestCalendar = Calendar.getInstance();
				//首先判断呼唤机制是否应该发送
				requestCalendar.set(Calendar.HOUR_OF_DAY, 11);
				requestCalendar.set(Calendar.MINUTE, 0);
				requestCalendar.set(Calendar.SECOND, 0);
				if (shouldRemind(context, currentCalendar, requestCalendar, "alc_yunshi_remind_mechanism")) {
					long lastOpen = YunshiStore.getCalendarOpenTime(context);//in seconds
					// 172800 s is 48 hours since the calendar was last opened.
					if (Math.abs(currentCalendar.getTimeInMillis() / 1000 - lastOpen) >= 172800L) {
						sendRemindService(context, "alc_yunshi_remind_mechanism");
						// The send time is stored in seconds to match the comparisons in
						// shouldRemind.
						YunshiStore.putLongValue(context, "alc_yunshi_remind_mechanism", System.currentTimeMillis() / 1000);
					}
				} else {
					// Reached only when the 11:00 check fails. Inside the 11:00 window with a
					// recent calendar open, nothing is sent.
					requestCalendar.set(Calendar.HOUR_OF_DAY, 22);
					requestCalendar.set(Calendar.MINUTE, 0);
					requestCalendar.set(Calendar.SECOND, 0);
					if (shouldRemind(context, currentCalendar, requestCalendar, "alc_yunshi_remind_fixed")) {
						sendRemindService(context, "alc_yunshi_remind_fixed");
						YunshiStore.putLongValue(context, "alc_yunshi_remind_fixed", System.currentTimeMillis() / 1000);
					}
				}
			}
		}

	}

}
