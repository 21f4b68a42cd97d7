/*
 * Caps its height at a grid of seven columns by verticalCount rows of near-square cells, sized
 * from the width left after padding.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class YueLiViewpager extends ViewPager {

	private int verticalCount = 6;
	
	public YueLiViewpager(Context context) {
		super(context);
	}
	
	public YueLiViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = getPaddingLeft() + getPaddingRight();
		
		int childWidthSize = MeasureSpec.getSize(widthMeasureSpec) - width;
		
		float itemW = childWidthSize / 7f;
		
		// The cast applies before the multiply. A 720 px width with no padding gives 102.86 + 2.5,
		// truncated to 105, times 6 rows, so at most 630 px. AT_MOST lets the pages measure
		// shorter than that.
		int childHeightSize = (int) (itemW + 2.5f) * verticalCount;

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.AT_MOST);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * The new count takes effect at the next measure pass, and nothing here requests one.
	 */
	public void setVerticalCount(int count) {
		verticalCount = count;
	}
	
}
