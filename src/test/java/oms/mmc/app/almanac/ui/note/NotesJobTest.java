/*
 * Walks memos, schedules, birthdays and festivals through their screens on the notes database
 * under Robolectric, checking each step both on screen and in JishiDBUtils. setUp makes AsyncTasks
 * run on the calling thread, fixes simplified Chinese and the region, and clears the database
 * singleton so each test opens its database on its own application. open sets the app theme before
 * setup and then idles, host puts a fragment into a bare FragmentActivity, and inDays builds times
 * relative to now with the seconds cut off. The screens share a note through the database and the
 * "ext_data_1" extra, with more extras per screen, and list fragments reload when they receive a
 * NoteTypeEvent.
 */
package oms.mmc.app.almanac.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velviria.util.StringResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.ui.note.dialog.AddNoteDialog;
import oms.mmc.app.almanac.ui.note.fragment.AddBirthdayFragment;
import oms.mmc.app.almanac.ui.note.fragment.AddScheduleFragment;
import oms.mmc.app.almanac.ui.note.fragment.BianqianFragment;
import oms.mmc.app.almanac.ui.note.fragment.JieriFragment;
import oms.mmc.app.almanac.ui.note.fragment.NoteListFragment;
import oms.mmc.app.almanac.ui.note.fragment.RichengListFragment;
import oms.mmc.app.almanac.ui.FestDetailActivity;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.LocaleUtils;
import standin.StandInServer;

