/*
 * Posts statutory-holiday and solar-term notifications and keeps one 9:00 alarm chained to the
 * next of them. With the notify_jeiri_jieqi preference off, a run cancels both notifications and
 * the alarm. Otherwise scheduleNext notifies for any term or flagged holiday in the current
 * minute, picks the earlier of the next term and the next holiday, and sets the alarm that
 * restarts this service. The chosen time and holiday name are kept in PublicRemindPrefs.
 * showNotify posts only when the current minute matches the stored time, so notifications must
 * happen before the new time is stored.
 */
package oms.mmc.app.almanac.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.velviria.alg.lunar.Lunar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.PublicRemindPrefs;
import oms.mmc.util.Logger;

/**
 * 法定节日、节气提醒Service
 * 
 */
public class PublicHolidayRemindService extends AlcBaseIntentService {

	public PublicHolidayRemindService() {
		super(PublicHolidayRemindService.class.getSimpleName());
	}

	/**
	 * Ids 1201 and 1202 are the holiday and term notifications. The PendingIntent repeats
	 * scheduleRemind's component, action and request code 1101, so AlarmManager.cancel matches the
	 * pending alarm.
	 */
	private void cancelRemind() {
		log("cancle public holiday remind.");
		NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1201);
		nm.cancel(1202);

