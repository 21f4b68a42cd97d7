/*
 * Drives the reminder path under Robolectric: notes are written through JishiDBUtils,
 * RemindReceiver.remind is called, and the tests read what it left in the shadows (the scheduled
 * alarm and the started service intent). DateRemindService is built from that intent, and its
 * onHandleIntent is called directly, so the notifications and broadcasts can be counted right
 * after. A second test opens the desktop pop-up for a stored schedule and checks that its
 * ten-minute button moves the alert time. Each test first calls startOfAMinute, which keeps the
 * notes' time and the service's check in one minute and clears the database singleton.
 */
package oms.mmc.app.almanac.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.receiver.DateRemindReciver;
import oms.mmc.app.almanac.ui.date.calendar.FootballMoreActivity;
import oms.mmc.app.almanac.ui.desktopnotify.DesktopNotifyNotesDialog;
import oms.mmc.app.almanac.ui.note.RichengActivity;
import oms.mmc.push.RemindReceiver;

/**
 * A saved schedule and a birthday arm the reminder alarm and, at their time, give their notifications (J12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // only the alarms and notices of these services, none armed at start
public class DateRemindServiceTest {

    /** Seconds now, with the rest of the minute ahead; the database singleton is dropped, as it may keep an earlier test's application. */
    private static long startOfAMinute() throws Exception {
        // the note's time and the check must fall in the same minute
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            // Runs only at seconds 56 to 59, and carries the run into the next minute. For
            // example, second 57 becomes about second 2, which leaves some 58 seconds before the
            // minute turns again.
            Thread.sleep(5000);
        }
        // Clearing the static instance by reflection makes the next getInstance open a database
        // for this test's application, not one bound to an application an earlier test made.
        java.lang.reflect.Field instance = JishiDBUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Whole seconds, the unit that the notes' start and alert times are given in here.
        return System.currentTimeMillis() / 1000;
    }

    /** A note of the given type due now, reminded at its time. */
    private static JishiMap dueNote(YueLiEnum.NoteType type, String content, long now, YueLiEnum.RepeatType repeat) {
        // Types, remind kinds, repeats and status are stored as enum ordinals. Reordering any of
        // those enums therefore changes what the stored ints mean.
        JishiMap note = JishiDBUtils.newDefaultMap();
        note.setType(type.ordinal());
        note.setContent(content);
        note.setStartTime(now);
        note.setAlertTime(now);
        // With the O_MIN remind type and an alert time equal to now, the note falls due in the
        // current minute.
        note.setAlertType(YueLiEnum.RemindType.O_MIN.ordinal());
        note.setRepeatType(repeat.ordinal());
        note.setStatus(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
        return note;
    }

    @Test
    public void scheduleAndBirthdayAreNotifiedAtTheirTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = startOfAMinute();
        JishiDBUtils db = JishiDBUtils.getInstance(app);
        // A one-off schedule, while the birthday below repeats yearly, so the two notes differ in
        // both type and repeat.
        db.addSchedule(null, "开会", now, YueLiEnum.RepeatType.ONES.ordinal());
        db.insertMap(dueNote(YueLiEnum.NoteType.BIRTH, "妈妈", now, YueLiEnum.RepeatType.YEAR));

        // An empty intent is enough here. The alarm and the started service read below come from
        // this call.
        RemindReceiver.remind(app, new Intent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's pending intent must target DateRemindReciver, the receiver the alarm fires.
        assertEquals(DateRemindReciver.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        // Built from the exact intent that remind started. Because onHandleIntent is called
        // directly, the service's work runs on the test thread and is done before the checks.
        DateRemindService service = Robolectric.buildService(DateRemindService.class, started).create().get();
        service.onHandleIntent(started);

        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // One notification per due note, each opening RichengActivity.
        assertEquals(2, all.size());
        StringBuilder texts = new StringBuilder();
        for (Notification n : all) {
            // Each text is followed by '|', so the check below requires the schedule's text to end
            // exactly where its content ends.
            texts.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('|');
            assertEquals(RichengActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(texts.toString(), texts.indexOf("开会|") >= 0);
        // The birthday's text wraps the note's content in a sentence; it is not the bare content.
        assertTrue(texts.toString(), texts.indexOf("今天是妈妈的生日") >= 0);
        // and each asks for its desktop pop-up
        int desktop = 0;
        // Desktop pop-up requests are counted by their action among every broadcast the
        // application sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("oms.mmc.action.DESKTOP.NOTES.NOTIFY".equals(sent.getAction())) {
                desktop++;
            }
        }
        assertEquals(2, desktop);
    }

    @Test
    public void theDesktopPopUpPutsTheScheduleOffTenMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringResources.init(app); // the app's start does this
        long now = startOfAMinute();
        JishiDBUtils db = JishiDBUtils.getInstance(app);
        // getCId gives the id that queryById takes below.
        String id = db.addSchedule(null, "开会", now, YueLiEnum.RepeatType.ONES.ordinal()).getCId();
        // the note as the reminder hands it to the pop-up
        Intent popUp = new Intent(app, DesktopNotifyNotesDialog.class).putExtra("ext_data_1", db.queryById(id));
        DesktopNotifyNotesDialog dialog = Robolectric.buildActivity(DesktopNotifyNotesDialog.class, popUp).setup().get();
        // The ten-minute button both closes the dialog and rewrites the stored note.
        dialog.findViewById(R.id.alc_desktop_notes_ten_min_tv).performClick();
        assertTrue(dialog.isFinishing());
        // 600 seconds, ten minutes, are added to an alert time that started at now.
        assertEquals(now + 600, db.queryById(id).getAlertTime());
    }

    @Test
    public void aSubscriptionWithoutAPageIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringResources.init(app); // the app's start does this
        long now = startOfAMinute();
        // A one-off DINGYUE note due now. No page of its own is stored with it.
        JishiDBUtils.getInstance(app).insertMap(dueNote(YueLiEnum.NoteType.DINGYUE, "决赛", now, YueLiEnum.RepeatType.ONES));

        RemindReceiver.remind(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DateRemindService.class, started).create().get().onHandleIntent(started);

        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        // Lacking a page, the notification's content intent falls back to FootballMoreActivity.
        assertEquals(FootballMoreActivity.class.getName(),
                shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
