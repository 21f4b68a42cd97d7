/*
 * Draws a half-circle sun path: a dashed arc above a baseline, with the sunrise and sunset times
 * under its two ends. During daylight it also fills part of the arc and places a sun at the point
 * matching the share of daylight already passed. Data comes in through setWeatherSunsetSun, which
 * triggers a redraw. onDraw draws the baseline and then calls drawArcs, which chooses what to show
 * from isDaytime. isDaytime also stores the parsed times in startTime and endTime, which
 * drawSunArc reads later, so it must run first. Styled attributes supply sizes, colours and text,
 * and a zero arc radius means the radius is taken from the view's size.
 */
package oms.mmc.app.almanac.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.weather.model.SunInfo;

/**
 * 日出日落view
 * 天气-日出日落view
 */
public class WeatherSunView extends View {

    /**
     * With null here the view shows emptyText instead of the times.
     */
    private SunInfo sunsetInfo;
    private int arcColor;//弧形的背景色,即虚线的颜色
    private int arcSolidColor;//太阳经过的路径的颜色
    private float arcStrokeWidth;//弧形的厚度
    private float arcRadius;//弧形的半径
    private Drawable sunDrawable;//太阳的图片
    private float textSize, textPadding;//时间的字体大小
    private int timeTextColor;//时间字体的颜色
    private float bottomLineWidth;//底部线的宽度
    private int bottomLineColor;//底部线的颜色
    private float sunRadius;//太阳的半径
    private int sunColor;//太阳的颜色
    private Paint paint;
    /**
     * Sunrise and sunset in epoch milliseconds, rewritten by every isDaytime call.
     */
    private long startTime, endTime;
    private float dashLength, dashGap;//虚线的长度和间隔
    private String emptyText;


    /**
     * Only creates the paint; no attributes are read, so sizes stay 0 and colours and drawables
     * stay unset.
     */
    public WeatherSunView(Context context) {
        super(context);
        initPaint();
    }

    public WeatherSunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public WeatherSunView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    /**
     * Adds up each character's width rounded up, giving an int no smaller than the exact width;
     * null or empty gives 0.
     */
    private int measureTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void drawBottomLine(Canvas canvas) {
        paint.setColor(bottomLineColor);
        paint.setStrokeWidth(bottomLineWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        // The line lies at the arc's centre height, the same y as the arc's flat side in drawArcs,
        // leaving room for the time text and textPadding below it.
        canvas.drawLine(getPaddingLeft(), getHeight() - getPaddingBottom() - getTextHeight() - textPadding,
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - getTextHeight() - textPadding, paint);
    }

    //画太阳经过的轨迹
    private void drawSunArc(Canvas canvas, int mSunRadius, int halfLeft, RectF rect) {
        // Share of daylight passed. For sunrise 06:00, sunset 18:00 and now 12:00, p is 0.5 and
        // the sweep is 90. Canvas angles run clockwise from 3 o'clock, so the fill starts at the
        // left end and covers 92 degrees (2 are added unless the sweep is 180), and the sun sits
        // at 270, the top of the arc.
        float p = (currentTimeMillis() - startTime) * 1.0f / (endTime - startTime);
        int sweepValue = Math.abs((int) (180 * p));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arcSolidColor);
        canvas.drawArc(rect, 180, sweepValue == 180 ? 180 : sweepValue + 2, false, paint);
        PointF pointF = pointOnCircle(rect.centerX(), rect.centerY(), mSunRadius, sweepValue + 180);
        drawSunRay(canvas, rect, pointF);
        drawSunIcon(canvas, pointF);

    }


