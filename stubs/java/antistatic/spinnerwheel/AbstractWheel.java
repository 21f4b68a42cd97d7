// Stands in for android-spinnerwheel's antistatic.spinnerwheel.AbstractWheel (no registry serves the
// library). A plain, concrete wheel (layouts inflate it by this name): a column of the items around
// the current one, the current one in the middle; dragging up or down moves the current item one step
// per item height, cyclic or not, and tells the changing and scrolling listeners.
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public class AbstractWheel extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = viewAdapter.getItemsCount();
            if (currentItem >= count) {
                currentItem = Math.max(count - 1, 0);
            }
            rebuildItems();
        }
    };
    private final int touchSlop;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float lastY;
    private boolean scrolling;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. Out of range it wraps round on a cyclic wheel and is ignored on
     * another. A change is shown, then reported to the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Shows the VISIBLE_ITEMS items centred on the current one; places without an item stay blank. */
    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int half = VISIBLE_ITEMS / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            }
            boolean exists = index >= 0 && index < count;
            View item = viewAdapter.getItem(exists ? index : currentItem, null, this);
            if (item == null) {
                continue;
            }
            item.setVisibility(exists ? VISIBLE : INVISIBLE);
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item);
        }
    }

    private int itemHeight() {
        int height = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        return height > 0 ? height : Math.max(getHeight() / VISIBLE_ITEMS, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!scrolling && Math.abs(dy) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                int step = itemHeight();
                // dragging down brings the earlier items into the middle
                while (scrolling && Math.abs(dy) >= step) {
                    int direction = dy > 0 ? -1 : 1;
                    setCurrentItem(currentItem + direction);
                    lastY -= direction * step;
                    dy = event.getY() - lastY;
                }
                return true;
            // Release or cancel ends the drag wherever the last whole step left the current item.
            // This stub has no fling and no settling animation, unlike the library's wheel, which
            // scrolls smoothly and then settles on the nearest item.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
