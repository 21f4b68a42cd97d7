/*
 * Drives the constitution test, its result page, the solar-term advice and the contact list of the
 * health screens under Robolectric. setUp fixes simplified Chinese and clears HealthManager's
 * singleton by reflection, so each test's screens store and read contacts through that test's own
 * application; tearDown resets the language mode. The two scoring tests answer every question
 * through the list adapter's own rows, tap the footer's submit and read the TestingResult handed
 * back under "ext_data". The contact test adds a contact, feeds a result to the entry screen as if
 * it came back from the test screen, and removes the contact through the long-press dialog.
 */
package oms.mmc.app.almanac.ui.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.HealthTestBean;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.data.health.Bean.TestingContact.TestingResult;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.ui.SettingActivityTest;
import oms.mmc.app.almanac.util.LocaleUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The constitution test, its result and the per-contact history, through the health screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Before
    public void setUp() throws Exception {
        // Mode 1 makes labels such as 气虚质 and 提交测试 come out in the form the assertions expect;
        // tearDown sets it back to 0 for later tests.
        LocaleUtils.languageMode = 1; // 简体
        SettingActivityTest.pickSimplified();
        // HealthManager keeps the first Context it gets; each test has its own application.
        Field instance = HealthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a new manager on the current
        // application instead of one kept from an earlier test.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        LocaleUtils.languageMode = 0;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The question list, once its questions have loaded in the background. */
    private static ListView questions(HealthTestActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.alc_base_listview);
        // A count of two or fewer is taken as not yet loaded; the loop polls up to 200 times, 10
        // ms apart (about 2 seconds), running main-looper tasks so the loaded questions reach the
        // adapter. If they never arrive the list is returned as it is and the count check fails.
        for (int i = 0; i < 200 && list.getAdapter().getCount() <= 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** Answers every question as it opens: 总是 for 气虚 questions, 没有 for the others. */
    @Test
    public void answersScoreToTheirConstitution() throws Exception {
        HealthTestActivity activity = Robolectric.setupActivity(HealthTestActivity.class);
        ListView list = questions(activity);
        ListAdapter adapter = list.getAdapter();
        int headers = list.getHeaderViewsCount();
        // The adapter count includes header and footer views, so both are taken off, and each
        // question is then fetched at headers + i.
        int questions = adapter.getCount() - headers - list.getFooterViewsCount();
        assertEquals(27, questions);
        for (int i = 0; i < questions; i++) {
            HealthTestBean bean = (HealthTestBean) adapter.getItem(headers + i);
            // getView with no convertView builds a fresh row bound to that question; checking its
            // RadioGroup is the only way the answer is given here.
            View row = adapter.getView(headers + i, null, list);
            ((RadioGroup) row.findViewById(R.id.alc_health_items_opt_layout)).check(
                    bean.type == TestingResult.QIXU.ordinal() ? R.id.alc_health_test_item_opt_5 : R.id.alc_health_test_item_opt_1);
        }
        // the footer's submit shows its label (an empty one has no size to tap)
        assertEquals("提交测试", text(activity, R.id.alc_health_test_footer_test));
        activity.findViewById(R.id.alc_health_test_footer_test).performClick();

        // The result intent carries the winning TestingResult under "ext_data"; with only 气虚
        // questions answered at the top option, QIXU is the expected winner.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(TestingResult.QIXU, result.getSerializableExtra("ext_data"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthResultActivity.class.getName(), opened.getComponent().getClassName());

        // The intent the test screen started is passed on unchanged, so the result page shows the
        // constitution the test screen put in it.
        HealthResultActivity resultPage = Robolectric.buildActivity(HealthResultActivity.class, opened).setup().get();
        assertEquals("气虚质", text(resultPage, R.id.alc_health_result_type));
    }

    /** Answers 平和 questions at the top of the scale and all others at the bottom. */
    @Test
    public void balancedAnswersScoreToPinghe() throws Exception {
        HealthTestActivity activity = Robolectric.setupActivity(HealthTestActivity.class);
        ListView list = questions(activity);
        ListAdapter adapter = list.getAdapter();
        int headers = list.getHeaderViewsCount();
        int questions = adapter.getCount() - headers - list.getFooterViewsCount();
        for (int i = 0; i < questions; i++) {
            HealthTestBean bean = (HealthTestBean) adapter.getItem(headers + i);
            View row = adapter.getView(headers + i, null, list);
            // The inequality acts as an XOR: the top option goes to 平和 questions whose scoreType
            // is not 2 and to other questions whose scoreType is 2, and the bottom option to the
            // rest. For example, a 平和 question with scoreType 2 gets the bottom option.
            boolean high = (bean.type == TestingResult.PINGHE.ordinal()) != (bean.scoreType == 2);
            ((RadioGroup) row.findViewById(R.id.alc_health_items_opt_layout)).check(
                    high ? R.id.alc_health_test_item_opt_5 : R.id.alc_health_test_item_opt_1);
        }
        // the last answer changed, then changed back
        View last = adapter.getView(headers + questions - 1, null, list);
        // Switching the last answer to the middle option and back checks that the result still
        // comes out PINGHE after an answer has been changed.
        RadioGroup options = (RadioGroup) last.findViewById(R.id.alc_health_items_opt_layout);
        int answer = options.getCheckedRadioButtonId();
        options.check(R.id.alc_health_test_item_opt_3);
        options.check(answer);
        activity.findViewById(R.id.alc_health_test_footer_test).performClick();

        // Submitting both finishes the test screen and sets its result intent.
        assertTrue(activity.isFinishing());
        assertEquals(TestingResult.PINGHE, shadowOf(activity).getResultIntent().getSerializableExtra("ext_data"));
    }

    @Test
    public void entryShowsTheSolarTermAdvice() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.DECEMBER, 10);
        // The day goes in as epoch milliseconds under "ext_data"; it falls in the 大雪 term that the
        // title check expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthActivity.class);
        intent.putExtra("ext_data", day.getTimeInMillis());
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class, intent).setup().get();

        assertEquals("节气养生 · 大雪", text(activity, R.id.alc_health_jieqi_title));
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.alc_health_jieqi_layout)).getChildCount());
    }

    @Test
    public void contactKeepsItsResultAndCanBeRemoved() {
        HealthAddContactActivity add = Robolectric.setupActivity(HealthAddContactActivity.class);
        ((EditText) add.findViewById(R.id.alc_health_add_nickname)).setText("小明");
        add.findViewById(R.id.alc_health_add_save).performClick();
        // Saving finishes the add screen; the entry screen then shows the new contact with 未测试
        // until a result is recorded for it.
        assertTrue(add.isFinishing());

        HealthActivity entry = Robolectric.setupActivity(HealthActivity.class);
        assertEquals("小明", text(entry, R.id.alc_health_contact_name));
        assertEquals("未测试", text(entry, R.id.alc_health_contact_type));

        // the test screen opens for the selected contact and hands its result back
        entry.findViewById(R.id.alc_health_test_btn).performClick();
        // The request is kept with its intent, so receiveResult below delivers RESULT_OK to that
        // same request, as a real return from the test screen would.
        Intent test = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(HealthTestActivity.class.getName(), test.getComponent().getClassName());
        Intent data = new Intent();
        data.putExtra("ext_data", TestingResult.QIXU);
        shadowOf(entry).receiveResult(test, Activity.RESULT_OK, data);
        assertEquals("气虚质", text(entry, R.id.alc_health_contact_type));

        HealthContactActivity contacts = Robolectric.setupActivity(HealthContactActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.alc_base_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", ((TextView) row.findViewById(R.id.alc_health_contact_item_name)).getText().toString());
        assertEquals("气虚质", ((TextView) row.findViewById(R.id.alc_health_contact_item_type)).getText().toString());

        // The long-press listener is called directly for position 0, which opens a confirm dialog;
        // its positive button removes the contact.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the deletion posted before both the stored contacts and the adapter are
        // checked for zero.
        shadowOf(Looper.getMainLooper()).idle();
        List<TestingContact> left = HealthManager.getInstance(contacts).getTestingContacts();
        assertEquals(0, left.size());
        assertEquals(0, list.getAdapter().getCount());
    }
}
