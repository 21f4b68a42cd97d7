/*
 * A ViewPager that reports page 0 as selected to its listener on the first layout after a new
 * adapter is set. A ViewPager otherwise reports onPageSelected only when the page changes.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SelectedViewPager extends ViewPager {

	public SelectedViewPager(Context context) {
		super(context);
	}

	public SelectedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnPageChangeListener mListener;
	private boolean mPendingSelected = true;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The flag is cleared after every layout, even with no listener, so a listener set later
		// misses this call until setAdapter runs again. Page 0 is reported whatever the current
		// item is.
		super.onLayout(changed, l, t, r, b);
		if (mPendingSelected && mListener != null) {
			mListener.onPageSelected(0);
		}
		mPendingSelected = false;
	}

	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		mPendingSelected = true;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Keeps its own reference so onLayout can call the listener directly.
		super.setOnPageChangeListener(listener);
		mListener = listener;
	}
}