		Context context = getBaseContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent autoUpdate = new Intent(context, PublicHolidayRemindService.class);
		autoUpdate.setAction("oms.mmc.almanac.ACTION_PUBLIC_HOLIDAY_REMIND");
		PendingIntent pi = PendingIntent.getService(context, 1101, autoUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * Posts only when nowTime is in the same minute as the stored remind time, as judged by
	 * DateUtils.isSameMinuteMillis; a run at any other moment posts nothing. Tapping the
	 * notification opens HomeActivity in a new task.
	 */
	private void showNotify(int id, String title, String content, Calendar nowTime) {
		long time = PublicRemindPrefs.getRemindTime(getBaseContext());
		log("settingTime = " + time);
		if (0 == time) {//如果之前没有法定节假日提醒时间，则使用当前时间
			time = nowTime.getTimeInMillis();
		}
		boolean isSame = DateUtils.isSameMinuteMillis(nowTime.getTimeInMillis(), time);
		if (isSame) {
			log("[setNotify] id = " + id + ", title = " + title);
			Intent i = new Intent();
			i.setClass(getBaseContext(), HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notifi = AlmanacNotifier.buildNotification(getBaseContext(), title, content, R.drawable.alc_notifi_caledar_day31);
            notifi.icon = R.drawable.almanac_ic_launcher;
			notifi.contentIntent = contentIntent;

			NotificationManagerCompat nmc = NotificationManagerCompat.from(getBaseContext());
			nmc.cancel(id);
			nmc.notify(id, notifi);
		}
	}

	/**
	 * 设置下次提醒的闹钟
	 */
	private void scheduleRemind(long time) {
		// The PendingIntent is identical on every call, so AlarmManager.set replaces the earlier
		// reminder alarm and only one stays pending.
		log("next remind time = " + time / 1000L);

		Context context = getBaseContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent autoUpdate = new Intent(context, PublicHolidayRemindService.class);
		autoUpdate.setAction("oms.mmc.almanac.ACTION_PUBLIC_HOLIDAY_REMIND");
		PendingIntent pi = PendingIntent.getService(context, 1101, autoUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}

	private void log(String string) {
		Logger.debug("[PublicHolidayRemindService] " + string);
	}

	/**
	 * 计算下次法定假日、节气提醒
	 */
	@SuppressWarnings("resource")
	private void scheduleNext(Calendar today) {
		// Region indices above 6 fall back to 0; this digit plus the language mode names the
		// holiday asset file read below.
		int type = LocaleUtils.regionIndex > 6 ? 0 : LocaleUtils.regionIndex;
		String lan = String.valueOf(type) + LocaleUtils.getLanguageMode(this);

        String jieri = "";
        //计算节气提醒时间开始
        int termIndex = today.get(Calendar.MONTH) * 2; // 从0算起的节气list里的位置
        // There are two terms per month: March (MONTH 2) uses indices 4 and 5, and December uses
        // 22 and 23.
        Calendar firstTerm = Lunar.getSolarTermCalendar(today.get(Calendar.YEAR), termIndex);

        Calendar secondTerm;
        // Both terms move to 9:00:00 of their day, which is the alarm's time, so the minute checks
        // below match the alarm run.
        firstTerm.set(firstTerm.get(Calendar.YEAR), firstTerm.get(Calendar.MONTH), firstTerm.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
        secondTerm = Lunar.getSolarTermCalendar(today.get(Calendar.YEAR), termIndex + 1);
        secondTerm.set(secondTerm.get(Calendar.YEAR), secondTerm.get(Calendar.MONTH), secondTerm.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
        Calendar nextTerm = Calendar.getInstance();
        nextTerm.clear();

        // 提示今天有节
        if (DateUtils.isSameMinute(today, firstTerm)) {
            notifyJieqi(today);
            int nextIndex = termIndex + 1;
            // 下一个提醒时间是
            if (nextIndex == 23) { // 边界值
                nextTerm.setTimeInMillis(secondTerm.getTimeInMillis());
            } else {
                nextTerm.setTimeInMillis(secondTerm.getTimeInMillis());
            }
        } else if (DateUtils.isSameMinute(today, secondTerm)) { // 提示今天有节
            notifyJieqi(today);
            // After the second term, the next one is next month's first term, termIndex + 2 (6 for
            // March). nextIndex 23 means December, so it wraps to index 0 of the next year; the
            // final else branch does the same.
            int nextIndex = termIndex + 1;
            // 从下一个开始提醒
            if (nextIndex == 23) { // 边界值
                nextTerm = Lunar.getSolarTermCalendar(today.get(Calendar.YEAR) + 1, 0);
            } else {
                nextTerm = Lunar.getSolarTermCalendar(today.get(Calendar.YEAR), nextIndex + 1);
            }
        } else if (today.before(secondTerm) && firstTerm.before(today)) {
            nextTerm.setTimeInMillis(secondTerm.getTimeInMillis());
        } else if (today.before(firstTerm)) {
            nextTerm.setTimeInMillis(firstTerm.getTimeInMillis());
        } else {
            int nextIndex = termIndex + 1;
            // 下一个提醒时间是
            if (nextIndex == 23) { // 边界值
                nextTerm = Lunar.getSolarTermCalendar(today.get(Calendar.YEAR) + 1, 0);
            } else {
                nextTerm = Lunar.getSolarTermCalendar(today.get(Calendar.YEAR), nextIndex + 1);
            }
        }
        // Terms fetched from Lunar keep their own time of day; this resets the chosen one to
        // 9:00:00.
        nextTerm.set(nextTerm.get(Calendar.YEAR), nextTerm.get(Calendar.MONTH), nextTerm.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
        //计算节日提醒开始
        String fileName = "public_holiday_" + lan + ".txt";
        InputStream is = null;
        BufferedReader br = null;
        String line = "";
        try {
            is = getAssets().open(fileName);
            br = new BufferedReader(new InputStreamReader(is));

            Calendar c = Calendar.getInstance();
            boolean hasNextJieri = false;
            // A short line or a non-digit date throws into the catch below, so no alarm is set.
            // The first flagged date after today ends the loop, so the lines must be in date order
            // for it to be the nearest holiday.
            while (null != (line = br.readLine())) {

                // 显示日期
                int showy = Integer.valueOf(line.substring(0, 4));
                int showm = Integer.valueOf(line.substring(4, 6));
                int showd = Integer.valueOf(line.substring(6, 8));

                c.clear();
                c.set(showy, showm - 1, showd, 9, 0, 0);

                // 第9位为1的行才需要提醒
                String isNew = line.substring(8, 9);
                if (isNew.equals("1")) {
                    if (DateUtils.isSameMinute(today, c)) {
                        jieri = line.substring(9, line.length());
                        PublicRemindPrefs.setPublicHolidayName(getBaseContext(), jieri);
                        notifyJieri(today);
                    }
                    // c is 9:00:00.000, so during today's 9:00 run, today's own holiday is not
                    // after today and the search goes on to the next one.
                    if (c.after(today)) {
                        jieri = line.substring(9, line.length());
                        hasNextJieri = true;
                        break;
                    }
                }
            } // end while

            // 如果需要提示节气，则在节气和节日中，选择时间点在前面的一个时间点来提醒吧
            long nextNotifyTime;
            // On an exact tie the holiday wins, yet that run still notifies both, since each is
            // checked on its own.
            if (!hasNextJieri || nextTerm.before(c)) {
                nextNotifyTime = nextTerm.getTimeInMillis();
                PublicRemindPrefs.setPublicHolidayName(getBaseContext(), "");
            } else {
                nextNotifyTime = c.getTimeInMillis();
                PublicRemindPrefs.setPublicHolidayName(getBaseContext(), jieri);
            }

            Calendar tmp = Calendar.getInstance();
            tmp.setTimeInMillis(nextNotifyTime);
            tmp.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
            nextNotifyTime = tmp.getTimeInMillis();

            // plan next
            scheduleRemind(nextNotifyTime);
            // The time is stored only after this run's notifications have read the previous value;
            // the alarm run at this time then passes showNotify's minute check.
            PublicRemindPrefs.setRemindTime(getBaseContext(), nextNotifyTime);
        } catch (Exception e) {
            log("read " + fileName + " is error at line = " + line);
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }
	}

	/**
	 * 法定节气提醒
	 */
	private void notifyJieqi(Calendar now) {
		// jieqi is -1 when today has no term. Even ids take their time from jieInMonth and odd
		// ones from qiInMonth, and that hour and minute go into the text.
		AlmanacData data = AlmanacDataLoader.load(getBaseContext(), now);
		int id = data.jieqi;
		if (id != -1) { // 今天有节气
			String content = "";
			String title = getString(R.string.alc_holiday_jieqi_remind_title);
			String jname = Lunar.getJieQiString(id);
			Calendar c = data.jieInMonth;
			if (id % 2 == 0) {
				c = data.jieInMonth;
			} else {
				c = data.qiInMonth;
			}

			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			content = getString(R.string.alc_holiday_jieqi, jname, hour, minute);
			showNotify(1202, title, content, now);
		}
	}

	/**
	 * 法定节假日提醒
	 */
	private void notifyJieri(Calendar now) {
		String content = "";
		String title = getString(R.string.alc_holiday_jieri_remind_title);
		String jieri = PublicRemindPrefs.getPublicHolidayName(getBaseContext());
		if (!jieri.equals(PublicRemindPrefs.getTempHoliday(getBaseContext()))) { // 避免重复提醒
			// The name is recorded even when empty; a name equal to the last recorded one posts
			// nothing.
			PublicRemindPrefs.setTempHoliday(getBaseContext(), jieri);
			if (!TextUtils.isEmpty(jieri)) {
				// MONTH is zero-based, hence the + 1.
				content = getString(R.string.alc_holiday_jieri, (now.get(Calendar.MONTH) + 1), now.get(Calendar.DAY_OF_MONTH), jieri);
				showNotify(1201, title, content, now);
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		log("server is start.");
		if (!AlmanacPrefs.getBooleanPref(getBaseContext(), "notify_jeiri_jieqi")) {
			cancelRemind();
		} else {
			String action = intent.getAction();
			log("action = " + intent.getAction());
			// The action is only logged; every intent in this branch recomputes from the current
			// time.
			scheduleNext(Calendar.getInstance());
		}
	}
}
