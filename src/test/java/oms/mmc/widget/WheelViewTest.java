/*
 * Drags a real WheelView over a year adapter from 1901 to 2049 with synthetic touch events,
 * starting at 2024. It checks that the wheel settles on 2026 and reports that year to its
 * scrolling listener once it stops.
 */
package oms.mmc.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oms.mmc.widget.adapter.NumericWheelTextAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** A year wheel dragged up by two rows settles two years on and reports it when it stops. */
    @Test
    public void dragUpTwoRowsChoosesTwoYearsLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new NumericWheelTextAdapter(activity, 1901, 2049));
        wheel.setCurrentItem(2024 - 1901);
        final int[] finished = {-1};
        wheel.addScrollingListener(new WheelView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                finished[0] = w.getCurrentItem() + 1901;
            }
        });
        activity.setContentView(wheel, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the wheel shows five rows. A measured height of 250 would give rows of 50 px.
        int row = wheel.getMeasuredHeight() / 5;

        // a slow drag (no fling), a little past two rows
        long t = SystemClock.uptimeMillis();
        int y = 400;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
        for (int i = 1; i <= 20; i++) {
            t += 100;
            // Moves up evenly to 2.2 rows above the start. With rows of 50 px the last move lands
            // at y = 400 - 110 = 290, and the 100 ms between moves keeps the drag slow.
            y = 400 - (2 * row + row / 5) * i / 20;
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, y, 0));
        }
        // The 500 ms pause at the same y before release leaves no speed for a fling. idleFor then
        // lets the wheel's settling finish.
        t += 500;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2026 - 1901, wheel.getCurrentItem());
        assertEquals(2026, finished[0]);
    }
}