/**
 * J9-J11: memos, schedules, birthdays and festivals through their screens, on the notes database.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {
    private JishiDBUtils db;

    @Before
    public void setUp() throws Exception {
        // the lists load in AsyncTasks: run them at once, their results arrive on the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        StringResources.init(RuntimeEnvironment.getApplication());
        LocaleUtils.languageMode = 1; // 简体中文
        LocaleUtils.regionIndex = 0; // 大陆 (the app picks the region of the phone's locale on a first install)
        // the database singleton keeps the first test's application
        Field instance = JishiDBUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the field null, getInstance on the next line opens the database on this test's
        // application.
        instance.set(null, null);
        db = JishiDBUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // setup() creates the activity and inflates its layout, so the theme has to be set on the
        // built activity before that.
        c.get().setTheme(R.style.AppTheme);
        c.setup();
        idle();
        return c.get();
    }

    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = open(FragmentActivity.class, null);
        // commitNow attaches the fragment at once, so its view exists on return; idle then
        // delivers its list load.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private static void type(android.view.View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static Calendar inDays(int days) {
        // Seconds and milliseconds are zeroed so that times divided by 1000 compare exactly with
        // what the screens store; hours and minutes stay those of now unless a caller sets them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void memoIsAddedListedEditedDeletedAndFoundInTheBin() {
        // the home screen's add sheet opens the memo editor
        FragmentActivity home = open(FragmentActivity.class, null);
        // The add sheet is shown on a plain FragmentActivity; its memo entry starts
        // BianQianAddActivity, whose intent is read from the host's queue.
        AddNoteDialog sheet = new AddNoteDialog(home);
        sheet.show();
        sheet.findViewById(R.id.alc_note_dialog_bianqian_tv).performClick();
        BianQianAddActivity add = open(BianQianAddActivity.class, shadowOf(home).getNextStartedActivity());
        // The first add, with empty text, leaves the screen open; the second, with text, saves and
        // finishes it.
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        assertFalse("an empty memo is refused", add.isFinishing());
        type(add.getWindow().getDecorView(), R.id.alc_note_bianqian_input_edit, "买菜 牛奶");
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        assertTrue(add.isFinishing());

        BianqianFragment list = host(new BianqianFragment());
        // A new BianqianFragment loads from the database, so its single item is the memo just
        // saved.
        assertEquals(1, list.getAdapter().getItemCount());
        JishiMap memo = list.getAdapter().getItem(0);
        assertEquals("买菜 牛奶", memo.getContent());

        // With ext_data_2 true the detail screen opens ready for editing, and after idle the
        // earlier list shows the edit without being reopened.
        Intent edit = new Intent().putExtra("ext_data_1", memo).putExtra("ext_data_2", true);
        BianQianDetailActivity editor = open(BianQianDetailActivity.class, edit);
        type(editor.getWindow().getDecorView(), R.id.alc_note_bianqian_input_edit, "买菜 面包");
        shadowOf(editor).clickMenuItem(R.id.alc_note_menu_edit);
        idle();
        assertEquals("买菜 面包", list.getAdapter().getItem(0).getContent());

        // Opened with a fresh copy from the database and no ext_data_2, the detail is read only;
        // deleting from there empties the list.
        BianQianDetailActivity detail = open(BianQianDetailActivity.class, new Intent().putExtra("ext_data_1", db.queryById(memo.getCId())));
        assertFalse("read only until edit is tapped", detail.findViewById(R.id.alc_note_bianqian_input_edit).isEnabled());
        shadowOf(detail).clickMenuItem(R.id.alc_note_menu_del);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());

        // With ext_data_1 true the search screen opens as the bin; 面包 finds the memo only because
        // its edit was saved before the delete.
        NotesSearchActivity bin = open(NotesSearchActivity.class, new Intent().putExtra("ext_data_1", true));
        type(bin.getWindow().getDecorView(), R.id.alc_yueli_notes_toolbar_search_edit, "面包");
        idle();
        // the keyword is searched as written and in traditional characters
        assertTrue(bin.getNoteAdapter().getItemCount() > 0);
        assertEquals(memo.getCId(), bin.getNoteAdapter().getItem(0).getCId());
    }

    @Test
    public void scheduleIsAddedEditedCompletedDeletedAndRestored() {
        RichengAddActivity add = open(RichengAddActivity.class, null);
        // The form fragment is found under the tag tag_richeng, and the test calls its callbacks
        // directly instead of driving the pickers.
        AddScheduleFragment form = (AddScheduleFragment) add.getSupportFragmentManager().findFragmentByTag("tag_richeng");
        // Adding with no content shows this toast and keeps the screen open.
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        assertEquals(add.getString(R.string.alc_notes_richeng_content_empty), ShadowToast.getTextOfLatestToast());
        type(form.getView(), R.id.alc_note_rc_content_edit, "开会");
        // what the date picker and the remind popup report: solar, in two days at 10:00, 10 minutes before
        Calendar when = inDays(2);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 0);
        form.onDateSet(1, (TextView) form.getView().findViewById(R.id.alc_note_rc_start_date_tv), when);
        form.onSelected(form.getView().findViewById(R.id.alc_note_rc_remind_tv), 2);
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        assertTrue(add.isFinishing());

        RichengListFragment list = host(new RichengListFragment());
        JishiMap schedule = list.getAdapter().getItem(0);
        assertEquals("开会", schedule.getContent());
        // the row that showed it, reused for the history link at the end, shows the link alone
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.recyclerView.findViewHolderForAdapterPosition(0);
        // The last adapter position is the history link, so binding it into the schedule's holder
        // checks that the link row hides the content; binding position 0 afterwards puts the
        // holder back.
        list.getAdapter().onBindViewHolder(holder, list.getAdapter().getItemCount() - 1);
        assertFalse(holder.itemView.findViewById(R.id.alc_note_richeng_content_tv).isShown());
        assertTrue(holder.itemView.findViewById(R.id.alc_note_richeng_histroy).isShown());
        list.getAdapter().onBindViewHolder(holder, 0);
        assertEquals(YueLiEnum.DateType.SOLAR.ordinal(), schedule.getTimeType());
        // The alert is stored in seconds as the start less 600 for the ten-minute option; for
        // example, a start of 1000000 s gives an alert of 999400.
        assertEquals(when.getTimeInMillis() / 1000 - 10 * 60, schedule.getAlertTime());

        // opened from the list, edited and saved
        Intent view = new Intent().putExtra("ext_data_1", schedule).putExtra("ext_data_2", schedule.getStartTime() * 1000L)
                .putExtra("ext_data_3", true);
        // ext_data_2 is the start in milliseconds, taken from the stored seconds, and ext_data_3
        // true opens the screen for editing; saving writes the new content straight to the
        // database.
        RichengActivity editor = open(RichengActivity.class, view);
        type(editor.getWindow().getDecorView(), R.id.alc_note_rc_content_edit, "开会 三楼");
        shadowOf(editor).clickMenuItem(R.id.alc_note_menu_edit);
        idle();
        assertEquals("开会 三楼", db.queryById(schedule.getCId()).getContent());

        // a one-time schedule whose time has passed is completed when the list loads, and shows in the history
        JishiMap done = db.queryById(schedule.getCId());
        // An alert a day in the past, saved with markUpdated, makes the one-time schedule overdue;
        // the RICHENG NoteTypeEvent makes the list reload and mark it complete.
        done.setAlertTime(inDays(-1).getTimeInMillis() / 1000);
        db.markUpdated(done);
        list.onEventMainThread(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
        idle();
        assertEquals(YueLiEnum.NoteStatus.COMPLETE.ordinal(), db.queryById(schedule.getCId()).getStatus());
        // The history screen lists completed schedules, so the one just completed is its only
        // item.
        RiChengHistroyActivity historyScreen = open(RiChengHistroyActivity.class, null);
        NoteListFragment history = (NoteListFragment) historyScreen.getSupportFragmentManager()
                .findFragmentById(R.id.alc_note_histroy_home);
        idle();
        assertEquals(1, history.getAdapter().getItemCount());

        // deleted from its screen, found in the bin, set again and so restored
        RichengActivity detail = open(RichengActivity.class, new Intent().putExtra("ext_data_1", db.queryById(schedule.getCId())));
        // Deleting sets the status to DELETE and leaves the row in place, which is how the bin can
        // still find it.
        shadowOf(detail).clickMenuItem(R.id.alc_note_menu_del);
        assertEquals(YueLiEnum.NoteStatus.DELETE.ordinal(), db.queryById(schedule.getCId()).getStatus());
        // the history's search button opens the bin
        assertTrue(shadowOf(historyScreen).getOptionsMenu().findItem(R.id.alc_menu_search).isVisible());
        // Until the queue is empty, the intent read after the menu click could be one started
        // earlier in this test.
        while (shadowOf(historyScreen).getNextStartedActivity() != null) {
            // what the screens before started
        }
        shadowOf(historyScreen).clickMenuItem(R.id.alc_menu_search);
        // The bin opened from the history's search menu is searched for the edited content.
        NotesSearchActivity bin = open(NotesSearchActivity.class, shadowOf(historyScreen).getNextStartedActivity());
        type(bin.getWindow().getDecorView(), R.id.alc_yueli_notes_toolbar_search_edit, "三楼");
        idle();
        JishiMap found = bin.getNoteAdapter().getItem(0);
        RichengActivity restore = open(RichengActivity.class, new Intent().putExtra("ext_data_1", found)
                .putExtra("ext_data_2", found.getStartTime() * 1000L).putExtra("ext_data_3", true));
        // A start three days ahead, once saved, moves the deleted schedule back to NO_COMPLETE,
        // and the reloaded list shows it first.
        restore.onDateSet(1, (TextView) restore.findViewById(R.id.alc_note_rc_start_date_tv), inDays(3));
        shadowOf(restore).clickMenuItem(R.id.alc_note_menu_edit);
        assertEquals(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal(), db.queryById(schedule.getCId()).getStatus());
        list.onEventMainThread(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
        idle();
        assertEquals("开会 三楼", list.getAdapter().getItem(0).getContent());
    }

    @Test
    public void aScheduleOpenedAndSavedAgainKeepsItsTime() {
        RichengAddActivity add = open(RichengAddActivity.class, null);
        AddScheduleFragment form = (AddScheduleFragment) add.getSupportFragmentManager().findFragmentByTag("tag_richeng");
        type(form.getView(), R.id.alc_note_rc_content_edit, "开会");
        Calendar when = inDays(2);
        form.onDateSet(1, (TextView) form.getView().findViewById(R.id.alc_note_rc_start_date_tv), when);
        form.onSelected(form.getView().findViewById(R.id.alc_note_rc_remind_tv), 2); // 10 minutes before
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        JishiMap schedule = host(new RichengListFragment()).getAdapter().getItem(0);

        // Here ext_data_2 carries the alert time rather than the start; saving without changes has
        // to leave the alert at the start less 600 seconds.
        RichengActivity editor = open(RichengActivity.class, new Intent().putExtra("ext_data_1", schedule)
                .putExtra("ext_data_2", schedule.getAlertTime() * 1000L).putExtra("ext_data_3", true));
        shadowOf(editor).clickMenuItem(R.id.alc_note_menu_edit);
        assertEquals(when.getTimeInMillis() / 1000 - 10 * 60, db.queryById(schedule.getCId()).getAlertTime());
    }

    @Test
    public void aSearchForDigitsListsEachMemoOnce() {
        BianQianAddActivity add = open(BianQianAddActivity.class, null);
        // Digits read the same when the keyword is also tried in traditional characters, so this
        // checks that the two searches do not list the memo twice.
        type(add.getWindow().getDecorView(), R.id.alc_note_bianqian_input_edit, "房间 302");
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        NotesSearchActivity search = open(NotesSearchActivity.class, null);
        type(search.getWindow().getDecorView(), R.id.alc_yueli_notes_toolbar_search_edit, "302");
        idle();
        assertEquals(1, search.getNoteAdapter().getItemCount());
    }

    @Test
    public void anOverdueWeeklyScheduleMovesToItsWeekdayInTheComingWeek() {
        JishiMap weekly = new JishiMap();
        // A weekly alert 17 days back, which is two weeks and three days, should land 4 days ahead
        // on the same weekday, within the 8-day bound checked below.
        Calendar past = inDays(-17);
        weekly.setAlertTime(past.getTimeInMillis() / 1000);
        weekly.setRepeatType(YueLiEnum.RepeatType.WEEK.ordinal());
        Calendar next = Calendar.getInstance();
        // The returned alert is in seconds and is turned back into milliseconds for the Calendar.
        next.setTimeInMillis(new RichengListFragment().computeNextAlert(weekly).getAlertTime() * 1000L);
        assertTrue(next.after(Calendar.getInstance()));
        assertTrue(next.before(inDays(8)));
        assertEquals(past.get(Calendar.DAY_OF_WEEK), next.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void birthdayIsAddedAsLunarAndListed() {
        RichengAddActivity add = open(RichengAddActivity.class, null);
        ((android.widget.RadioButton) add.findViewById(R.id.alc_note_birth)).setChecked(true);
        // Checking the birthday radio switches the form; after idle the birthday fragment can be
        // found under tag_birthday.
        idle();
        AddBirthdayFragment form = (AddBirthdayFragment) add.getSupportFragmentManager().findFragmentByTag("tag_birthday");
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        assertEquals(add.getString(R.string.alc_notes_birthday_name_empty), ShadowToast.getTextOfLatestToast());
        type(form.getView(), R.id.alc_note_birth_content_edit, "妈妈生日");
        // The date goes in with type 0 a month ahead, and the saved birthday records LUNAR as its
        // time type.
        form.onDateSet(0, (TextView) form.getView().findViewById(R.id.alc_note_birth_start_date_tv), inDays(30));
        shadowOf(add).clickMenuItem(R.id.alc_note_menu_add);
        assertTrue(add.isFinishing());

        JishiMap birthday = host(new RichengListFragment()).getAdapter().getItem(0);
        assertEquals("妈妈生日", birthday.getContent());
        assertEquals(YueLiEnum.NoteType.BIRTH.ordinal(), birthday.getType());
        assertEquals(YueLiEnum.DateType.LUNAR.ordinal(), birthday.getTimeType());
    }

    @Test
    public void festivalListShowsTheComingFestivalsAndTermsWithDaysLeft() {
        JieriFragment list = host(new JieriFragment());
        int count = list.getAdapter().getItemCount();
        // More than 20 items, in non-decreasing timestamp order and with 冬至 among them, show
        // festivals and solar terms merged into one sorted list.
        assertTrue(count > 20);
        boolean term = false;
        long last = 0;
        for (int i = 0; i < count; i++) {
            JieriJieqi item = (JieriJieqi) list.getAdapter().getItem(i);
            assertTrue("in date order", item.getTimestamp() >= last);
            last = item.getTimestamp();
            term |= "冬至".equals(item.getName());
        }
        assertTrue("solar terms are listed", term);

        JieriJieqi first = (JieriJieqi) list.getAdapter().getItem(0);
        // Clicking position 0 starts the detail for the first item, which must show its name and a
        // non-empty days-left text.
        list.onItemClick(null, 0);
        Intent opened = shadowOf(list.getActivity()).getNextStartedActivity();
        JieRiActivity detail = open(JieRiActivity.class, opened);
        assertEquals(first.getName(), ((TextView) detail.findViewById(R.id.alc_note_jieri_detail_name_tv)).getText().toString());
        assertFalse(((TextView) detail.findViewById(R.id.alc_note_jieri_detail_offset_tv)).getText().toString().isEmpty());

        NotesSearchActivity search = open(NotesSearchActivity.class, null);
        type(search.getWindow().getDecorView(), R.id.alc_yueli_notes_toolbar_search_edit, "中秋");
        idle();
        // Searching 中秋 returns a festival as a JIERI note, so the search covers festivals as well
        // as saved notes.
        JishiMap found = search.getNoteAdapter().getItem(0);
        assertEquals(YueLiEnum.NoteType.JIERI.ordinal(), found.getType());
        assertEquals("中秋节", found.getContent());
    }

    @Test
    public void festivalDetailsShowTheServersText() throws Exception {
        // Port 0 lets the server take any free port; its base URL becomes the app's, and the
        // finally block stops it even when a check fails.
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        try {
            AlmanacConfig.setBaseUrl(server.baseUrl());
            // An earlier test in the same JVM may already have initialised the image loader, so
            // init runs only when it has not.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
            }
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(2026, Calendar.JANUARY, 1);
            Intent intent = new Intent().putExtra("ext_data", day).putExtra("ext_data_1", new String[] {"1101"}); // 元旦's feast id
            FestDetailActivity detail = open(FestDetailActivity.class, intent);
            TextView text = null;
            // the fragment asks half a second after it starts
            for (long end = System.currentTimeMillis() + 10000; text == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                // Each pass moves the main-looper clock 100 ms and sleeps 10 ms of real time, so
                // both the delayed request and the server's reply can arrive; after 10 seconds the
                // loop gives up with text still null.
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                text = (TextView) detail.findViewById(R.id.alc_festival_details_text);
            }
            assertTrue(text.getText().toString(), text.getText().toString().contains("公历新年"));
            assertEquals("元旦", ((TextView) detail.findViewById(R.id.alc_festival_title_text)).getText().toString());
            ImageView picture = (ImageView) detail.findViewById(R.id.alc_festival_image);
            // The picture loads separately from the text, so this waits up to 5 seconds for a
            // drawable.
            for (long end = System.currentTimeMillis() + 5000; picture.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("the festival's picture from the server", picture.getDrawable() != null);
        } finally {
            server.stop();
        }
    }
}