    private void drawSunIcon(Canvas canvas, PointF pointF) {
        if (sunDrawable != null) {
            // A missing intrinsic size (0) falls back to sunRadius; the drawable is centred on the
            // point.
            int w = sunDrawable.getIntrinsicWidth() == 0 ? (int) sunRadius : sunDrawable.getIntrinsicWidth();
            int h = sunDrawable.getIntrinsicHeight() == 0 ? (int) sunRadius : sunDrawable.getIntrinsicHeight();
            Rect dst = new Rect();
            dst.left = (int) (pointF.x - w / 2);
            dst.top = (int) (pointF.y - h / 2);
            dst.right = dst.left + w;
            dst.bottom = dst.top + h;
            sunDrawable.setBounds(dst);
            sunDrawable.draw(canvas);
        } else {
            drawSunCircle(canvas, pointF);
        }
    }


    private void drawEmptyText(Canvas canvas, RectF rect) {
        if (emptyText != null) {
            // Measured with the shared paint, which getTextHeight has already set to textSize in
            // drawArcs. The text is drawn with a new paint, centred horizontally, with its
            // baseline one text height above the arc's flat side.
            int len = measureTextWidth(paint, emptyText);
            Paint paint = new Paint();
            paint.setColor(timeTextColor);
            paint.setTextSize(textSize);
            canvas.drawText(emptyText, rect.centerX() - len / 2,
                    rect.centerY() - getTextHeight(), paint);
        }
    }

    private void drawSunRay(Canvas canvas, RectF rect, PointF sunPointF) {
        // Fills the triangle running from the arc's left end to the sun and straight down to the
        // flat side, using the fill style and colour left on the shared paint.
        Path path = new Path();
        path.moveTo(rect.left, rect.centerY());
        path.lineTo(sunPointF.x, sunPointF.y);
        path.lineTo(sunPointF.x, rect.centerY());
        path.close();
        canvas.drawPath(path, paint);
    }


    private void drawTimeLabels(Canvas canvas, RectF rect, String sunrise, String sunset) {
        paint.setColor(timeTextColor);
        paint.setTextSize(textSize);
//这里把y轴向下移textPadding个单位
        int w = measureTextWidth(paint, sunrise);
        int w1 = measureTextWidth(paint, sunset);
        int h = getTextHeight();

        // Each time is centred on its arc end, one text height plus textPadding below the flat
        // side; the sunset text is moved 2 px further left.
        canvas.drawText(sunrise, rect.left - w / 2, rect.centerY() + h + textPadding, paint);
        canvas.drawText(sunset, rect.right - w1 / 2 - 2, rect.centerY() + h + textPadding, paint);
    }


