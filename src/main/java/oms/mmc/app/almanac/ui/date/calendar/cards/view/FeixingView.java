/*
 * A custom view whose onDraw saves the canvas state and restores it to the same count, drawing
 * nothing of its own between those calls.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FeixingView extends View {

    public FeixingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeixingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cnt = canvas.save();

        canvas.restoreToCount(cnt);
    }
}
