/*
 * Lays out its first two children as full-height pages stacked vertically, and moves between them
 * by changing its own scrollY between 0 and the view height. onInterceptTouchEvent takes a
 * vertical drag from the children only when the visible page cannot scroll further that way, and
 * onTouchEvent then follows the finger. On release a Scroller animates to the chosen page and
 * computeScroll applies each step; state changes only at release, and the listener hears each
 * change.
 */
package oms.mmc.app.almanac.home.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Two pages one above the other, each as tall as the layout. Dragging up past the end of the
 * upper page pulls in the lower (details) page (OPEN); dragging down at the top of the lower page
 * goes back (CLOSE). A drag of a quarter of the height or more turns the page.
 */
public class DragScrollDetailsLayout extends LinearLayout {

    public enum PageSate {
        CLOSE,
        OPEN
    }

    public interface OnSlideDetailsListener {
        void onSlideStateChanged(PageSate state);
    }

    /**
     * Length of the settle animation in milliseconds, the unit Scroller.startScroll takes.
     */
    private static final int DURATION = 300;

    private OnSlideDetailsListener listener;
    private PageSate state = PageSate.CLOSE;
    private final Scroller scroller;
    private final int touchSlop;
    private float downY;
    /**
     * downY is where the gesture began, for the slop and direction tests; lastY is the previous
     * position, from which each move step is scrolled.
     */
    private float lastY;

    public DragScrollDetailsLayout(Context context) {
        this(context, null);
    }

    public DragScrollDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets exactly the layout's width and height, so the second page starts one
            // full height below the first.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            // With fewer than two pages there is nothing to turn, so every touch stays with the
            // children.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Stops a running settle so that a new drag starts from where the pages are now.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) < touchSlop) {
                    // Below the touch slop the move is left to the children, so taps and small
                    // jitters are not taken.
                    break;
                }
                View page = getChildAt(state == PageSate.CLOSE ? 0 : 1);
                int x = (int) ev.getX();
                // Converts the touch into page coordinates: in OPEN with height 800, the lower
                // page sits at top 800 and scrollY is 800, so a touch at 100 stays 100.
                int y = (int) ev.getY() + getScrollY() - page.getTop();
                if (state == PageSate.CLOSE && dy < 0 && !canScroll(page, 1, x, y)) {
                    // lastY restarts here, so onTouchEvent scrolls from this point and the slop
                    // distance is not applied as a jump.
                    lastY = ev.getY();
                    return true;
                }
                if (state == PageSate.OPEN && dy > 0 && !canScroll(page, -1, x, y)) {
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Whether v, or a view in it under x, y (v's coordinates), can still scroll in direction.
     */
    private boolean canScroll(View v, int direction, int x, int y) {
        // Checks the view itself, then recurses into the visible child under the point, shifting
        // the point by the group's scroll and the child's position.
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y + group.getScrollY() >= child.getTop() && y + group.getScrollY() < child.getBottom()
                        && canScroll(child, direction, x - child.getLeft(), y + group.getScrollY() - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes scroll grow: with scrollY 0, lastY 500 and a new y of
                // 480, scroll is 20.
                int scroll = (int) (getScrollY() + lastY - ev.getY());
                lastY = ev.getY();
                // Clamped to 0..height, so a drag never goes past either page.
                scrollTo(0, Math.max(0, Math.min(height, scroll)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int moved = state == PageSate.CLOSE ? getScrollY() : height - getScrollY();
                // The page turns after a quarter of the height: with height 800, a closed page
                // released at scrollY 250 (at least 200) opens and animates from 250 to 800, while
                // at 150 it falls back to 0.
                PageSate target = moved >= height / 4 ? (state == PageSate.CLOSE ? PageSate.OPEN : PageSate.CLOSE) : state;
                int end = target == PageSate.OPEN ? height : 0;
                scroller.startScroll(0, getScrollY(), 0, end - getScrollY(), DURATION);
                invalidate();
                if (target != state) {
                    // state and the listener change at release, before the animation ends.
                    state = target;
                    if (listener != null) {
                        listener.onSlideStateChanged(state);
                    }
                }
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Asks for another frame until the Scroller is done.
            postInvalidate();
        }
    }
}
