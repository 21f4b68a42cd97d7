/*
 * A ScrollView that reports each scroll position change, with new and old offsets, to one optional
 * listener after the base class has updated.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollableView extends ScrollView {

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollChangedListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener mListener;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScroll(l, t, oldl, oldt);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}
}
