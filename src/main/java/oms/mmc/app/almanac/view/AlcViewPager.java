/*
 * A pager that, once setNeedInterceptTouchEvent(true) is called, takes every touch from its
 * children and consumes it without running its superclass's touch handling. Otherwise it behaves
 * as its superclass does.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import oms.mmc.util.Logger;

public class AlcViewPager extends YueLiViewpager {

    private boolean needInterceptTouchEvent;
    /**
     * Flag value latched at each down, up and cancel. Move events keep the value from the
     * gesture's start, so toggling the flag mid-gesture does not change how moves are handled.
     */
    private boolean touchIntercepted;

    public AlcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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
        Logger.e( "[viewpager] onInterceptTouchEvent, action=" + getActionName(event.getAction()) + ", isNeedInterceptTouchEvent=" + needInterceptTouchEvent);
        return needInterceptTouchEvent || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared unmasked, so multi-touch actions carrying a pointer index match
        // no case and keep the latched value.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIntercepted = needInterceptTouchEvent;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIntercepted = needInterceptTouchEvent;
                break;
        }
        Logger.e( "[viewpager] onTouchEvent, action=" + getActionName(event.getAction()) + ", isNeedInterceptTouchEvent=" + needInterceptTouchEvent);
        // When the latched value is true, the superclass never sees the event, so the pager cannot
        // be dragged.
        return touchIntercepted || super.onTouchEvent(event);
    }

    public void setNeedInterceptTouchEvent(boolean needInterceptTouchEvent) {
        this.needInterceptTouchEvent = needInterceptTouchEvent;
    }
}
