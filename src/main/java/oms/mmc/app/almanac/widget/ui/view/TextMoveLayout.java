/*
 * A ViewGroup that never positions its children, so each child keeps the bounds set by its own
 * layout call; the config screen moves its percentage label this way.
 */
package oms.mmc.app.almanac.widget.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 文字拖动方式的图层
 * 
 */
public class TextMoveLayout extends ViewGroup {

	public TextMoveLayout(Context context) {
		super(context);
	}

	public TextMoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextMoveLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 不做布局，子视图的位置由外部调用 layout 设定
	}

}
