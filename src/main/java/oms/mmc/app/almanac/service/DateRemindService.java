/*
 * Checks cached reminders against the current minute, raises notifications for anniversary,
 * schedule and subscription records, and writes each fired record's next alert time back to the
 * database. onHandleIntent loads the RemindWrapper, and dealRemindWrapper fixes one current second
 * and passes every RemindBean to dealRemind. dealRemind loads the matching JishiMap and advances a
 * stale alert time into the present period. When the minute matches, it notifies through
 * dispatchRemind and computes the following alert time. Fired records collect in
 * pendingRemindList, which is cleared per intent and flushed in one updateAll call followed by
 * change events.
 */
package oms.mmc.app.almanac.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.velviria.util.StringResources;
import com.velviria.common.TimeFormatter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.CommonData.YueLiEnum.NoteType;
import oms.mmc.app.almanac.CommonData.YueLiEnum.RemindType;
import oms.mmc.app.almanac.CommonData.YueLiEnum.RepeatType;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.module.remind.RemindBean;
import oms.mmc.app.almanac.module.remind.RemindCache;
import oms.mmc.app.almanac.module.remind.RemindWrapper;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.FootballMoreActivity;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.IdGenerator;
import oms.mmc.util.Logger;

/**
 * 周期和纪念日等的检查（启动服务）
 */
public class DateRemindService extends AlcBaseIntentService {

    /**
     * Records fired during the current intent, already carrying their next alert time and last
     * alert time. It is cleared at the start of onHandleIntent so one run never writes back
     * records gathered in an earlier run.
     */
    private List<JishiMap> pendingRemindList = new ArrayList<>();

    public DateRemindService() {
        super(DateRemindService.class.getSimpleName());
    }

    /**
     * 根据传入的数据依照重复类型计算下一次的时间
     *
     * @param jishiMap       数据
     * @param repeatType     重复类型
     * @param solarTimestamp 起始时间
     * @return 下一次时间
     */
    private long calcNextRepeatTime(JishiMap jishiMap, RepeatType repeatType, long solarTimestamp) {
        // 重复时间
        Calendar result = Calendar.getInstance();
        result.clear();
        result.setTimeInMillis(solarTimestamp);

        // The result is in seconds, not milliseconds. Solar records step only for MONTH. Lunar
        // records step by one lunar month or one lunar year and are converted back to a solar
        // calendar.
        Lunar lunar = null;
        if (CommonData.YueLiEnum.DateType.SOLAR.ordinal() == jishiMap.getTimeType()) {
            // 公历只处理每月的重复
            if (repeatType == RepeatType.MONTH) {
                result.add(Calendar.MONTH, 1);
                return result.getTimeInMillis() / 1000;
            }
        } else {
            // 转成农历
            lunar = LunarUtils.solarToLunar(result);
            int year = lunar.getLunarYear();
            int month = lunar.getLunarMonth();
            // Lunar month values above 12 are folded back into 1..12 before stepping, so the step
            // is always built on a month in that range.
            if (month > 12) {
                month = month - 12;
            }
            if (repeatType == RepeatType.MONTH) {
                // Example: lunar month 12, day 8, with MONTH becomes lunar month 1, day 8, of the
                // next lunar year.
                if (month == 12) {
                    year += 1;
                    month = 1;
                } else {
                    month += 1;
                }
                result = LunarUtils.lunarToSolar(year, month, lunar.getLunarDay());

                return result.getTimeInMillis() / 1000;
            } else if (repeatType == RepeatType.YEAR) {
                year = year + 1;
                result = LunarUtils.lunarToSolar(year, month, lunar.getLunarDay());

                return result.getTimeInMillis() / 1000;
            }
        }

        // Reached for solar records with any type but MONTH and for lunar records with types other
        // than MONTH or YEAR. dealRemind handles solar YEAR itself and does not call this for it.
        return 0;
    }

