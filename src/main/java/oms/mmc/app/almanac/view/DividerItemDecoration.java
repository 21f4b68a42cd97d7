/*
 * Paints a drawable as a separator after each visible child of a RecyclerView that uses a linear
 * layout. getItemOffsets reserves the divider's intrinsic height below each item, or its intrinsic
 * width to the right. onDraw paints into that gap, choosing drawVertical or drawHorizontal from
 * the orientation checked in setOrientation.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
  private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

  private Drawable divider;
  private int orientation;
	 private int leftOffset = 0;
	 private int topOffset = 0;
  
  public DividerItemDecoration(Context context, int orientation, Drawable divider) {
    // With no drawable given, the theme's android:listDivider attribute is used, and the
    // TypedArray is recycled once the drawable has been read.
    if (divider == null) {
      final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
      this.divider = styledAttributes.getDrawable(0);
      styledAttributes.recycle();
    } else {
    	this.divider = divider;
    }
    
    setOrientation(orientation);
  }

  public void setOrientation(int orientation) {
    // Any value other than the two LinearLayoutManager constants is rejected, so the later
    // branches only need to test for VERTICAL.
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    // leftOffset is private, and nothing in this class changes it from 0, so the line begins at
    // the left padding and ends at the right padding.
    final int left = parent.getPaddingLeft() + leftOffset;
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The divider starts just below the child's bottom margin. A child ending at 100 with a
      // margin of 4 and a 2 px divider gets bounds from top 104 to bottom 106.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
  
  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  
  
  /**
   * The reserved space matches exactly what onDraw paints, so every item, including the last, gets
   * a trailing gap the size of the divider.
   */
  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
    
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
	  
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }
}
