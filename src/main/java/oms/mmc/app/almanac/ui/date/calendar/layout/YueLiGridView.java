/*
 * Displays a seven-column calendar grid that can draw a highlight over one child and caps its own
 * height. onMeasure derives the column width from the measured width and limits the height to
 * verticalCount rows. dispatchDraw paints the highlight drawable after the children, so it lies on
 * top of them, enlarged by the grid spacing on every side.
 */
package oms.mmc.app.almanac.ui.date.calendar.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import oms.mmc.util.AppUtil;

public class YueLiGridView extends GridView {
    Drawable highlightDrawable;
    int highlightPosition = -1;
    /**
     * Recomputed on every measure, so a value from setCellWidth lasts only until the next
     * onMeasure.
     */
    private int cellWidth = -1;
    private int verticalCount = 4;
    private int cellHeight = -1;

    public YueLiGridView(Context context) {
        super(context);
    }

    public YueLiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(16)
    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
        // highlightPosition is a child index, so it refers to the views currently laid out, not to
        // an adapter position.
        if (highlightDrawable != null && highlightPosition != -1
                && highlightPosition < getChildCount()) {
            View v = getChildAt(highlightPosition);
            int verticalSpacing = 0;
            int horizontalSpacing = 0;

            // getVerticalSpacing and getHorizontalSpacing exist only from API 16, so older devices
            // assume 5 dip on both axes.
            if (AppUtil.hasJellyBean()) {
                verticalSpacing = getVerticalSpacing();
                horizontalSpacing = getHorizontalSpacing();
            } else {
                horizontalSpacing = AppUtil.dipToPx(getContext(), 5f);
                verticalSpacing = horizontalSpacing;
            }

            int left = v.getLeft() - horizontalSpacing;
            int top = v.getTop() - verticalSpacing;
            int right = v.getRight() + horizontalSpacing;
            int bottom = v.getBottom() + verticalSpacing;
            highlightDrawable.setBounds(left, top, right, bottom);
            highlightDrawable.draw(canvas);
        }
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getVerticalCount() {
        return verticalCount;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int rawWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 720 px wide with no padding gives 720 / 7 + 0.5 = 103.36, truncated to 103.
        cellWidth = (int) ((rawWidth - getPaddingLeft() - getPaddingRight()) / 7.0f + 0.5f);
        // a measured row (the channel's grid) comes with the spacing its caller sets between rows
        int rowHeight = cellHeight > 0 ? cellHeight + getVerticalSpacing() : cellWidth;
        // AT_MOST lets the grid be shorter than the cap but not taller; four square rows of 103 px
        // give a cap of 412 px.
        int expandSpec = MeasureSpec.makeMeasureSpec(verticalCount * rowHeight,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setIconResource(int resid) {
        // The drawable is used at the next draw; setPosition triggers that redraw.
        highlightDrawable = getResources().getDrawable(resid);
    }

    /**
     * Unlike setCellHeight, this does not request a layout, so the new count applies at the next
     * measure.
     */
    public void setVerticalCount(int verticalCount) {
        this.verticalCount = verticalCount;
    }

    /**
     * Row height for the height cap; until it is set, rows are taken as square.
     */
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
        requestLayout();
    }

    /**
     * Child index to highlight, -1 for none.
     */
    public void setPosition(int position) {
        highlightPosition = position;
        invalidate();
    }
}
