/*
 * Robolectric tests for DragSortListView that build five fixed-height rows, each row view carrying
 * the drag-handle id, and wire a DragSortController as both the float view manager and the touch
 * listener. The helper presses row 1, lets the main looper run past the long-press timeout, feeds
 * MOVE events downward in 20px steps to a target y, releases, and returns the from/to pair the
 * drop listener recorded.
 */
package oms.mmc.app.almanac.view.dragsort;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    /**
     * Row height in pixels, so row n spans n*ROW to (n+1)*ROW; for example, 3*ROW + ROW/2 = 350 is
     * the middle of row 3.
     */
    private static final int ROW = 100;
    /**
     * Set as the id of each row view itself, so the whole row matches the id passed to
     * setDragHandleId.
     */
    private static final int HANDLE_ID = 0x7f0a0001;

    /** Long-pressing row 1's handle and dragging it onto row 3 hands drop(1, 3) to the listener. */
    @Test
    public void longPressDragReachesDropListener() {
        assertArrayEquals(new int[]{1, 3}, dragRowOneTo(3 * ROW + ROW / 2));
    }

    /** Let go a little below where it was lifted, row 1 stays in its own place. */
    @Test
    public void aRowPutDownOverItsOwnPlaceStaysThere() {
        // 100 + 50 + 20 = 170 still lies inside row 1, which spans 100 to 199.
        assertArrayEquals(new int[]{1, 1}, dragRowOneTo(ROW + ROW / 2 + 20));
    }

    private int[] dragRowOneTo(int upY) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DragSortListView list = new DragSortListView(activity);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setId(HANDLE_ID);
                row.setText("row " + position);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
                return row;
            }
        });
        DragSortController controller = new DragSortController(list);
        controller.setDragHandleId(HANDLE_ID);
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        // Starts at -1 so an unfired listener fails both assertions.
        final int[] dropped = {-1, -1};
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                dropped[0] = from;
                dropped[1] = to;
            }
        });
        // 800px tall is enough for all five 100px rows; idling the looper afterwards runs the
        // pending layout so the rows exist before any touch.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        // Presses at y = 150, the centre of row 1.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ROW + ROW / 2, 0));
        // Advances the clock 50ms past the long-press timeout so the long-press callback posted on
        // the main looper gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        t = SystemClock.uptimeMillis();
        // For upY = 350 this sends y = 150, 170, ..., 350, which is 11 moves; for upY = 170 it
        // sends only 150 and 170.
        for (int y = ROW + ROW / 2; y <= upY; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, upY, 0));
        // Holds {-1, -1} if drop was never called.
        return dropped;
    }
}
