package oms.mmc.app.almanac.ui.date.calendar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.date.calendar.YunshiContactsActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiDetailActivity;
import oms.mmc.app.almanac.util.AlmanacConfig;
import standin.StandInServer;

/**
 * The server-fed cards as CalendarFragment builds them (CardViewManager, createView, bindView),
 * answered by the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarCardsTest {
    private static StandInServer server;
    private Activity activity;
    private AlmanacData day;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        AlmanacConfig.setBaseUrl(server.baseUrl());
        // Cards an earlier test made belong to that test's application: start with none.
        ReflectionHelpers.setStaticField(CardViewManager.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7, 0, 0, 0);
        day = AlmanacDataLoader.load(activity, c);
    }

    private View show(Card.CType type) {
        BaseCard card = CardViewManager.getInstance().getCardView(activity, new Card(type));
        View view = card.createView(LayoutInflater.from(activity), null, 0, day);
        card.bindView(view, null, 0, day);
        return view;
    }

    private static void waitFor(View view, int id, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView tv = (TextView) view.findViewById(id);
            if (tv != null && tv.getText().toString().contains(text)) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void todayHistoryShowsTheSelectedDaysEvents() throws Exception {
        View view = show(Card.CType.TODAYHISTORY);
        waitFor(view, R.id.alc_card_history_0, "3月7日");
        String first = ((TextView) view.findViewById(R.id.alc_card_history_0)).getText().toString();
        assertTrue(first, first.startsWith("1921") && first.contains("3月7日"));
    }

    @Test
    public void yunshiCardAddsAContactThenShowsScoresAndOpensDetail() throws Exception {
        View view = show(Card.CType.YUNSHI);
        assertEquals(View.VISIBLE, view.findViewById(R.id.alc_card_yunshi_null_layout).getVisibility());
        view.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunshiContactsActivity.class.getName(), add.getComponent().getClassName());

        YunshiContactsActivity contacts = Robolectric.buildActivity(YunshiContactsActivity.class, add).setup().get();
        ((EditText) contacts.findViewById(R.id.alc_yunshi_contacts_name)).setText("张三");
        contacts.findViewById(R.id.alc_yunshi_contacts_save).performClick();
        assertTrue(contacts.isFinishing());

        view = show(Card.CType.YUNSHI);
        waitFor(view, R.id.alc_yunshi_user_name_tv, "分");
        String title = ((TextView) view.findViewById(R.id.alc_yunshi_user_name_tv)).getText().toString();
        assertTrue(title, title.startsWith("张三的今日运势") && title.matches(".*\\d+分"));
        view.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunshiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(day.solar.getTimeInMillis() / 1000, detail.getLongExtra("ext_data", 0));
    }

    @Test
    public void hotNewsErrorLeavesTheRetryState() throws Exception {
        AlmanacConfig.setBaseUrl(server.baseUrl() + "/missing");
        View view = show(Card.CType.HOTNEWS);
        long end = System.currentTimeMillis() + 5000;
        View fail = view.findViewById(R.id.alc_item_loading_fali_view);
        while (fail.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(0, ((LinearLayout) view.findViewById(R.id.alc_news_rootview)).getChildCount());
    }
}
