/*
 * A two-state switch drawn as a square thumb sliding along a horizontal line, with the thumb image
 * crossfading between its two layers. A click flips the checked state and notifies the listener at
 * once. The visual change happens later in onDraw, which compares the checked state with the state
 * it last drew and starts the slide and the background transition only when they differ. onMeasure
 * builds the thumb's size and both animators on the first non-zero measure, and onDraw relies on
 * them. setChecked changes the state without notifying the listener.
 */
package oms.mmc.app.almanac.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import oms.mmc.app.almanac.R;

public class AlcSettingSwitchView extends RelativeLayout implements View.OnClickListener {
    private Paint borderPaint;
    /**
     * The logical state; drawnChecked trails it until the next onDraw catches up.
     */
    private boolean checked;
    private DecelerateInterpolator interpolator;
    private OnCheckedChangeListener listener;
    private ObjectAnimator offAnimator;
    private ObjectAnimator onAnimator;
    /**
     * The thumb's drawable, whose two layers crossfade over 300ms as the switch turns on or off.
     * The drawable resource must be a TransitionDrawable, or the cast in initAttributes throws.
     */
    private TransitionDrawable backgroundTransition;
    private ImageView thumb;
    private RelativeLayout.LayoutParams thumbLayoutParams;
    /**
     * Set by setChecked and cleared by a click. While set, turning off still slides the thumb back
     * but leaves the background transition as it is.
     */
    private boolean skipTransition;
    /**
     * State at the last onDraw. An animation starts only on the draw where this differs from
     * checked, so repeated redraws do not restart it.
     */
    private boolean drawnChecked;

    public AlcSettingSwitchView(Context context) {
        this(context, null);
    }

    public AlcSettingSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlcSettingSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only the initial checked state comes from the styled attributes.
        TypedArray styled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AlcSettingSwitchViewStyle, defStyleAttr, 0);
        checked = styled.getBoolean(R.styleable.AlcSettingSwitchViewStyle_isSwitchChecked, false);
        thumb = new ImageView(context);
        Drawable thumbDrawable;
        // Context.getDrawable exists from API 21, but the check uses it only above 21, so 21 and
        // older take the deprecated Resources call.
        if (Build.VERSION.SDK_INT > 21) {
            thumbDrawable = context.getDrawable(R.drawable.alc_setting_switch_bg);
        } else {
            //noinspection deprecation
            thumbDrawable = context.getResources().getDrawable(R.drawable.alc_setting_switch_bg);
        }
        thumb.setImageDrawable(thumbDrawable);
        // Any background, even a transparent one, makes this layout draw itself, so onDraw runs to
        // draw the line and start the animations.
        setBackgroundColor(Color.parseColor("#00000000"));
        backgroundTransition = (TransitionDrawable) thumb.getDrawable();
        interpolator = new DecelerateInterpolator();
        addView(thumb);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The line is 3dp thick, converted to pixels for this display; for example, 9px at density
        // 3.
        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F,
                getResources().getDisplayMetrics());
        borderPaint.setStrokeWidth(borderWidth);
        setOnClickListener(this);
    }

    /**
     * Notifies the listener with the new state before the redraw. It also clears skipTransition,
     * so a user turning the switch off reverses the background as well.
     */
    @Override
    public void onClick(View view) {
        checked = !checked;
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        skipTransition = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int startX = 0;
        // The line runs across the full width at mid-height, in one of two colors depending on the
        // state.
        int startY = getMeasuredHeight() / 2;
        int stopX = getMeasuredWidth();
        int stopY = getMeasuredHeight() / 2;
        if (checked) {
            if (!drawnChecked) {
                onAnimator.start();
                backgroundTransition.startTransition(300);
            }
            borderPaint.setColor(Color.parseColor("#f69a88"));
        } else {
            borderPaint.setColor(Color.parseColor("#d1d1d1"));
            if (drawnChecked) {
                offAnimator.start();
                if (!skipTransition) {
                    backgroundTransition.reverseTransition(300);
                }
            }
        }
        drawnChecked = checked;

        canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the raw specs first lets getMeasuredWidth and getMeasuredHeight return the spec
        // sizes, with mode bits masked off, for the setup below, before RelativeLayout measures
        // the thumb.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // Set up once, on the first measure with a non-zero size. The thumb is a square with side
        // equal to the height, aligned to the parent's left. It travels width −
        // height, so a 120×40 view slides it 80px.
        if ((thumbLayoutParams == null) && (getMeasuredHeight() != 0) && (getMeasuredWidth() != 0)) {
            thumbLayoutParams = new RelativeLayout.LayoutParams(getMeasuredHeight(), getMeasuredHeight());
            thumbLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            onAnimator = ObjectAnimator.ofFloat(thumb, "translationX", 0.0F, getMeasuredWidth() - getMeasuredHeight());
            onAnimator.setInterpolator(interpolator);
            onAnimator.setDuration(300L);
            offAnimator = ObjectAnimator.ofFloat(thumb, "translationX", getMeasuredWidth() - getMeasuredHeight(), 0.0F);
            offAnimator.setInterpolator(interpolator);
            offAnimator.setDuration(300L);
            thumb.setLayoutParams(thumbLayoutParams);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The flag is set after invalidate, which only queues a redraw, so onDraw still sees it. The
     * listener is not called.
     */
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        invalidate();
        skipTransition = true;
    }

    public void setOnSettingSwitchCheckedListener(OnCheckedChangeListener checkedChangeListener) {
        listener = checkedChangeListener;
    }

    /**
     * Called from onClick with the new state; setChecked does not call it.
     */
    public static abstract interface OnCheckedChangeListener {
        public abstract void onCheckedChanged(AlcSettingSwitchView switchView, boolean isChecked);
    }
}
