/*
 * Empty drawing hooks for a month cell, each in two overloads: the one taking a CalendarDay
 * forwards to the one without it, so a subclass can override either form, and the base class
 * itself draws nothing at any stage.
 */
package oms.mmc.app.almanac.view.monthview.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;

public class MonthDecorator {


    /**
     * The day argument is dropped here; override this overload instead when drawing depends on the
     * date.
     */
    public void drawBackground(Canvas canvas, Rect rect, Paint paint, CalendarDay day) {
        drawBackground(canvas, rect, paint);
    }

    public void drawBackground(Canvas canvas, Rect rect, Paint paint) {
    }

    public void drawForeground(Canvas canvas, Rect rect, Paint paint, CalendarDay day) {
        drawForeground(canvas, rect, paint);
    }

    public void drawForeground(Canvas canvas, Rect rect, Paint paint) {

    }

    public void drawOverlay(Canvas canvas, Rect rect, Paint paint, CalendarDay day) {
        drawOverlay(canvas, rect, paint);
    }

    public void drawOverlay(Canvas canvas, Rect rect, Paint paint) {

    }

    public void drawMarker(Canvas canvas, Rect rect, Paint paint, CalendarDay day) {
        drawMarker(canvas, rect, paint);
    }

    public void drawMarker(Canvas canvas, Rect rect, Paint paint) {

    }

}
