/*
 * Builds a horizontal row of seven weekday labels whose text and colours are filled in later
 * through setLabels.
 */
package oms.mmc.app.almanac.ui.date.calendar.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 添加顶部周一至周日的标识
 */
public class WeekLabelLayout extends LinearLayout {

    private int[] weekdayOrder = {Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Text and colour resource id for one label.
     */
    public static class LabelItem {
        public String text;
        public int textColorRes;
    }

    public WeekLabelLayout(Context context) {
        super(context);
        initLabels(context);
    }

    public WeekLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeekLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLabels(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekLabelLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initLabels(context);
    }

    private void initLabels(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        // Uses the same width formula as WeekLayout's cells: a 1080 px wide screen gives 1080 / 7
        // + 0.5 = 154.8, truncated to 154.
        final int cellWidth = (int) ((getResources().getDisplayMetrics().widthPixels / 7f) + 0.5f);

        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            LayoutParams lp = new LayoutParams(cellWidth, LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            addView(tv);
        }
    }

    /**
     * Applies only when there is exactly one item per child, which is seven after construction. A
     * null array, or any other length, changes nothing. textColorRes is resolved as a colour
     * resource.
     */
    public void setLabels(LabelItem[] items) {
        final int childCount = getChildCount();

        if (items != null && items.length == childCount) {

            for (int i = 0; i < childCount; i++) {
                LabelItem item = items[i];

                TextView tv = (TextView) getChildAt(i);

                tv.setText(item.text);
                tv.setTextColor(getResources().getColor(item.textColorRes));
            }

        }
    }
}
