package oms.mmc.app.almanac.view.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place. Its DragSortController starts a drag on a
 * row; the row's picture then follows the finger, and on release the DropListener gets the row's
 * old and new positions (adapter positions, headers not counted). The listener moves the data.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;

    private Bitmap floatBitmap;
    private int floatBackground;
    private View draggedView;
    private int dragFrom = -1;
    private int floatTop;
    private int touchOffset;
    private final Paint paint = new Paint();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    boolean isDragging() {
        return dragFrom >= 0;
    }

    /**
     * Lifts the row at list position from under the finger at y; floatView is the part of the row
     * whose picture is dragged.
     */
    boolean startDrag(int position, View row, View floatView, int y, int backgroundColor) {
        if (!dragEnabled || isDragging() || position < getHeaderViewsCount()) {
            return false;
        }
        int width = Math.max(1, floatView.getWidth());
        int height = Math.max(1, floatView.getHeight());
        floatBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        floatView.draw(new Canvas(floatBitmap));
        floatBackground = backgroundColor;
        draggedView = row;
        dragFrom = position;
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        row.setVisibility(INVISIBLE);
        invalidate();
        return true;
    }

    void dragTo(int y) {
        floatTop = y - touchOffset;
        invalidate();
    }

    /**
     * Puts the row down where the finger is and tells the drop listener.
     */
    void stopDrag(int x, int y) {
        if (!isDragging()) {
            return;
        }
        // shown first, as the hit test passes over hidden rows
        draggedView.setVisibility(VISIBLE);
        int to = pointToPosition(x, y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        to = Math.max(to, getHeaderViewsCount());
        int from = dragFrom;
        draggedView = null;
        dragFrom = -1;
        floatBitmap = null;
        invalidate();
        if (dropListener != null) {
            int headers = getHeaderViewsCount();
            dropListener.drop(from - headers, to - headers);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            paint.setColor(floatBackground);
            canvas.drawRect(0, floatTop, getWidth(), floatTop + floatBitmap.getHeight(), paint);
            canvas.drawBitmap(floatBitmap, 0, floatTop, null);
        }
    }
}
