/*
 * An animated horizontal bar whose length counts up one percent at a time from 1 to a target, with
 * the current number and an optional suffix drawn just past its end. Each draw paints the bar and
 * label for displayedProgress. While that is below progress, it also posts one step frameDelay
 * milliseconds later, so the bar grows until it reaches the target. resetProgress restarts the
 * count from 1, while updateProgress without reset only moves the target and invalidates from
 * either the main thread or another one.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AppLauncher;

/**
 * 适用 额外的 样式 属性
 */
public class AlcYunShiProgressBar extends View {
    private float textSize;// 文字大小
    private int progress; // 进度
    private int displayedProgress; // 当前的进度
    /**
     * Label color, changed by setColor. The bar's fill comes from red, green and blue, which
     * setColor leaves unchanged.
     */
    private int color;
    private Paint paint;
    private int alpha;
    /**
     * Milliseconds between animation steps, 30 by default, so counting to 60 takes about 1.8
     * seconds.
     */
    private int frameDelay;
    private int red, green, blue;
    /**
     * Width held back from the bar's full span to make room for the label.
     */
    private float reservedWidth;
    /**
     * progress / 100. The bar length multiplies by it and divides by progress, so the bar is
     * (width − reservedWidth) × displayedProgress / 100.
     */
    private float ratio;
    private String suffix;
    /**
     * True while a step is posted and has not run yet.
     */
    private boolean stepPending;

    private static final int DEFAULT_TEXT_SIZE = StringResources.getDimension(R.dimen.mmc_text_size_16);
    private static final int DEFAULT_COLOR = Color.parseColor("#e61e23");
    private static final int DEFAULT_SPEC = StringResources.getDimension(R.dimen.almanac_textsize_16);

    public AlcYunShiProgressBar(Context context) {
        this(context, 100);
    }

    /**
     * Programmatic constructor: default text size and color, 30ms steps, and the count starting
     * from 1.
     */
    public AlcYunShiProgressBar(Context context, int progress) {
        super(context);
        textSize = DEFAULT_TEXT_SIZE;
        setRGB(DEFAULT_COLOR);
        frameDelay = 30;
        reservedWidth = DEFAULT_SPEC;
        color = DEFAULT_COLOR;
        resetProgress(progress);
    }

    public AlcYunShiProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlcYunShiProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the paint with the current textSize and restarts the count at 1, so the next draws
     * animate the bar from the start.
     */
    private void resetProgress(int progress) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        setBackgroundColor(Color.TRANSPARENT);

        alpha = 1;
        displayedProgress = 1;

        this.progress = progress;
        ratio = (float) (1.0 * (progress) / 100);
    }

    /**
     * Attribute defaults: progress 100 and frameDelay 30, with text size, color and reserved width
     * taken from resources. The suffix may be null.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray styled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AlcYunShiProgressBarStyle, defStyleAttr, 0);
        progress = styled.getInteger(R.styleable.AlcYunShiProgressBarStyle_alcYunShiProgress, 100);
        textSize = styled.getDimension(R.styleable.AlcYunShiProgressBarStyle_alcYunShiTextSize, DEFAULT_TEXT_SIZE);
        color = styled.getColor(R.styleable.AlcYunShiProgressBarStyle_alcYunShiColor, DEFAULT_COLOR);
        setRGB(color);
        frameDelay = styled.getInteger(R.styleable.AlcYunShiProgressBarStyle_alcYunShiRate, 30);
        reservedWidth = styled.getDimension(R.styleable.AlcYunShiProgressBarStyle_alcYunShiSpec, DEFAULT_SPEC);
        suffix = styled.getString(R.styleable.AlcYunShiProgressBarStyle_alcYunShiText);

        styled.recycle();

        resetProgress(progress);
    }

    private void drawProgress(Canvas c) {
        paint.setAntiAlias(true);
        int colorInner = Color.argb(255 - alpha * 255, red, green, blue);
        paint.setColor(colorInner);
        RectF barRect = new RectF();
        barRect.left = 0f;
        barRect.top = 0f;
        // Because ratio is progress / 100, this reduces to the span times displayedProgress / 100.
        // In a 500px view with 100px reserved, a count of 60 gives a 240px bar.
        barRect.right = (getMeasuredWidth() - reservedWidth) * (displayedProgress)*(ratio)/progress;
        barRect.bottom = getMeasuredHeight();
        c.drawRoundRect(barRect, 4, 4, paint);

        // The label's center sits a fixed dimension to the right of the bar's end and moves with
        // it.
        float left = barRect.right + StringResources.getDimension(R.dimen.mmc_text_size_22);
        float top = barRect.bottom;

        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        paint.setColor(color);
        // Centers the text block vertically in the view. For a 40px height with font top −15 and
        // bottom 5, the baseline is 40 − 10 − 5 = 25, so the glyphs span 10 to 30.
        float baseline = top - (top - (fm.bottom - fm.top)) / 2 - fm.bottom;
        c.drawText(String.valueOf((displayedProgress)) + (suffix == null ? "" : suffix), left,
                baseline, paint);
    }

    private void setRGB(int fillColor) {
        red = Color.red(fillColor);
        green = Color.green(fillColor);
        blue = Color.blue(fillColor);
    }

    /**
     * With isReset, the count restarts from 1. Without it, only the target changes: a higher
     * target continues from the current count, and a lower one leaves the bar at the count it had
     * reached.
     */
    public void updateProgress(int progress, boolean isReset) {
        if(isReset) {
            resetProgress(progress);
        }else {
            this.progress = progress;
            ratio = (float) (1.0 * (progress) / 100);
        }

        // invalidate works only on the main thread; postInvalidate queues the redraw from any
        // other thread.
        if(AppLauncher.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        drawProgress(canvas);

        // Each draw schedules the next step, unless one is already pending, until displayedProgress
        // reaches progress, which makes the animation a self-renewing chain.
        if (displayedProgress < progress && !stepPending) {
            stepPending = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepPending = false;
                    displayedProgress += 1;
                    alpha = (int)(alpha + 2.55);
                    invalidate();
                }
            }, frameDelay);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the superclass result with the raw spec sizes, mode bits dropped, so the view
        // takes whatever size its parent's spec carries.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Changes only the label color.
     */
    public void setColor(int color) {
        this.color = color;
        if(AppLauncher.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Always restarts the count from 1.
     */
    public void setProgress(int progress) {
        updateProgress(progress, true);
    }
}
