/*
 * Darkens the view with a translucent black layer and cuts see-through holes over target views,
 * one per ClipItem. addClips appends targets and requests a redraw. onDraw locates each target in
 * screen coordinates through getViewBounds and erases a rectangle, circle or rounded rectangle
 * there, according to the item's mode. The erasing relies on clipPaint, a transparent paint with
 * the SRC_OUT mode.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.velviria.util.StringResources;
import oms.mmc.util.Logger;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.util.AppUtil;

public class ClipView extends View {

	private List<ClipItem> clipItems = new ArrayList<ClipItem>();
	private Paint clipPaint;
	private Path clipPath = new Path();

	/**
	 * SRC_OUT keeps the source only where the destination is empty. With a transparent source
	 * colour, every painted pixel ends up fully transparent, which punches a hole in the dim
	 * layer.
	 */
	private static final Xfermode clearXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_OUT);
	private RectF clipRect;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// From API 11 on, the view is drawn in a software layer, where the SRC_OUT paint acts on
		// this view's own pixels.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		clipPaint = new Paint();
		clipPaint.setAntiAlias(true);
		clipPaint.setColor(Color.TRANSPARENT);
		clipPaint.setXfermode(clearXfermode);
	}

	public void addClips(List<ClipItem> list) {
		// Items are appended, never replaced, so repeated calls add more holes.
		clipItems.addAll(list);
		this.invalidate();
	}

	public int[] getClipBounds(int position) {
		// position follows the order in which items were added; an out-of-range value makes
		// List.get throw.
		ClipItem item = clipItems.get(position);
		return getViewBounds(item.view);
	}

	public int[] getViewBounds(View v) {
		int[] vScreenLoc = new int[2];
		v.getLocationOnScreen(vScreenLoc);

		int left = vScreenLoc[0];
		int top = vScreenLoc[1];
		// Only above Lollipop, not on Lollipop itself, is the top moved up 60px. The bottom is
		// derived after that shift, so the height stays the view's own.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			top = top - 60;
		}
		int right = left + v.getWidth();
		int bottom = top + v.getHeight();

		return new int[] { left, top, right, bottom };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Logger.debug("clipView", "dm height:" + dm.heightPixels + "heigth dp:"
				+ AppUtil.pxToDp(getContext(), dm.heightPixels));
		Logger.debug("clipView", "dm width:" + dm.widthPixels + "width dp:"
				+ AppUtil.pxToDp(getContext(), dm.widthPixels));

		// The dim colour is painted once, before the first hole, so every hole cuts the same dark
		// layer; an empty list draws nothing.
		boolean first = true;
		for (ClipItem item : clipItems) {
			if (first) {
				first = false;
				canvas.drawColor(0xB5000000);
			}

			View v = item.view;
			int mode = item.mode;

			Logger.debug(("clipView"), " view height:" + v.getMeasuredHeight()
					+ " view top:" + v.getTop());

			int[] clipScreenRect = getViewBounds(v);
			int clipLeft = clipScreenRect[0];
			int clipTop = clipScreenRect[1];
			int clipRight = clipScreenRect[2];
			int clipBottom = clipScreenRect[3];

			Logger.debug("clipView", " left=" + clipLeft + ", top=" + clipTop
					+ ", right=" + clipRight + ", bottom=" + clipBottom);

			// A region item erases its rect from the dim colour, like the shapes below.
			if (mode == 0) {
				// View.getLocationInWindow是相对于整个窗口的位置，包括状态栏的高度。 View.getLocationOnScreen是相对于屏幕的位置。
				canvas.drawRect(clipLeft, clipTop, clipRight, clipBottom,
						clipPaint);
			} else if (mode == 1) {
				clipPath.reset();

				// The circle uses the larger half-dimension. An 80x40 view at left 100, top 200
				// gets radius 40 and centre (140, 220), and the centre then moves down by the
				// mmc_text_size_2 dimension.
				int radius = Math.max(v.getMeasuredHeight() / 2,
						v.getMeasuredWidth() / 2);
				int cx = (int) (v.getMeasuredWidth() / 2 + clipLeft + 0.5f);
				int cy = (int) (v.getMeasuredHeight() / 2 + clipTop + 0.5f);
				cy = cy
						+ StringResources
								.getDimension(R.dimen.mmc_text_size_2);// 加上文字的大小
				clipPath.addCircle(cx, cy, radius, Path.Direction.CCW);

				canvas.drawPath(clipPath, clipPaint);
			} else if (mode == 2) {
				clipPath.reset();

				// The rect is created on first use and reused on later draws.
				if (clipRect == null) {
					clipRect = new RectF();
				}

				// The rounded rect grows by the mmc_text_size_5 dimension on the left, right and
				// bottom, not the top, with 10px corner radii.
				int px = StringResources.getDimension(R.dimen.mmc_text_size_5);
				clipRect.set(clipLeft - px, clipTop, clipRight + px,
						clipBottom + px);

				clipPath.addRoundRect(clipRect, 10, 10, Path.Direction.CCW);

				canvas.drawPath(clipPath, clipPaint);
			}
		}
		canvas.restore();
	}

	/**
	 * Pairs a target view with a hole shape; a mode other than 0, 1 or 2 draws no hole.
	 */
	public static class ClipItem {
		public View view;// 目标View
		public int mode;// 裁剪模式。0，是区域模式；1是圆形模式；2是圆角模式。
	}
}
