/*
 * A WebView that passes each scroll position change to one optional listener after the base class
 * has handled it. The shorter constructors pass null attributes and the standard webViewStyle to
 * the three-argument one.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 滚动过的WebView
 */
public class MMCWebView extends WebView {
	public MMCWebView(Context context) {
		this(context, null);
	}

	public MMCWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public MMCWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollChangeListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangeListener mListener;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only one listener is held; setting another replaces it, and null turns the callbacks
		// off.
		if (mListener != null) {
			mListener.onScroll(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		mListener = listener;
	}

}
