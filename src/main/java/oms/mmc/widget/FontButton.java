/*
 * A button that, when its layout attributes name a font asset path, loads that typeface from the
 * app's assets while it is being built and applies it.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import oms.mmc.R;
import oms.mmc.util.AppUtil;

public class FontButton extends Button {

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.OMSMMCFontText);
		String font = arr.getString(R.styleable.OMSMMCFontText_font);
		if (!AppUtil.isEmpty(font)) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), font));
		}
		arr.recycle();
	}

}