    /**
     * Builds the activity intent used as the tap target for BIRTH and RICHENG notifications.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
     * rather than an activity.
     */
    private Intent buildNoteIntent(Context context, CommonData.YueLiEnum.NoteType type, JishiMap jishiMap) {
        Intent intent = AlmanacNoteHelper.noteIntent(context, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Calendar alertTime = Calendar.getInstance();
        alertTime.clear();
        alertTime.setTimeInMillis(jishiMap.getStartTime() * 1000);

        // ext_data_1 carries the whole record, which showNotification reads back for logging.
        // ext_data_4 is true only for records whose type value is 2.
        intent.putExtra("ext_data_1", jishiMap);
        intent.putExtra("ext_data_2", jishiMap.getStartTime());
        boolean type_note = jishiMap.getType() == 2;
        intent.putExtra("ext_data_3", false);
        intent.putExtra("ext_data_4", type_note);

        return intent;
    }

    /**
     * 将重复提醒的提醒时间调整到当前周期
     */
    private JishiMap advanceAlertTime(JishiMap map) {
        // Mutates and returns the same map, changing only its alert time. Hour and minute are
        // always kept; only date fields are pulled to the present.
        int repeatType = map.getRepeatType();

        Calendar alertTimeCalendar = Calendar.getInstance();
        alertTimeCalendar.setTimeInMillis(map.getAlertTime() * 1000);

        Calendar calendar = Calendar.getInstance();

        if (repeatType == CommonData.YueLiEnum.RepeatType.ONES.ordinal()) {
            // 只会走一次，不必提前
        } else if (repeatType == CommonData.YueLiEnum.RepeatType.DAY.ordinal()) {
            // 如果提醒时间和上次提醒时间不是同一天，则将提醒时间的日期调整为今天
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(map.getLastAlertTime() * 1000);

            // When the stored alert day differs from the day of the last firing, the date becomes
            // today's. For example, an 08:30 alert left three days in the past becomes today at
            // 08:30.
            if (!DateUtils.isSameDay(alertTimeCalendar, lastCalendar)) {
                alertTimeCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                alertTimeCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                alertTimeCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));

                map.setAlertTime(alertTimeCalendar.getTimeInMillis() / 1000);
            }
        } else if (repeatType == CommonData.YueLiEnum.RepeatType.WEEK.ordinal()) {
            // 每周重复不做调整
        } else if (repeatType == CommonData.YueLiEnum.RepeatType.MONTH.ordinal()) {
            // Monthly alerts keep their day of month and take the current year and month. For
            // example, day 20 at 08:30 becomes day 20 of this month at 08:30.
            alertTimeCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            alertTimeCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));

            map.setAlertTime(alertTimeCalendar.getTimeInMillis() / 1000);
        } else if (repeatType == CommonData.YueLiEnum.RepeatType.YEAR.ordinal()) {
            // Yearly alerts keep month, day and time and take the current year.
            alertTimeCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));

            map.setAlertTime(alertTimeCalendar.getTimeInMillis() / 1000);
        }
        return map;
    }

    private void showNotification(Context ctx, Intent note, int startId, String title, String msg, JishiMap map) {
        // The record is read from the extras only for logging. Intents built by notifyFootball
        // carry no such extra, so nothing is logged for them.
        JishiMap jsMap = (JishiMap) note.getSerializableExtra("ext_data_1");
        if (jsMap != null) {
            logRemind("notify jishi = " + jsMap.toString());
        }
        // 创建 PendingIntent
        PendingIntent pi = PendingIntent.getActivity(ctx, startId,
                note, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = AlmanacNotifier.buildNotification(getBaseContext(),
                title, msg, R.drawable.alc_samll_icon_remind);

        // startId is both the PendingIntent request code and the notification id. A later call
        // with the same id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
        // intent extras.
        n.contentIntent = pi;
        // The small icon chosen in buildNotification is replaced with the launcher icon.
        n.icon = R.drawable.almanac_ic_launcher;

        NotificationManagerCompat.from(ctx).notify(startId, n);

        // After posting, a copy of the tap intent's extras is broadcast with the desktop-notes
        // action.
        Intent intent = new Intent();
        intent.putExtras(note);
        intent.setAction("oms.mmc.action.DESKTOP.NOTES.NOTIFY");
        ctx.sendBroadcast(intent);
    }

    private void dispatchRemind(Context context, JishiMap map) {
        // Types other than BIRTH, RICHENG and DINGYUE produce no notification, though dealRemind
        // still reschedules and stores them.
        NoteType noteType = CommonData.YueLiEnum.NoteType.valueOf(map.getType());

        if (noteType == CommonData.YueLiEnum.NoteType.BIRTH) {
            // 纪念日
            notifyBirth(context, map);
        } else if (noteType == CommonData.YueLiEnum.NoteType.RICHENG) {
            // 日程
            notifyRicheng(context, map);
        } else if (noteType == NoteType.DINGYUE) {
            notifyFootball(context, map);
        }
    }

    private void dealRemind(Context context, RemindBean remindBean, long currentSecond) {
        long time = remindBean.time;
        String id = remindBean.id;
        // Beans without a time or id are skipped without touching the database or
        // pendingRemindList.
        if (0 == time || null == id) {
            logRemind("dealRemind return");
            return;
        }

        // The repeat type comes from the cached bean, while the solar or lunar date type comes
        // from the database record.
        CommonData.YueLiEnum.RepeatType repeatType = remindBean.repeatType;

        long alertTime = time * 1000;
        logRemind("当前时间：" + TimeFormatter.format(currentSecond * 1000));
        JishiMap map = JishiDBUtils.getInstance(context).queryById(id);
        if (map == null) {
            logRemind("dealRemind return");
            return;
        }

        // A bean time already in the past means the stored alert may belong to an earlier period.
        // It is therefore moved into the current day, month or year before the comparison.
        if (currentSecond > time) {
            map = advanceAlertTime(map);
            alertTime = map.getAlertTime() * 1000;
            logRemind("重置后的时间：" + TimeFormatter.format(alertTime));
        }

        // Fires only when now and the alert fall in the same minute. A run in any other minute
        // only logs and leaves the record unchanged.
        if (DateUtils.isSameMinuteMillis(currentSecond * 1000, alertTime)) {

            logRemind("符合有提醒条件:" + map.getContent());
            // 开启本地提醒
            dispatchRemind(context, map);
            Calendar alertCalendar = Calendar.getInstance();
            alertCalendar.setTimeInMillis(alertTime);

            // 处理每次提醒的时间
            // 如果是每天提醒，则设置提醒时间为明天
            if (repeatType == RepeatType.DAY) {
                alertCalendar.add(Calendar.DAY_OF_MONTH, 1);
            } else if (repeatType == RepeatType.WEEK) {
                // Adding one WEEK_OF_MONTH moves the date forward by seven days.
                alertCalendar.add(Calendar.WEEK_OF_MONTH, 1);
            } else if (repeatType == RepeatType.MONTH) {
                // For MONTH the calendar is replaced wholesale by calcNextRepeatTime's result,
                // which covers both solar and lunar records.
                long nextTime = calcNextRepeatTime(map, repeatType, alertTime) * 1000;
                alertCalendar.setTimeInMillis(nextTime);
            } else if (repeatType == RepeatType.YEAR) {
                if (CommonData.YueLiEnum.DateType.SOLAR.ordinal() == map.getTimeType()) {
                    alertCalendar.add(Calendar.YEAR, 1);
                } else {
                    Calendar next = Calendar.getInstance();
                    next.setTimeInMillis(calcNextRepeatTime(map, repeatType, alertTime) * 1000);
                    // Only the date is taken from the lunar step; the hour and minute of the fired
                    // alert are kept.
                    alertCalendar.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
                }
            } else if (repeatType == RepeatType.ONES) {
                // A one-time reminder is marked complete and keeps its alert time.
                map.setStatus(CommonData.YueLiEnum.NoteStatus.COMPLETE.ordinal());
                alertCalendar.setTimeInMillis(alertTime);
            }

            if (map != null) {
                logRemind("提醒类型：" + map.getType() + " 下次提醒时间为：" + TimeFormatter.format(alertCalendar));
                // 进入列表， 更新数据库

                map.setAlertTime(alertCalendar.getTimeInMillis() / 1000);
                // advanceAlertTime's DAY branch compares against this last alert time on later
                // runs.
                map.setLastAlertTime(currentSecond);

                pendingRemindList.add(map);
            }
        } else {
            logRemind("提醒时间不符合:" + map.getCId() + " 提醒时间：" + DateUtils.formatTimestamp(map.getAlertTime(), "yyyy-MM-dd HH:mm")
            );
        }
    }

    private void dealRemindWrapper(Context context, RemindWrapper wrapper) {
        // One timestamp is used for the whole pass, so every bean is judged against the same
        // minute.
        long currentSecond = System.currentTimeMillis() / 1000;

        for (RemindBean remindBean : wrapper.list) {
            dealRemind(context, remindBean, currentSecond);
        }

        // 数据有变，写回数据库并发送更新事件
        if (pendingRemindList != null && pendingRemindList.size() != 0) {
            // All fired records are written in a single updateAll call. Events are posted for the
            // RICHENG and DINGYUE types only, even when only BIRTH records changed.
            logRemind("提醒数据有变, 更新!");
            JishiDBUtils.getInstance(context).updateAll(pendingRemindList);
            EventBus.getDefault().post(new NoteTypeEvent(NoteType.RICHENG.ordinal()));
            EventBus.getDefault().post(new NoteTypeEvent(NoteType.DINGYUE.ordinal()));
        }
    }

    private static void logRemind(Object obj) {
        Logger.e("[remind] " + obj);
    }

    private void notifyFootball(Context context, JishiMap jishiMap) {
        JishiDBUtils dbUtils = JishiDBUtils.getInstance(context);
        // Subscription records open FootballMoreActivity unless the database holds a non-empty URL
        // for the record's CId. In that case a web browser activity receives the URL with the
        // app's query parameters appended.
        String url = dbUtils.getSubscriptionUrl(jishiMap.getCId());
        Intent i = new Intent(context, FootballMoreActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(url)) {
            logRemind("url:" + url);
            String channelUrl = url + AppUtil.getUrlParams(context);
            i = new Intent(context, AlcWebBrowserActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra("ext_data", channelUrl);
        }
        String title = StringResources.getString(R.string.alc_card_football_item_title);
        // The cast applies to the alert time only. The id is that int plus the type plus
        // IdGenerator.random(100), so firings of one record can get separate notifications.
        showNotification(context, i, (int) jishiMap.getAlertTime() + jishiMap.getType()
                + IdGenerator.random(100), title, jishiMap.getContent(), jishiMap);
    }

    private void notifyBirth(Context context, JishiMap bean) {
        RemindType type = CommonData.YueLiEnum.RemindType.valueOf(bean.getAlertType());

        String content = context.getResources().getString(R.string.alc_yueli_birth_notify_today_text,
                bean.getContent());
        // Alert types other than O_MIN switch from the "today" text to the countdown text with a
        // day count and date.
        if (RemindType.O_MIN.ordinal() != type.ordinal()) {
            Calendar born = Calendar.getInstance();
            born.clear();
            born.setTimeInMillis(bean.getStartTime() * 1000);

            // 距离纪念日的天数
            int disDay = (int) ((bean.getStartTime() - bean.getAlertTime()) / 86400L);

            // Calendar months are zero-based, hence the +1 for display.
            content = context.getResources().getString(R.string.alc_yueli_birth_notify_text,
                    bean.getContent(), String.valueOf(disDay), String.valueOf(born.get(Calendar.MONTH) + 1),
                    String.valueOf(born.get(Calendar.DAY_OF_MONTH)));
        }

        String title = getString(R.string.alc_yueli_birth_remind_title);

        Intent intent = buildNoteIntent(context, NoteType.BIRTH, bean);
        int timNum = (int) bean.getStartTime();
        showNotification(context, intent, timNum + bean.getType()
                + IdGenerator.random(100), title, content, bean);
    }

    private void notifyRicheng(Context context, JishiMap bean) {
        Intent intent = buildNoteIntent(context, NoteType.RICHENG, bean);

        String title = context.getString(R.string.alc_note_add_richeng);

        // The record's database id is the notification id, so a new firing of the same schedule
        // replaces its earlier notification.
        showNotification(context, intent, bean.getId(), title,
                bean.getContent(), bean);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The list is an instance field reused across intents, so it must be emptied before any
        // dealRemind call.
        pendingRemindList.clear();
        Context context = getBaseContext();

        String action = intent.getAction();
        logRemind(action);

        final RemindWrapper wrapper = RemindCache.loadRemindList(context);
        // An invalid wrapper ends the run without any database write or event.
        if (wrapper.isValid()) {
            logRemind("开始处理提醒");
            // 数据是正常，开始处理
            dealRemindWrapper(context, wrapper);
        } else {
            logRemind("没有提醒");
        }
    }
}
