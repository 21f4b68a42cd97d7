/*
 * A GridView measured with an effectively unbounded height limit, so it grows to the full height
 * of its rows instead of scrolling within a window.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AlcGridView extends GridView {
    public AlcGridView(Context context) {
        super(context);
    }

    public AlcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits the measure spec's size bits, so AT_MOST
        // sets no real limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
