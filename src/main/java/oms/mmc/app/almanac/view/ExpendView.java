/*
 * Stacks three children: a full-height top view, a short middle strip and a bottom panel that the
 * user drags vertically. The panel moves between the strip's bottom edge and the top view's
 * height. A ViewDragHelper captures only the bottom child, and each move turns its top into an
 * offset from 0 (collapsed) to 1 (expanded). That offset is stored in the bottom child's
 * ExpendLayoutParams and reported to the ExpendListener. onLayout reads it back to place the
 * panel, slide the strip and fade the top view. On release, the panel settles to whichever end the
 * fling direction or the halfway point chooses.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class ExpendView extends FrameLayout {
	private static final boolean DEBUG = Logger.DEBUG;

	public ExpendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusableInTouchMode(true);

		final float density = getResources().getDisplayMetrics().density;
		// Minimum fling speed is 400 dp per second in pixels, e.g. 800 px/s at density 2.
		final float minVel = 400 * density;

		mDragCallback = new DragCallback();
		mDragHelper = ViewDragHelper.create(this, 1f, mDragCallback);
		mDragHelper.setMinVelocity(minVel);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpendView);
		// Offset from the default_offset attribute, or 1.0 (expanded) if it is unset.
		// ExpendLayoutParams created later start from this value.
		mOffset = a.getFloat(R.styleable.ExpendView_default_offset, 1.0f);
		a.recycle();
	}

	private ViewDragHelper mDragHelper;
	private ViewDragHelper.Callback mDragCallback;
	private View mTopView;
	private View mMiddleView;
	private View mBottomView;
	private boolean mIsExpanded = true;
	private ExpendListener mListener;
	private float mOffset = 1.0f;
	private Paint mPaint = new Paint();

	public interface ExpendListener {
		void onOffsetChanged(float offset);

		void onExpandStateChanged(int state);
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return mBottomView == child;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mTopView.getMeasuredHeight() - mMiddleView.getMeasuredHeight();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int topHeight = mMiddleView.getMeasuredHeight();
			int bottomHeight = mTopView.getMeasuredHeight();
			int newTop = Math.min(bottomHeight, Math.max(top, topHeight));

			if (DEBUG) Logger.log("[expendview] clamp, top=" + top + ", dy=" + dy + ", y=" + newTop);
			return newTop;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			super.onViewPositionChanged(changedView, left, top, dx, dy);

			int height = mMiddleView.getMeasuredHeight();

			int range = mTopView.getMeasuredHeight() - height;

			int clampedTop = Math.max(height, top);

			// The offset is the distance below the strip divided by the range: top 400, strip 100
			// and top view 700 give 300/600 = 0.5. It is written into the dragged child's params
			// because onLayout reads the bottom child's params, not mOffset.
			mOffset = (clampedTop - height) / (float) range;
			ExpendLayoutParams lp = (ExpendLayoutParams) changedView.getLayoutParams();
			lp.offset = mOffset;

			if (mListener != null) {
				mListener.onOffsetChanged(mOffset);
			}

			if (DEBUG)
				Logger.log("[expendview] positon changed, left=" + left + ", top=" + top + ", dx=" + dx + ", dy=" + dy + ", offset=" + mOffset);

			// Relayout moves the strip and the top view's alpha along with the new offset.
			requestLayout();
			invalidate();
		}


		@Override
		public void onViewDragStateChanged(int state) {
			super.onViewDragStateChanged(state);
			if (DEBUG) Logger.print("[expendview] statechanged, state=" + state);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);

			int top = 0;
			// A downward fling expands and an upward fling collapses, whatever the offset. A
			// release with no vertical speed picks an end by offset > 0.5.
			if (yvel > 0f || (yvel == 0f && mOffset > 0.5f)) {
				top = mTopView.getMeasuredHeight();
				mIsExpanded = true;
			} else {
				top = mMiddleView.getMeasuredHeight();
				mIsExpanded = false;
			}
			// 1: 展开, 2: 收起
			if (mListener != null) mListener.onExpandStateChanged(mIsExpanded ? 1 : 2);
			// Starts the settle animation, which computeScroll drives frame by frame.
			mDragHelper.settleCapturedViewAt(0, top);
			requestLayout();
			invalidate();
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			super.onViewCaptured(capturedChild, activePointerId);
		}
	}

	private boolean mDisallowIntercept = false;
	private boolean mNeedLayout = true;

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// A disallow request is recorded only while collapsed; once set, it is cleared on the next
		// DOWN in onInterceptTouchEvent, or on UP or CANCEL in onTouchEvent.
		if (!mIsExpanded) {
			mDisallowIntercept = disallowIntercept;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mNeedLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mNeedLayout = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children are taken by index: 0 is the top view, 1 the strip, 2 the panel. Inflation
		// fails if any of them is missing.
		mTopView = getChildAt(0);
		mMiddleView = getChildAt(1);
		mBottomView = getChildAt(2);

		if (mMiddleView == null || mTopView == null || mBottomView == null) {
			throw new RuntimeException("You must special three child in your layout.xml file.");
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bottom child's offset drives the whole layout.
		float offset = ((ExpendLayoutParams) mBottomView.getLayoutParams()).offset;

		if (DEBUG)
			Logger.log("[expendview] onLayout, changed=" + changed + ", left=" + l + ", top=" + t + ", right=" + r + ", bottom=" + b + ", offset=" + offset);

		int topMax = mTopView.getMeasuredHeight();
		int topMin = mMiddleView.getMeasuredHeight();
		int tanY = topMax - topMin;//底部划动的范围

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			if (child == mMiddleView) {
				// The strip moves up by its own height times the offset: at 1 it is fully above
				// the view, at 0 it sits at the top.
				int top = (int) (-offset * mMiddleView.getMeasuredHeight());
				mMiddleView.layout(0, top, mMiddleView.getMeasuredWidth(), top + mMiddleView.getMeasuredHeight());
			} else if (child == mTopView) {
				mTopView.layout(0, 0, mTopView.getMeasuredWidth(), mTopView.getMeasuredHeight());
			} else if (child == mBottomView) {
				// Example: a range of 600 and an offset of 0.5 give ftop 300, so with a 100 px
				// strip the panel starts at 400.
				int ftop = (int) (tanY * offset);
				mBottomView.layout(0, ftop + mMiddleView.getMeasuredHeight(), mBottomView.getMeasuredWidth(),
						mMiddleView.getMeasuredHeight() + mBottomView.getMeasuredHeight() + ftop);
			}
		}
		// The top view's alpha equals the offset: transparent when collapsed, opaque when
		// expanded.
		applyOffset(offset);

		mNeedLayout = false;
	}

	private void applyOffset(float offset) {
		com.nineoldandroids.view.ViewHelper.setAlpha(mTopView, offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered size whatever the spec mode is.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		ExpendLayoutParams lp = (ExpendLayoutParams) mMiddleView.getLayoutParams();
		int layoutWidth = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
		// The strip is held to at most one seventh of the width, rounded; e.g. a width of 720
		// gives at most 103 px.
		int layoutHeight = getChildMeasureSpec(MeasureSpec.makeMeasureSpec((int) (width / 7f + 0.5f), MeasureSpec.AT_MOST), lp.topMargin + lp.bottomMargin, lp.height);
		mMiddleView.measure(layoutWidth, layoutHeight);
		if (DEBUG)
			Logger.log("[expendview] onMeasure, top width=" + MeasureSpec.getSize(layoutWidth) + ", height=" + MeasureSpec.getSize(layoutHeight));

		lp = (ExpendLayoutParams) mTopView.getLayoutParams();
		layoutWidth = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
		layoutHeight = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
		mTopView.measure(layoutWidth, layoutHeight);

		lp = (ExpendLayoutParams) mBottomView.getLayoutParams();
		layoutWidth = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
		// The strip height counts as extra used space, so the panel's height leaves room for the
		// strip.
		layoutHeight = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin + mMiddleView.getMeasuredHeight(), lp.height);
		mBottomView.measure(layoutWidth, layoutHeight);

		if (DEBUG) Logger.log("[expendview] onMeasure, width=" + width + ", height=" + height);
	}

	public ExpendLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ExpendLayoutParams(getContext(), attrs);
	}

	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ExpendLayoutParams ? new ExpendLayoutParams((ExpendLayoutParams) p) : p instanceof MarginLayoutParams ? new ExpendLayoutParams((MarginLayoutParams) p) : new ExpendLayoutParams(p);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Every added child gets a hardware layer, because updateLayerType is always called with
		// true here.
		updateLayerType(child, true);
		super.addView(child, params);
	}

	public void setExpendListener(ExpendListener listener) {
		mListener = listener;
	}

	private boolean mIntercepted;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// After a child disallowed interception while collapsed, only a new DOWN lets the drag
		// helper see events again.
		if (mDisallowIntercept && MotionEventCompat.getActionMasked(ev) != MotionEvent.ACTION_DOWN) {
			return super.onInterceptTouchEvent(ev);
		}

		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				final float x = ev.getX();
				final float y = ev.getY();
				mLastTouchX = x;
				mLastTouchY = y;
				mDisallowIntercept = false;
				mIntercepted = false;
				break;
		}

		boolean drag = false;
		try {
			// Exceptions from the helper are swallowed, so a failed check just means no
			// interception.
			drag = mDragHelper.shouldInterceptTouchEvent(ev);
		} catch (Exception ignore) {
		}

		return drag || mIntercepted;
	}

	private float mLastTouchY;
	private float mLastTouchX;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDisallowIntercept) {
			return super.onTouchEvent(ev);
		}

		try {
			// Every event goes to the helper first so it can move the captured panel. Returning
			// true keeps the rest of the gesture in this view.
			mDragHelper.processTouchEvent(ev);
		} catch (Exception ignore) {
		}

		switch (ev.getAction() & 0xff) {
			case MotionEvent.ACTION_DOWN:
				final float x = ev.getX();
				final float y = ev.getY();
				mLastTouchX = x;
				mLastTouchY = y;
				mDisallowIntercept = false;
				mIntercepted = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDisallowIntercept = false;
				mIntercepted = false;
				break;
		}

		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public void computeScroll() {
		// Keeps requesting frames while the helper is still animating toward the settle target.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new ExpendLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setDefaultOffset(final float defaultOffset) {
		// Posted so it also works before layout. It changes only the stored offset and layout, and
		// no listener is notified.
		post(new Runnable() {
			@Override
			public void run() {
				ExpendLayoutParams lp = (ExpendLayoutParams) mBottomView.getLayoutParams();
				mOffset = defaultOffset;
				lp.offset = mOffset;
				mBottomView.setLayoutParams(lp);
				requestLayout();
			}
		});
	}

	public class ExpendLayoutParams extends FrameLayout.LayoutParams {
		/**
		 * Copies the enclosing view's current mOffset when created, so params made during
		 * inflation start at default_offset.
		 */
		public float offset = mOffset;

		public ExpendLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public ExpendLayoutParams(int width, int height) {
			super(width, height);
		}

		public ExpendLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public ExpendLayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}

	private void updateLayerType(View child, boolean isDragging) {
		// Layer types are only set from API 11 on; below that nothing changes.
		if (Build.VERSION.SDK_INT >= 11) {
			if (child.getLayerType() != View.LAYER_TYPE_HARDWARE && isDragging) {
				child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else if (child.getLayerType() != View.LAYER_TYPE_NONE && !isDragging) {
				child.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other type fail this check and are converted by generateLayoutParams.
		return p instanceof ExpendLayoutParams && super.checkLayoutParams(p);
	}
}
