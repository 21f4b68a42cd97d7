/*
 * A text view that applies an asset font named in its layout attributes. The first typeface it
 * loads is kept in a static field and reused by every later instance built from attributes.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

import oms.mmc.R;
import oms.mmc.util.AppUtil;

@RemoteViews.RemoteView
public class FontTextView extends TextView {
	private static Typeface sharedTypeface = null;

	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.OMSMMCFontText);
		String font = arr.getString(R.styleable.OMSMMCFontText_font);
		// Only the first non-empty font path is ever loaded. Later instances reuse it even if they
		// name a different font, and still apply it when they name none.
		if (!AppUtil.isEmpty(font) && sharedTypeface == null) {
			sharedTypeface = Typeface.createFromAsset(context.getAssets(), font);
		}
		if (sharedTypeface != null) {
			setTypeface(sharedTypeface);
		}
		arr.recycle();
	}
}
