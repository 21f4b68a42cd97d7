/*
 * A grid whose height is capped at verticalCount times a cell width, where the cell width is the
 * inner width divided by count / verticalCount / scale.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewInScrollView extends GridView {

	private int verticalCount = 3;// 一次显示几行
	private int scale = 2;// 显示多大
	private int count = 9;// 一共有多少个
	private int itemWidth;

	public GridViewInScrollView(Context context) {
		super(context);
	}

	public GridViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		width = width - this.getPaddingLeft() - this.getPaddingRight();
		// Integer division: with the defaults 9 / 3 / 2 = 1, so a 600 px inner width gives
		// itemWidth 600 and a height limit of 1800.
		int module = count / verticalCount / scale;
		itemWidth = (int) (width / module + 0.5f);
		int height = itemWidth * verticalCount;
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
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