    private void drawArcs(Canvas canvas) {
        // With no radius attribute, the radius is half the smaller of two values. w subtracts the
        // vertical paddings and the text space from the width, and h subtracts the horizontal
        // paddings from the height. The result is stored, so later draws keep it even if the view
        // is resized.
        if (arcRadius == 0) {
            float w = getWidth() - getPaddingTop() - getPaddingBottom() - getTextHeight() - textPadding;
            int h = getHeight() - getPaddingLeft() - getPaddingRight();
            float size = Math.min(h, w);
            arcRadius = size / 2f;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(arcColor);
        paint.setStrokeWidth(arcStrokeWidth);

        float recWidth = arcRadius * 2;
        // The arc starts a third of the free horizontal space from the left padding. top puts the
        // arc's centre on the baseline that drawBottomLine draws.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - recWidth) / 3;
        float top = getHeight() - arcRadius - getPaddingBottom() - getTextHeight() - textPadding;
        float right = left + recWidth;
        float bottom = top + recWidth;
        RectF rect = new RectF(left, top, right, bottom);

        // Dashed outline of the whole upper half, drawn before the solid daytime part.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashLength, dashGap, dashLength, dashGap}, 6);
        paint.setPathEffect(pathEffect);
        canvas.drawArc(rect, 180, 180, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arcSolidColor);
//        没有日出日落数据时显示提示文字，有数据时显示日出日落时间，白天时再画出太阳的轨迹
        if (sunsetInfo == null && !isDaytime()) {
            drawEmptyText(canvas, rect);
        } else if (sunsetInfo != null && !isDaytime()) {
            drawTimeLabels(canvas, rect, sunsetInfo.sunrise, sunsetInfo.sunset);
        } else {
            drawTimeLabels(canvas, rect, sunsetInfo.sunrise, sunsetInfo.sunset);
            drawSunArc(canvas, (int) arcRadius, (int) left, rect);
        }

    }


    private void drawSunCircle(Canvas canvas, PointF pointF) {
        paint.setColor(sunColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pointF.x, pointF.y, sunRadius / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sunRadius / 3);
        // A dashed ring around a disc of half the radius draws short rays. With sunRadius 20 the
        // circumference is 125.66; minus 60 and divided by 12, that gives gaps of about 5.47
        // between 3 px dashes.
        float temp = ((float) (sunRadius * 2 * Math.PI) - 60) / (4 * 3);
        DashPathEffect pathEffect = new DashPathEffect(new float[]{3, temp, 3, temp}, 0);
        paint.setPathEffect(pathEffect);
        canvas.drawCircle(pointF.x, pointF.y, sunRadius, paint);

    }

    /**
     * 判断当前时间是否在 白天时间内
     */
    private boolean isDaytime() {
        boolean isDaytimeTemp = false;
        if (sunsetInfo != null) {
            // Joins the date to each time and parses with yyyy-MM-dd HH:mm; -1 is treated as a
            // failed parse.
            String timeStartStr = sunsetInfo.date + " " + sunsetInfo.sunrise;
            String timeEndStr = sunsetInfo.date + " " + sunsetInfo.sunset;
            startTime = DateUtils.parseTimestamp("yyyy-MM-dd HH:mm", timeStartStr);//日出时间
            endTime = DateUtils.parseTimestamp("yyyy-MM-dd HH:mm", timeEndStr);//日落时间

            if (startTime != -1 && startTime != -1) {
                long current = currentTimeMillis();
                Log.i("WeatherSunView", "mStartTime:" + startTime + " mEndTime:" + endTime + " current:" + current);
                // The range is half-open, so the exact moment of sunset counts as night.
                if (startTime <= current && current < endTime) {//当前时间在日出日落之间表示是白天
                    isDaytimeTemp = true;
                }
            }
        }
        return isDaytimeTemp;
    }

    private long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private int getTextHeight() {
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, rounded up; this
        // also leaves the shared paint at textSize.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }


    /**
     * The angle is in degrees despite the parameter name, measured clockwise from the positive x
     * axis with y growing downward, as Canvas.drawArc does. For example 270 gives (circleX,
     * circleY - r), the top of the circle, and 180 gives (circleX - r, circleY).
     */
    public PointF pointOnCircle(float circleX, float circleY, float r, float radian) {
        PointF pointF = new PointF();
        float radio = (float) (radian * Math.PI / 180);
        if (radian < 90) {
            //坐标系中右下区域
            pointF.x = (float) Math.cos(radio) * r + circleX;
            pointF.y = (float) Math.sin(radio) * r + circleY;
        } else if (radian == 90) {
            pointF.x = circleX;
            pointF.y = circleY + r;
        } else if (radian > 90 && radian < 180) {
            //坐标系左下区域
            radio = (float) ((180 - radian) * Math.PI / 180);
            pointF.x = circleX - (float) Math.cos(radio) * r;
            pointF.y = (float) Math.sin(radio) * r + circleY;
        } else if (radian == 180) {
            pointF.x = circleX - r;
            pointF.y = circleY;
        } else if (radian > 180 && radian < 270) {
            //坐标系左上区域
            radio = (float) ((radian - 180) * Math.PI / 180);
            pointF.x = circleX - (float) Math.cos(radio) * r;
            pointF.y = circleY - (float) Math.sin(radio) * r;
        } else if (radian == 270) {
            pointF.x = circleX;
            pointF.y = circleY - r;
        } else {
            //坐标系右上区域
            radio = (float) ((360 - radian) * Math.PI / 180);
            pointF.x = (float) Math.cos(radio) * r + circleX;
            pointF.y = circleY - (float) Math.sin(radio) * r;
        }
        return pointF;
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        // Each attribute falls back to a resource default, except arcRadius and textPadding, which
        // default to 0. A 0 arcRadius makes drawArcs and onMeasure size the arc from the view.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlcWeatherViewStyle);
        textSize = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_timeTextSize, getResources().getDimension
                (R.dimen.almanac_textsize_13));
        timeTextColor = typedArray.getColor(R.styleable.AlcWeatherViewStyle_timeTextColor, getResources().getColor(R
                .color.alc_weather_color_brown));

        sunDrawable = typedArray.getDrawable(R.styleable.AlcWeatherViewStyle_weatherDrawable);

        bottomLineWidth = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_bottomLineHeight, getResources()
                .getDimension(R.dimen.mmc_text_size_2));
        bottomLineColor = typedArray.getColor(R.styleable.AlcWeatherViewStyle_bottomLineColor,
                getResources().getColor(R.color.alc_weather_color_brown));

        arcColor = typedArray.getColor(R.styleable.AlcWeatherViewStyle_arcColor,
                getResources().getColor(R.color.alc_weather_color_yellow));
        arcSolidColor = typedArray.getColor(R.styleable.AlcWeatherViewStyle_arcSolidColor,
                getResources().getColor(R.color.alc_weather_color_yellow));
        dashLength = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_arcDashWidth,
                getResources().getDimension(R.dimen.mmc_text_size_3));

