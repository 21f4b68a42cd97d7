/*
 * Runs the gesture that starts a drag. ACTION_DOWN records the touch and finds the row whose
 * handle is under the finger; depending on dragInitMode the drag then starts at once, on a move
 * past the touch slop, or when a posted long-press runnable fires. While a drag runs, every move
 * goes to listView.dragTo, and up or cancel goes to stopDrag. downPosition, downY and lastY are
 * shared between onTouch and startDrag, so startDrag only succeeds while a touch is in progress.
 */
package oms.mmc.app.almanac.view.dragsort;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView that starts the drags: a touch on a row's drag handle
 * starts it at once (ON_DOWN), on the first move (ON_DRAG) or after a long press (ON_LONG_PRESS).
 */
public class DragSortController implements View.OnTouchListener {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    /**
     * How far in pixels a finger may move before a touch counts as a move, scaled for the device.
     */
    private final int touchSlop;
    private int dragHandleId;
    private int itemLayoutId;
    private int dragInitMode = ON_DOWN;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int removeMode = FLING_REMOVE;
    private int backgroundColor;

    /**
     * The list position pressed, or INVALID_POSITION when the touch missed a handle or has ended;
     * startDrag will not start without it.
     */
    private int downPosition = AdapterView.INVALID_POSITION;
    private int downX;
    private int downY;
    private int lastY;

    /**
     * Posted on ACTION_DOWN in long-press mode and removed on a move past the slop, on up and on
     * cancel, so it fires only for a finger held still.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setItemLayoutId(int id) {
        itemLayoutId = id;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    /**
     * Rows are never removed by dragging here: the setting is kept for the list's owner.
     */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /** Colour behind the dragged row. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With sorting off or the list not draggable, the touch is left to the list.
        if (!sortEnabled || !listView.isDragEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                // Looked up afresh on every down, so a down that misses a visible handle rules out
                // starting a drag for the whole gesture.
                downPosition = handlePosition(x, y);
                if (downPosition != AdapterView.INVALID_POSITION) {
                    if (dragInitMode == ON_DOWN) {
                        return startDrag();
                    } else if (dragInitMode == ON_LONG_PRESS) {
                        // Uses the system long-press timeout; the runnable reads downPosition when
                        // it fires.
                        listView.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = y;
                // During a drag every move goes to the list and the event is consumed.
                if (listView.isDragging()) {
                    listView.dragTo(y);
                    return true;
                }
                // Either axis past the slop cancels the long-press wait; in ON_DRAG mode it also
                // starts the drag.
                if (Math.abs(y - downY) > touchSlop || Math.abs(x - downX) > touchSlop) {
                    listView.removeCallbacks(longPress);
                    if (dragInitMode == ON_DRAG && downPosition != AdapterView.INVALID_POSITION) {
                        return startDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listView.removeCallbacks(longPress);
                // Cleared so startDrag refuses to start until the next down.
                downPosition = AdapterView.INVALID_POSITION;
                if (listView.isDragging()) {
                    listView.stopDrag(x, y);
                    return true;
                }
                break;
        }
        // Consumed only while a drag runs, so taps and scrolls still reach the list otherwise.
        return listView.isDragging();
    }

    private boolean startDrag() {
        if (downPosition == AdapterView.INVALID_POSITION) {
            return false;
        }
        // Child index is list position minus first visible position: position 12 with 10 first
        // visible is child 2; null when that row has scrolled away.
        View row = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View floatView = itemLayoutId != 0 ? row.findViewById(itemLayoutId) : null;
        // The floating view is the view with id itemLayoutId when the row contains one, else the
        // whole row; downY anchors it where the finger went down.
        boolean started = listView.startDrag(downPosition, row, floatView != null ? floatView : row, downY, backgroundColor);
        if (started) {
            // Moves the floating view at once to the latest finger y, which differs from downY
            // when the drag began after a move or a long press.
            listView.dragTo(lastY);
        }
        return started;
    }

    /**
     * The list position of the row whose drag handle (or the row itself, without a handle id) is
     * under x, y.
     */
    private int handlePosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // Without a handle id any point on the row starts the drag.
        if (dragHandleId == 0) {
            return position;
        }
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        View view = handle;
        // Adds each view's left and top, from the handle up to the row, to turn the handle's
        // bounds into row coordinates; findViewById returned a descendant of row, so the climb
        // ends at row.
        while (view != row) {
            rect.offset(view.getLeft(), view.getTop());
            view = (View) view.getParent();
        }
        // Then into list coordinates, matching x and y. Example: a 48x48 handle at 300,10 in a row
        // at top 200 gives the rect 300..348 by 210..258.
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }
}
