/*
 * A text view whose text size follows its laid-out size: after each layout it sets the size to the
 * smaller of width and height times textSizeScale.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import oms.mmc.app.almanac.R;
import oms.mmc.widget.FontTextView;

/**
 * 自动变换文字大小的TextView。
 */
@RemoteViews.RemoteView
public class AutoSizeTextView extends FontTextView {
    /**
     * Fraction of the shorter side, 0.8 unless the textSizeScale attribute sets it; a 100×40 view
     * gets 32px text.
     */
    private float textSizeScale = 0.8f;

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView);
        textSizeScale = a.getFloat(R.styleable.AutoSizeTextView_textSizeScale, 0.8f);
        a.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float parentH = bottom - top;
        float parentW = right - left;
        float min = Math.min(parentH, parentW);
        final float textSize = min * textSizeScale;
        // Compared first because setTextSize requests another layout, and setting it every time
        // would trigger yet another pass after each one.
        if (getTextSize() != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
