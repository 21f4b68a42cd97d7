/*
 * A ListView that, once enabled with setNeedInterceptTouchEvent, decides during each gesture
 * whether its parent may take the touch stream. While the list is scrolled away from its top, the
 * parent is kept from intercepting. When the list is exactly at its top, the parent may intercept
 * unless the finger moves upward, so a downward pull at the top can go to the parent. Up and
 * cancel events release the parent again in both handlers. When disabled, both handlers defer to
 * ListView unchanged.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import oms.mmc.util.Logger;

public class AlcListView extends ListView {

    /**
     * Value last passed to the parent's requestDisallowInterceptTouchEvent on the top-of-list
     * path; cleared at each down, up and cancel.
     */
    private boolean disallowIntercept = false;
    private float downY ;
    /**
     * Y of the previous event in the gesture, used as the baseline for each move's direction.
     */
    private float lastY ;
    private boolean needInterceptTouchEvent = false;

    public AlcListView(Context context) {
        super(context);
    }

    public AlcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Log label for the masked action; pointer and other actions map to UNKNOWN.
     */
    private String getActionName(int action) {
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
        }
        return "UNKNOWN";
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!needInterceptTouchEvent){
            return super.onInterceptTouchEvent(event);
        }
        Logger.f("[alclist] onInterceptTouchEvent, event name=" + getActionName(event.getAction()));
        boolean needScroll = getFirstVisiblePosition() != 0 ;
        if(needScroll) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(event);
        }else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    disallowIntercept = false;
                    downY = event.getY();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    float dy = y - lastY;
                    // With no children, the previous decision stands. If the first row's top is
                    // exactly 0 the list is at its top, and only an upward finger move (dy < 0)
                    // keeps the event. Any other top, such as -12, means the list can still scroll
                    // back, so the parent is held off.
                    if (getChildCount() != 0) {
                        if (getChildAt(0).getTop() == 0) {
                            disallowIntercept = dy < 0;
                        } else {
                            disallowIntercept = true;
                        }
                    }
                    lastY = y;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    disallowIntercept = false;
                    break;
            }
            if(getChildCount() != 0) {
                Logger.e( "[alclist] onInterceptTouchEvent scrollY= " + getChildAt(0).getTop());
            }
            // Sent on every event on this path, so the parent sees the newest decision before its
            // next intercept check.
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            return super.onInterceptTouchEvent(event);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!needInterceptTouchEvent){
            return super.onTouchEvent(event);
        }
        Logger.f("[alclist] onTouchEvent, event name=" + getActionName(event.getAction()));

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releases the parent at gesture end. Once this list handles the touch itself, its
                // onInterceptTouchEvent may not see the up event.
                disallowIntercept = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Enables the parent-coordination logic; while it is false, both touch handlers behave as a
     * plain ListView.
     */
    public void setNeedInterceptTouchEvent(boolean needInterceptTouchEvent) {
        this.needInterceptTouchEvent = needInterceptTouchEvent;
    }
}
