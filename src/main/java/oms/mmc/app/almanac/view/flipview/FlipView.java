/*
 * Pages through a ListAdapter one view at a time, holding only the current page and one recycled
 * view. setCurrentItem is the single way to change page. It checks the range, then calls showPage,
 * which asks the adapter for the view (passing the recycled one as convertView), swaps it into the
 * frame and runs the flip, and finally tells the page listener. Vertical swipes reach it through
 * onInterceptTouchEvent, which takes the gesture from children once it passes the paging slop, and
 * onTouchEvent, which turns the page on release. The data observer keeps the shown page valid when
 * the adapter's count or data changes.
 */
package oms.mmc.app.almanac.view.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of a ListAdapter at a time. A swipe up turns to the next page and a swipe down to
 * the previous one; the new page flips in about its top edge.
 */
public class FlipView extends FrameLayout {

    public interface OnPageChangedListener {
        void onPageChanged(FlipView flipView, View view, int position, long id);
    }

    /**
     * Length of the flip-in animation, in milliseconds.
     */
    private static final int FLIP_DURATION = 300;

    private ListAdapter adapter;
    private OnPageChangedListener onPageChangedListener;
    /**
     * Holds -1 while nothing is shown; every path that clears the views resets it.
     */
    private int currentItem = -1;
    private View currentView;
    /**
     * The last page taken out, offered back to the adapter as convertView for the next page.
     */
    private View recycledView;

    private final int touchSlop;
    private float downY;
    private boolean dragging;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter.getCount();
            // An emptied adapter clears the frame, and a later change that brings items starts
            // again at page 0.
            if (count == 0) {
                removeAllViews();
                currentView = null;
                currentItem = -1;
            } else if (currentView == null) {
                setCurrentItem(0);
            } else if (currentItem >= count) {
                setCurrentItem(count - 1);
            } else {
                // the page shown is bound again in place
                View view = adapter.getView(currentItem, currentView, FlipView.this);
                if (view != currentView) {
                    removeView(currentView);
                    addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    currentView = view;
                }
            }
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        // The observer is registered before the first page is made, so later changes reach it.
        // setCurrentItem(0) passes its position check only because currentItem is reset to -1 just
        // below.
        adapter.registerDataSetObserver(dataObserver);
        removeAllViews();
        currentView = null;
        recycledView = null;
        currentItem = -1;
        if (adapter.getCount() > 0) {
            setCurrentItem(0);
        }
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public View getSelectedView() {
        return currentView;
    }

    public void setCurrentItem(int position) {
        // Returns without any callback when out of range or already on that page, so swiping past
        // either end does nothing.
        if (adapter == null || position < 0 || position >= adapter.getCount() || position == currentItem) {
            return;
        }
        int from = currentItem;
        currentItem = position;
        // Only a change from an existing page animates; the first page shown appears at once.
        showPage(position, from >= 0);
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(this, currentView, position, adapter.getItemId(position));
        }
    }

    private void showPage(int position, boolean animate) {
        View old = currentView;
        // No convertView is offered for the very first page, since no old page has been removed
        // yet.
        View view = adapter.getView(position, old == null ? null : recycledView, this);
        if (old != null && old != view) {
            removeView(old);
            recycledView = old;
        }
        // An adapter that returns the same view keeps it in place instead of adding it twice.
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        currentView = view;
        if (animate) {
            // With the pivot on the top edge and -60 degrees on X, the page swings down about its
            // top while fading from half to full opacity.
            view.setPivotY(0);
            view.setRotationX(-60);
            view.setAlpha(0.5f);
            view.animate().rotationX(0).alpha(1).setDuration(FLIP_DURATION).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the vertical move exceeds the slop, later events of the gesture go to
                // onTouchEvent instead of the child.
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the gesture so that the release reaches this view.
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                dragging = false;
                // A finger moved up past the slop (dy negative) turns to the next page, and one
                // moved down turns to the previous page. Moves within the slop do not turn.
                if (dy < -touchSlop) {
                    setCurrentItem(currentItem + 1);
                } else if (dy > touchSlop) {
                    setCurrentItem(currentItem - 1);
                }
                return true;
        }
        return true;
    }
}
