/*
 * Drives card management end to end. MonthCalendarTest.openCalendar opens home with a saved card
 * string, and the manage menu item starts CardsManageActivity for a result. The test then deletes
 * one row in its list and drags another, checking the string CardHelper saves after each step. The
 * activity's result is handed back to home, whose calendar list must then follow the saved order.
 * The second test loads the cards with nothing saved and checks both the returned types and the
 * string written back.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executor;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: card management, opened from home's menu on the calendar tab. Removing a card and dragging another
 * up are saved at once, and home's calendar then shows the cards in the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsManageActivityTest {

    @Before
    public void runTasksInPlace() {
        // Each AsyncTask's background work runs at once on the calling thread; what it posts back
        // to the main thread still waits until the tests idle the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void removeAndReorderAreSavedAndShownByTheCalendar() {
        Context context = RuntimeEnvironment.getApplication();
        // 今日, 宜忌, 时辰, 节日 shown; 天气 and 运势 offered below the divider.
        HomeActivity home = MonthCalendarTest.openCalendar("0,2,3,6,", 1);
        shadowOf(home).clickMenuItem(R.id.alc_menu_card_manage);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(597, started.requestCode);
        // Robolectric only records the for-result start, so the test builds the manage screen
        // itself from the captured intent and runs it through setup.
        CardsManageActivity activity = Robolectric.buildActivity(CardsManageActivity.class, started.intent).setup().get();
        // Idling lets the work the screen posted fill the list, so rows can be read by position.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.alc_base_listview);

        // Remove 节日 (row 3).
        list.getChildAt(3).findViewById(R.id.alc_card_manager_item_delete_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removal is saved at once: the string loses only the removed card's code, and the other
        // three keep their order.
        assertEquals("0,2,3,", CardHelper.getSavedCardsString(context));

        // Drag 时辰 (row 2) by its handle onto 宜忌 (row 1).
        View from = list.getChildAt(2);
        View handle = from.findViewById(R.id.alc_card_manager_item_drag_image);
        // The handle's left is taken relative to the row, so the touch lands on the handle's
        // middle as long as the row starts at the list's left edge.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // The row's top plus the handle's top within the row plus half its height gives the
        // handle's centre in list coordinates.
        float y = from.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The drop target is the vertical middle of row 1.
        float to = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still past the long-press timeout, with 50 ms to spare, lets the list start the
        // drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        t = SystemClock.uptimeMillis();
        // Moves go up in 10-pixel steps while at or below the target: from y = 250 to to = 150
        // that is eleven moves, 250, 240, down to 150.
        for (float step = y; step >= to; step -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the drop, 时辰's code comes before 宜忌's in the saved string.
        assertEquals("0,3,2,", CardHelper.getSavedCardsString(context));

        // Leaving reports the change to home; its calendar shows the new order.
        activity.onBackPressed();
        // The order changed, so going back sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric does not deliver results between activities, so the test passes the
        // activity's code and intent to home itself.
        shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The calendar lists the saved cards in their new order and adds the manage card last.
        assertEquals(Arrays.asList(Card.CType.TODAY, Card.CType.SHICHEN, Card.CType.YIJI, Card.CType.MANAGE),
                MonthCalendarTest.shownCards(home));
    }

    /** Nothing saved yet: the build's default cards (alc_default_preference), kept through the version refresh. */
    @Test
    public void firstRunLoadsTheDefaultCards() {
        Context context = RuntimeEnvironment.getApplication();
        java.util.List<Card.CType> types = new java.util.ArrayList<Card.CType>();
        for (Card card : CardHelper.loadCards(context)) {
            types.add(card.type);
        }
        assertEquals(Arrays.asList(Card.CType.TODAY, Card.CType.WETH, Card.CType.YUNSHI, Card.CType.FEAST), types);
        // Loading with nothing saved also writes the default back, as the same four codes in the
        // same order.
        assertEquals("0,1,10,6,", CardHelper.getSavedCardsString(context));
    }
}