        dashGap = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_arcDashGapWidth,
                getResources().getDimension(R.dimen
                        .mmc_text_size_5));

        arcStrokeWidth = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_arcDashHeight,
                getResources().getDimension(R.dimen
                        .mmc_text_size_2));

        arcRadius = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_arcRadius, 0);
        sunColor = typedArray.getColor(R.styleable.AlcWeatherViewStyle_sunColor,
                getResources().getColor(R.color.alc_weather_color_yellow));
        textPadding = typedArray.getDimension(R.styleable.AlcWeatherViewStyle_textPadding, 0);
        emptyText = typedArray.getString(R.styleable.AlcWeatherViewStyle_emptyTextTips);
        typedArray.recycle();

        // The sun radius is not an attribute; it always comes from a dimension resource.
        sunRadius = getResources().getDimension(R.dimen.mmc_text_size_20);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is drawn first so that the arc, the fill and the sun are drawn over it.
        drawBottomLine(canvas);
        drawArcs(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int w, h;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without a fixed radius the content size is unknown, so the spec sizes are used as they
        // are.
        if (arcRadius == 0) {
            setMeasuredDimension(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            //宽和高都不是精确值的情况，宽度由弧形决定，高度由弧形、时间文字、textPadding、底部线和太阳决定
            w = (int) (arcRadius * 2 + getPaddingRight() + getPaddingLeft());
            h = (int) (arcRadius + getPaddingTop() + getPaddingBottom() + getTextHeight() + textPadding + bottomLineWidth + (sunDrawable == null ? sunRadius : sunDrawable.getIntrinsicHeight() / 2));
            setMeasuredDimension(w, h);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //宽不能确定，高使用给定的大小
            w = (int) (arcRadius * 2 + getPaddingRight() + getPaddingLeft());
            h = heightSize;
            setMeasuredDimension(w, h);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //高不能确定，宽使用给定的大小
            w = widthSize;
            h = (int) (arcRadius + getPaddingTop() + getPaddingBottom() + getTextHeight() + textPadding + bottomLineWidth + (sunDrawable == null ? sunRadius : sunDrawable.getIntrinsicHeight() / 2));
            setMeasuredDimension(w, h);
        } else {
            //宽度和高度都能确定
            w = widthSize;
            h = heightSize;
            setMeasuredDimension(w, h);
        }
    }

    public void setWeatherSunsetSun(SunInfo sunsetInfo) {
        this.sunsetInfo = sunsetInfo;
        // postInvalidate may be called from any thread; passing null switches the view back to the
        // empty text.
        postInvalidate();
    }

}
