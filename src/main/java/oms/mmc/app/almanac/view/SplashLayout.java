/*
 * Places a splash picture centred and scaled in this frame, fades it in, and optionally adds a
 * view inflated from the splash_logo attribute. Each layout pass that changes the bounds posts
 * setupViewTask, which then runs with the width and height already known. The task decodes and
 * scales the picture, sets its margins and starts the fade with the listener from
 * setAnimatorListener attached. If no bitmap results, it calls that listener's onAnimationEnd
 * directly instead.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class SplashLayout extends FrameLayout {

	private ImageView splashImage;
	private int logoResId;
	private View extraView;
	private Animator.AnimatorListener animatorListener;

	public SplashLayout(Context context) {
		this(context, null);
	}

	public SplashLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashLayoutStyle);
		// -1 marks a missing attribute, and init then adds no extra view.
		logoResId = a.getResourceId(R.styleable.SplashLayoutStyle_splash_logo, -1);
		a.recycle();

		init(context);
	}

	private Runnable setupViewTask = new Runnable() {
		@Override
		public void run() {
			if (getVisibility() != GONE) {
				Logger.e("[splashlayout] begin setup view");

				float w = getWidth();
				float h = getHeight();

				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) splashImage.getLayoutParams();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alc_splash_man);
				float bw = (float) bitmap.getWidth();
				float bh = (float) bitmap.getHeight();
				float p;
				if (bw == w && bh == h) {
					p = 0.8f;
				} else {
					p = w / bw;
					float q = h / bh;
					if (p > q) {
						p = p * 0.8f;
					} else {
						p = q * 0.8f;
					}

					Matrix m = new Matrix();
					m.postScale(p, p);// 长和宽放大缩小的比例
					if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
					} else {
						bitmap = null;
					}
				}

				if (bitmap != null) {
					bw = bw * p;
					param.leftMargin = (int) ((w - bw) / 2f + 0.5f);

					bh = bh * p;
					param.topMargin = (int) ((h - bh) / 2f + 0.5f);

					splashImage.setImageBitmap(bitmap);
					splashImage.setLayoutParams(param);
					splashImage.setVisibility(VISIBLE);

					// The values 0, 1, 1 are spread evenly over 1300 ms, so the image fades in
					// during the first 650 ms and stays opaque for the rest.
					ObjectAnimator anim = ObjectAnimator.ofFloat(splashImage, "alpha", new float[] { 0f, 1f, 1f });
					anim.setDuration(1300);
					if (animatorListener != null) {
						anim.addListener(animatorListener);
					}

					anim.start();

				} else {
					// With no bitmap there is nothing to animate, so the listener gets its end
					// call here with a null animator.
					if (animatorListener != null) {
						animatorListener.onAnimationEnd(null);
					}
				}
				
				Logger.e("[splashlayout] end setup view");
			}
		}
	};
	
	public void setAnimatorListener(Animator.AnimatorListener listener) {
		this.animatorListener = listener;
	}

	private ImageView createImageView(Context context, int resid) {
		ImageView img = new ImageView(context);
		img.setImageResource(resid);
		return img;
	}

	private void init(Context context) {
		splashImage = createImageView(context, R.drawable.alc_splash_man);
		// Starts invisible with wrap-content, top-left params, so nothing shows until the task has
		// set the scaled bitmap and its margins.
		splashImage.setLayoutParams(generateDefaultLayoutParams());
		splashImage.setVisibility(View.INVISIBLE);
		addView(splashImage);

		if (-1 != logoResId) {
			extraView = inflate(context, logoResId, null);
			extraView.setLayoutParams(generateDefaultLayoutParams());
			addView(extraView);
		}
	}

	private void scheduleSetup(Context context) {
		postDelayed(setupViewTask, 0);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		LayoutParams param = new LayoutParams(
			LayoutParams.WRAP_CONTENT, 
			LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.LEFT | Gravity.TOP;
		return param;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only changed bounds repost the task, and each such change repeats the decoding, the
		// scaling and the fade.
		if (changed) {
			scheduleSetup(getContext());
		}
		super.onLayout(changed, left, top, right, bottom);
	}

}
