/*
 * Measures a grid with an almost unlimited AT_MOST height, so GridView reports the full height of
 * all its rows rather than a scrolled window.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewInScrollViewCommon extends GridView {

	private int verticalCount = 3;// 一次显示几行
	private int scale = 2;// 显示多大
	private int count = 9;// 一共有多少个

	public GridViewInScrollViewCommon(Context context) {
		super(context);
	}

	public GridViewInScrollViewCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
		// MeasureSpec, since the top two bits hold the mode.
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}

	public void setVerticalCount(int count) {
		verticalCount = count;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
