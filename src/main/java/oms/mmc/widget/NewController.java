/*
 * Draws an optional badge drawable over a host view, placed by a Gravity value, and skips drawing
 * when the boolean stored under the configured key in the "new_controller" preferences is true.
 * The host view calls draw from its own drawing code, passing its canvas and itself to supply the
 * bounds. The constructor reads the key, drawable and gravity from layout attributes.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import oms.mmc.R;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class NewController {

	private boolean hidden = true;
	private String key = null;
	private int gravity = Gravity.RIGHT | Gravity.BOTTOM;
	private SharedPreferences prefs;
	private Resources resources;
	private Drawable drawable;

	public NewController(Context context, AttributeSet attrs) {
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OMSMMCNewWidget);
		String key = a.getString(R.styleable.OMSMMCNewWidget_key);
		Drawable drawable = a.getDrawable(R.styleable.OMSMMCNewWidget_src);
		int gravity = a.getInt(R.styleable.OMSMMCNewWidget_gravity, this.gravity);
		Logger.e("----->gravity=" + gravity);
		if (!AppUtil.isEmpty(key)) {
			setKey(key);
		}
		setDrawable(drawable);
		setGravity(gravity);
		a.recycle();
	}

	private void init(Context context) {
		prefs = context.getSharedPreferences("new_controller", 0);
		// This runs before any key is set, so hidden is first read with a null key; setKey reads
		// it again. The default of false means the badge is shown.
		hidden = prefs.getBoolean(key, false);
		resources = context.getResources();
	}

	public void setDrawableResource(int resId) {
		if (resId == -1) {
			drawable = null;
		} else {
			drawable = resources.getDrawable(resId);
		}
	}

	public void draw(Canvas canvas, View view) {
		if (!hidden && drawable != null) {
			int height = drawable.getIntrinsicHeight();
			int width = drawable.getIntrinsicWidth();
			// Only the full left or top bits count; right, bottom or unset values anchor the badge
			// to the right or bottom edge.
			boolean gLeft = (gravity & Gravity.LEFT) == Gravity.LEFT;
			boolean gTop = (gravity & Gravity.TOP) == Gravity.TOP;
			boolean gCenterHeight = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
			boolean gCenterWidth = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
			int left = gLeft ? 0 : view.getWidth() - width;
			int right = gLeft ? width : view.getWidth();
			int top = gTop ? 0 : view.getHeight() - height;
			int bottom = gTop ? height : view.getHeight();
			// Vertical centering wins: with both centers set, only the vertical one applies and
			// the badge stays at the right edge. A view 100 high with a drawable 20 high gives top
			// 40 and bottom 60.
			if (gCenterHeight) {
				int centerTop = view.getHeight() / 2 - height / 2;
				top = centerTop;
				bottom = centerTop + height;
			} else if (gCenterWidth) {
				int centerLeft = view.getWidth() / 2 - width / 2;
				left = centerLeft;
				right = centerLeft + width;
			}
			drawable.setBounds(left, top, right, bottom);
			drawable.draw(canvas);
		}
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * Reads hidden again for the new key, so setting the key after construction refreshes whether
	 * the badge shows.
	 */
	public void setKey(String key) {
		this.key = key;
		hidden = prefs.getBoolean(this.key, false);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

}
