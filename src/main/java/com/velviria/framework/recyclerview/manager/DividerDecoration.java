/*
 * Item decoration that reserves a gap under every row and paints the divider drawable into it,
 * from offsetStart past the list's left padding to its right padding.
 */
package com.velviria.framework.recyclerview.manager;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider below each row of a vertical list, starting offsetStart pixels in from the left.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int offsetStart;

    public DividerDecoration(Drawable divider, int offsetStart) {
        this.divider = divider;
        this.offsetStart = offsetStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last included, gets space below it equal to the drawable's intrinsic
        // height.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + offsetStart;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting at the bottom margin's edge puts the divider inside the reserved gap; e.g.
            // bottom 100, margin 4 and height 2 give vertical bounds 104 to 106.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
