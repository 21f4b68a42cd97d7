/*
 * Drives PullToRefreshLayout with synthetic touch drags over an empty PullableRecyclerView and
 * counts the listener's onRefresh and onLoadMore calls. It checks that a pull down refreshes once
 * until finished, that a pull up loads more, and that a short or disabled pull calls neither.
 */
package com.velviria.framework.recyclerview.ui;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    /**
     * Counters incremented by the listener. JUnit makes a new instance for each test, so each test
     * starts from zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        layout = new PullToRefreshLayout(RuntimeEnvironment.getApplication());
        PullableRecyclerView list = new PullableRecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
                loads++;
            }
        });
        // Measured and laid out at 480 by 800, so the layout and its list have real sizes to judge
        // pulls against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * Sends DOWN, then ten evenly spaced MOVEs 16 ms apart, then UP at 200 ms, all at x 240. For
     * example, drag(100, 500) moves 40 px per step and ends at 500.
     */
    private void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 240, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullDownRefreshesOnceUntilFinished() {
        drag(100, 500);
        // A second pull while the first refresh is unfinished must not call onRefresh again.
        drag(100, 500);
        assertEquals(1, refreshes);
        // refreshFinish ends the refresh, after which the next pull refreshes again.
        layout.refreshFinish(0);
        drag(100, 500);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullUpLoadsMore() {
        // An upward drag of 400 px over the empty list reaches the load-more end.
        drag(600, 200);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void shortPullOrDisabledPullCallsNothing() {
        // A 50 px pull stays below what triggers a refresh.
        drag(100, 150);
        // With pull-down disabled, even a 400 px pull is ignored.
        layout.setPullDownEnable(false);
        drag(100, 500);
        assertEquals(0, refreshes);
    }
}
