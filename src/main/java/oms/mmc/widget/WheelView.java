/*
 * Draws the item views from the adapter itself instead of hosting them as children: each frame it
 * measures, lays out and paints the rows around currentItem, shifted by scrollingOffset. Touch
 * moves go through doScroll, which converts each whole row height of offset into an index change.
 * On release a Scroller either flings or snaps to the nearest row (settle), both stepped by the
 * scrollStep Runnable posted once per animation frame. The scrolling flag and the listener
 * callbacks bracket each gesture, from the first move or fling to the final settled frame, and
 * adapter data changes drop the view cache through a DataSetObserver.
 */
package oms.mmc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.widget.adapter.BaseWheelTextAdapter;

/**
 * Vertical wheel of the items of a BaseWheelTextAdapter; the middle row is the current item.
 * Dragging moves the items; on release the wheel flings and settles on an item, then tells its
 * scrolling listeners. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * Each method is called once per gesture: startScrolling and finishScrolling test the
     * scrolling flag so that repeated steps do not notify again.
     */
    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    /**
     * onMeasure sizes the view to five rows, and onDraw paints one extra row on each side for rows
     * that are partly visible.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Duration in milliseconds of the snap animation started by settle.
     */
    private static final int SETTLE_DURATION = 300;

    private BaseWheelTextAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * 0 means not yet measured; getItemHeight computes it lazily, and setViewAdapter resets it.
     */
    private int itemHeight;
    /** Pixels the items are moved down from their rest place; within one item height. */
    private int scrollingOffset;
    /**
     * True from the first drag step or fling until finishScrolling; it decides whether the
     * listeners are told.
     */
    private boolean scrolling;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Item views cached by their wrapped index and passed back to the adapter for reuse; cleared
     * when the adapter or its data changes.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * Never attached to a window; it is only handed to the adapter as the parent argument.
     */
    private final FrameLayout itemParent;
    private final Paint linePaint = new Paint();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Last Scroller position seen by scrollStep; fling and settle both start the Scroller at 0, so
     * each frame's delta is the movement since the previous frame.
     */
    private int lastScrollY;
    /**
     * Advances only by the whole pixels applied, so fractional finger movement carries over to the
     * next move.
     */
    private float lastTouchY;
    private final int minFlingVelocity;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Cached views may show rows whose data changed, so all are dropped; setCurrentItem
            // then brings the index back within the new count.
            itemViews.clear();
            setCurrentItem(currentItem);
            invalidate();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Advances the Scroller to the current time; it returns false once the animation had
            // already finished.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, e.g. positions 0, 12, 20 give
            // deltas 12 and then 8.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // Stepping continues while the animation runs; a fling that stops between rows starts
            // a settle, and only an animation ending with offset 0 finishes scrolling.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollingOffset != 0) {
                settle();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The DecelerateInterpolator shapes startScroll in settle; fling follows the Scroller's
        // own deceleration.
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Releases slower than this do not fling; they only settle.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        itemParent = new FrameLayout(context);
        linePaint.setColor(Color.LTGRAY);
        // A line width of one dp, in pixels.
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(BaseWheelTextAdapter viewAdapter) {
        // The observer is unregistered first, so the old adapter no longer calls back into this
        // wheel.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // The cached views and the measured height belonged to the old adapter; clearing them
        // forces a new measurement in the next layout.
        itemViews.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        // Listeners are called in the order they were added; adding the same one twice notifies it
        // twice.
        scrollingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        // Only redraws: currentItem is not rewrapped, and doScroll reads the flag on the next
        // step.
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to item index; a cyclic wheel wraps an index out of range, another one clamps it.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            currentItem = 0;
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // The double modulo maps negative indexes into range: with count 12, -1 gives ((-1
                // % 12) + 12) % 12 = 11, and 13 gives 1.
                index = ((index % count) + count) % count;
            } else {
                // Clamping sends e.g. -3 to 0 and 15 to count - 1.
                index = Math.min(Math.max(index, 0), count - 1);
            }
        }
        // No listener is called here and scrollingOffset is left as it is; only the index changes
        // and the wheel redraws.
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    /**
     * A wheel without an adapter counts as empty, which setCurrentItem, itemView and onTouchEvent
     * all check.
     */
    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            // The height comes from the current item's unconstrained size; a missing view or a
            // view of height 0 gets the 40 dp fallback below.
            View view = itemView(currentItem);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight == 0) {
                // 40 dp in pixels, e.g. 120 px at density 3.
                itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    private View itemView(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            // Rows outside the range of a non-cyclic wheel come back as null, and onDraw leaves
            // them blank.
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        // The cached view for this index is offered for reuse, and whatever the adapter returns
        // replaces the cache entry.
        View view = adapter.getItem(index, itemViews.get(index), itemParent);
        itemViews.put(index, view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding; resolveSize lets an exact or at-most height from the
        // parent override that.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The middle row is centred on the view's vertical midpoint, not on the area inside the
        // padding.
        int center = getHeight() / 2;
        // half is 3 for five visible rows, so seven rows from -3 to +3 are drawn; the extra row on
        // each side fills the gap while the offset shifts rows by up to one row height.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            View view = itemView(currentItem + i);
            if (view == null) {
                continue;
            }
            // Each row is measured and laid out to the full content width and one row height on
            // every frame, because the views are drawn by hand and never attached.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            // With row height 40 and view height 200 the centre is 100, so row 0 starts at 80 +
            // offset and row -1 at 40 + offset; a positive offset moves every row down.
            int top = center - height / 2 + i * height + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
        // The two lines mark the one-row selection band around the centre; they are drawn after
        // the rows, so they appear on top of them.
        canvas.drawLine(0, center - height / 2, getWidth(), center - height / 2, linePaint);
        canvas.drawLine(0, center + height / 2, getWidth(), center + height / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Returning false for a disabled or empty wheel lets the touch go to other views.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or settle at once, so the wheel can be caught
                // mid-spin.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncates to whole pixels; the remainder stays in the gap between the event's Y
                // and lastTouchY.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, read before the tracker is recycled and released.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A positive velocity (finger moving down) flings toward growing Y, which doScroll
                // treats as moving rows down and lowering the index.
                if (Math.abs(velocity) > minFlingVelocity) {
                    startScrolling();
                    lastScrollY = 0;
                    // Starts at 0 with limits spanning nearly the whole int range, so the fling
                    // ends by deceleration alone and never hits a bound.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    postOnAnimation(scrollStep);
                } else if (scrolling) {
                    settle();
                }
                break;
        }
        // Every event of the gesture is consumed once the wheel has accepted it.
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Animates the rest offset away, onto the nearest item.
     */
    private void settle() {
        int height = getItemHeight();
        // By default the wheel goes back to the current row; past half a row it moves on to the
        // neighbour. E.g. with height 40 and offset 25 the distance is 15, so doScroll reaches
        // offset 40 and moves one item; with offset -10 the distance is 10, back to 0.
        int distance = -scrollingOffset;
        if (Math.abs(scrollingOffset) > height / 2) {
            distance = scrollingOffset > 0 ? height - scrollingOffset : -height - scrollingOffset;
        }
        // Nothing to animate, so the listeners are told at once.
        if (distance == 0) {
            finishScrolling();
            return;
        }
        // The Scroller restarts from 0 so that scrollStep's deltas add up to exactly the distance.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        postOnAnimation(scrollStep);
    }

    /**
     * Moves the items down by delta pixels (up when negative), changing the current item for each
     * item height passed.
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        int count = getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so passed counts whole rows in either direction:
        // offset 85 with height 40 gives passed 2, and -85 gives -2.
        int passed = scrollingOffset / height;
        // Rows moving down bring earlier items to the centre, hence the subtraction.
        int pos = currentItem - passed;
        if (cyclic) {
            // A cyclic wheel wraps the position with the same double modulo as setCurrentItem.
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // At an end, only the rows that really exist count as passed, so the extra offset past
            // the edge stays in the remainder for the check below.
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        // The remainder after the rows passed. E.g. a non-cyclic wheel at item 1 with offset 85
        // and height 40 would reach item -1, so passed is cut to 1 and pos to 0, leaving offset
        // 45, which the check below then sets to 0.
        int offset = scrollingOffset - passed * height;
        if (!cyclic) {
            // no room to go past either end
            if (pos == 0 && offset > 0 || pos == count - 1 && offset < 0) {
                offset = 0;
            }
        }
        // Index and offset are stored together before a single redraw, so onDraw always sees a
        // matching pair.
        currentItem = pos;
        scrollingOffset = offset;
        invalidate();
    }
}
