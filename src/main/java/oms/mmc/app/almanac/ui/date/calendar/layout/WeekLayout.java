/*
 * Lays out the day cells of one week in a row and turns a tap into a selection. setDayCells binds
 * a list of CellData to the DayCellLayout children in order. A tap is found either by the click
 * listener or by onInterceptTouchEvent when the finger lifts near where it went down. The tapped
 * cell alone is marked selected, a CalendarValue with its date is posted on the default EventBus,
 * and the row is rebound. setDayCells has to run before the first tap, since onClick reads the
 * stored list.
 */
package oms.mmc.app.almanac.ui.date.calendar.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.calendar.holder.CalendarValue;
import oms.mmc.util.Logger;

public class WeekLayout extends LinearLayout implements View.OnClickListener {

    private List<DayCellLayout.CellData> dayCells;

    private float downX;
    private float downY;

    private float touchSlop;

    public WeekLayout(Context context) {
        super(context);
        init(context);
    }

    public WeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeekLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Hit-tests in this layout's coordinates, last child first, with left and top edges inclusive
     * and right and bottom edges exclusive; returns null when no child contains the point.
     */
    private View findChildAt(float x, float y) {

        View ret = null;

        final int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);

            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                ret = child;
                break;
            }
        }

        return ret;
    }

    /**
     * Labels for debug logging only.
     */
    private String actionName(final int action) {
        String actionName = null;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                actionName = "ACTION_CANCEL";
                break;
            default:
                actionName = "UNKNOWN";
                break;
        }

        return actionName;
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(context, R.layout.alc_layout_week_items, this);

        ViewConfiguration vc = ViewConfiguration.get(context);
        // The paging slop is the distance a touch may move before it counts as a paging scroll.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
    }

    /**
     * Binds cell i to child i. The list must not hold more entries than there are children, and
     * children beyond the list keep their previous binding. The list is kept for onClick.
     */
    public void setDayCells(List<DayCellLayout.CellData> cells) {
        this.dayCells = cells;

        int index = 0;

        for (DayCellLayout.CellData cell : cells) {
            DayCellLayout dcl = (DayCellLayout) getChildAt(index++);
            dcl.bind(cell);
        }
    }

    /**
     * Reads dayCells once per child index, so the stored list needs at least as many entries as
     * there are children.
     */
    @Override
    public void onClick(View v) {

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            boolean selected = child == v;
            dayCells.get(i).selected = selected;

            if (selected) {
                EventBus.getDefault().post(new CalendarValue(dayCells.get(i).calendar));
            }

            Logger.debug("[weeklayout] onClick, i=" + i + ", selected=" + (child == v));
        }

        setDayCells(dayCells);
    }

    /**
     * Runs only when this row is inflated from XML. Each child must be a DayCellLayout; it is
     * sized as a square one seventh of the screen width (154 px on a 1080 px screen) and gets this
     * layout as its click listener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final int childCount = getChildCount();
        final int cellWidth = (int) ((getResources().getDisplayMetrics().widthPixels / 7f) + 0.5f);

        for (int i = 0; i < childCount; i++) {
            DayCellLayout child = (DayCellLayout) getChildAt(i);
            LayoutParams lp = new LayoutParams(cellWidth, cellWidth);
            child.setLayoutParams(lp);
            child.setOnClickListener(this);
        }

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Only DOWN and UP are tracked. Apart from a tap handled here, the result comes from super,
        // so this layout never takes over a drag.
        final int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

        float curX = event.getX();
        float curY = event.getY();
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = curX - downX;
                float deltaY = curY - downY;

                // a release within the paging slop counts as a tap on the cell below
                boolean isClick = deltaX * deltaX + deltaY * deltaY < touchSlop * touchSlop;

                if (isClick) {
                    View view = findChildAt(curX, curY);
                    if (view != null) {
                        view.performClick();
                        Logger.debug("[weeklayout] onInterceptTouchEvent, performClick=" + view);
                        // the cell gets a cancel instead of the release, so it does not click again
                        return true;
                    }
                }

                break;
        }

        Logger.debug( "[weeklayout] onInterceptTouchEvent, actionName="+actionName(maskedAction));
        return super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug( "[weeklayout] onTouchEvent, actionName="+ actionName(event.getAction() & MotionEvent.ACTION_MASK));
        // Only logs the action; handling is left to LinearLayout.
        return super.onTouchEvent(event);
    }
}
