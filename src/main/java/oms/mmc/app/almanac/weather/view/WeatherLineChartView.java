/*
 * A horizontal weather strip view with one column of width itemWidth per day. Each column shows a
 * day label, an MM-dd date, the day weather text and icon at the top, and the night weather text
 * and icon at the bottom. High and low temperatures are drawn as two polylines in the band between
 * the icons. setData stores the list, works out maxTemp and minTemp, then invalidates and requests
 * layout. onMeasure widens the view to fit every column, and onDraw lays out each column and maps
 * its temperatures into the band measured from column 0.
 */
package oms.mmc.app.almanac.weather.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velviria.util.StringResources;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.model.WeatherDaliy;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.util.AppUtil;

/**
 * 绘制每日最高、最低气温的折线图
 */
public class WeatherLineChartView extends View {

    private TextPaint textPaint;
    private List<WeatherDaliy> weatherDays;
    private Paint datePaint;
    private Paint linePaint;
    /**日期文字的大小*/
    private float dateTextSize;
    private float weatherTextSize;
    private float weatherTextSizeAlt;
    private float tempTextSize;
    private float itemWidth;
    private Paint bitmapPaint;
    private float itemHigh;
    private float marginSize;
    /**
     * The 50/0 defaults stay in use until setData receives a non-empty list; null or empty data
     * leaves the previous range unchanged.
     */
    private float maxTemp = 50;
    private float minTemp = 0;
    private float chartHeight;
    /**
     * Pixels per degree, recomputed on every draw from column 0's geometry.
     */
    private float scale;
    /**
     * Y of the coldest low point (just above the first night icon); lower temperatures would plot
     * below it.
     */
    private float lowBaseY;
    /**
     * Y of the hottest high point (just below the first day icon).
     */
    private float highBaseY;
    /**
     * Both paths are reused across draws and reset at the start of onDraw, so points never
     * accumulate between frames.
     */
    private Path highPath;
    private Path lowPath;
    private Paint gridPaint;

    public WeatherLineChartView(Context context) {
        super(context);
        initPaints();
    }

    public WeatherLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initPaints, because the paints copy weatherTextSize and
        // dateTextSize when they are created; the one-argument constructor skips this, so those
        // sizes stay at 0.
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.alc_weather_color_black));//字体颜色
        textPaint.setTextSize(weatherTextSize);//字体大小
        textPaint.setTextAlign(Paint.Align.CENTER);//字体剧中
        textPaint.setAntiAlias(true);//抗锯齿
        datePaint = new Paint();
        datePaint.setTextSize(dateTextSize);
        datePaint.setColor(getResources().getColor(R.color.alc_weather_color_gray));//字体颜色
        datePaint.setTextAlign(Paint.Align.CENTER);//字体剧中
        datePaint.setAntiAlias(true);//抗锯齿
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.alc_weather_color_gray_line));
        gridPaint.setAntiAlias(true);//抗锯齿
        gridPaint.setStrokeWidth(AppUtil.dipToPx(getContext(), 1.0F));
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AppUtil.dipToPx(getContext(), 1.0F));
        linePaint.setAntiAlias(true);
        highPath = new Path();
        lowPath = new Path();

    }
    /**
     * 处理Dimension和自适应大小
     */
//    MeasureSpec: 是mode和size打包在一起成一个32位的值。
//    查看MeasureSpec类，提供了一些设置和解析这个值的常量
    public int measureSize(int mode, int size, int index) {
        // EXACTLY keeps the parent's size. AT_MOST takes the content size capped by the parent,
        // and UNSPECIFIED takes the content size as is. For example, 7 days at itemWidth 80px with
        // no padding gives 560; under AT_MOST 400 the width becomes 400.
        if (mode != MeasureSpec.EXACTLY) {//布局中没有明确的指定大小（具体大小没有响应的值
            int result;
            if (index == 0) {//宽度：所有子项宽度之和加内边距
                if (weatherDays != null) {
                    result = (int) (weatherDays.size() * itemWidth + getPaddingLeft() + getPaddingRight());
                } else {
                    result = getPaddingLeft() + getPaddingRight();
                }
            } else {//高度
                // Height does not depend on the data; it is always itemHigh plus vertical padding.
                result = (int) (itemHigh + getPaddingTop() + getPaddingBottom());
            }
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
            size = result;
        }
        return size;
    }

    /**
     * 读取属性
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeatherLineChartViewStyle);
        weatherTextSize = a.getDimension(R.styleable.WeatherLineChartViewStyle_weatherTextSize, StringResources.getDimension(R.dimen.mmc_text_size_14));
        dateTextSize = a.getDimension(R.styleable.WeatherLineChartViewStyle_dateTextSize, StringResources.getDimension(R.dimen.mmc_text_size_14));
        // Reads the same attribute and fallback as weatherTextSize, so the two values are always
        // equal.
        weatherTextSizeAlt = a.getDimension(R.styleable.WeatherLineChartViewStyle_weatherTextSize, StringResources.getDimension(R.dimen.mmc_text_size_14));
        tempTextSize = a.getDimension(R.styleable.WeatherLineChartViewStyle_tempTextSize, StringResources.getDimension(R.dimen.mmc_text_size_14));
        itemWidth = a.getDimension(R.styleable.WeatherLineChartViewStyle_itemWidth, StringResources.getDimension(R.dimen.mmc_text_size_80));
        itemHigh = a.getDimension(R.styleable.WeatherLineChartViewStyle_itemHigh, StringResources.getDimension(R.dimen.mmc_text_size_250));
        marginSize = a.getDimension(R.styleable.WeatherLineChartViewStyle_marginSize, StringResources.getDimension(R.dimen.mmc_text_size_10));
    }

    /**
     * 绘制方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("WeatherLineChartView", "onDraw....");
        if (weatherDays != null) {
            highPath.reset();
            lowPath.reset();
            // Starts at 1 so that n days get n-1 separators, one on each boundary between columns
            // and none at the outer edges.
            for (int i = 1; i < weatherDays.size(); i++)
                canvas.drawLine(itemWidth * i, 0, itemWidth * i, itemHigh, gridPaint);
            Resources res = getResources();
            String pkg = getContext().getPackageName();
            int color;
            Rect rect = new Rect();//存放计算出来的字符串边框
            float positionX;
            float positionY;
            for (int i = 0; i < weatherDays.size(); i++) {
                WeatherDaliy weather = weatherDays.get(i);
                long time = DateUtils.parseTimestamp("yyyy-MM-dd", weather.date);
                String minDate = WeatherUtils.dayLabel(time);
                textPaint.getTextBounds(minDate, 0, minDate.length(), rect);

                // The paint is centre-aligned, so x is the column centre, shifted by the text's
                // left bearing.
                positionX = i * itemWidth + itemWidth / 2 - rect.left;
                positionY = marginSize;
                color = getResources().getColor(R.color.alc_weather_color_black);
                textPaint.setColor(color);
                canvas.drawText(minDate, positionX, positionY, textPaint);
                //draw date
                String s = DateUtils.formatTimestamp(time / 1000, "MM-dd");
                datePaint.getTextBounds(s, 0, s.length(), rect);
                positionX = i * itemWidth + itemWidth / 2 - rect.left;
                // Each text row moves down by one marginSize from the previous baseline.
                positionY = positionY + marginSize;
                canvas.drawText(s, positionX, positionY, datePaint);


                //draw weather
                String weatherDescription = weather.text_day;
                textPaint.getTextBounds(weatherDescription, 0, weatherDescription.length(), rect);
                positionX = i * itemWidth + itemWidth / 2 - rect.left;
                color = getResources().getColor(R.color.alc_weather_color_brown);
                textPaint.setColor(color);
                int layoutwidth = (int) itemWidth;
                canvas.save();
                // Wrapping to itemWidth keeps long descriptions inside their column; the 0.8
                // spacing multiplier packs wrapped lines tighter than normal.
                StaticLayout eliveLayout = new StaticLayout(weatherDescription, textPaint, layoutwidth,
                        Layout.Alignment.ALIGN_NORMAL, 0.8f, 0, false);
                canvas.translate(positionX, positionY + marginSize / 3);
                eliveLayout.draw(canvas);
                canvas.restore();

                //draw weather day icon
                Bitmap weatherDrawable = BitmapFactory.decodeResource(res, res.getIdentifier("alc_weather_code_" + weather.code_day, "drawable", pkg));
                int iconBottom = 0;
                if (weatherDrawable != null)
                    iconBottom = weatherDrawable.getHeight();
                // The icon height is used for horizontal centring too, so an icon sits centred
                // when it is square.
                positionX = i * itemWidth + itemWidth / 2 - iconBottom / 2;
                // The day icon's top is placed below the full height of the wrapped day text plus
                // a third of the margin.
                positionY = positionY + eliveLayout.getHeight() + marginSize / 3;
                if (weatherDrawable != null)
                    canvas.drawBitmap(weatherDrawable, positionX, positionY, bitmapPaint);
                // Saved so that column 0 can measure the chart band from the day icon's top and
                // bottom.
                float dayIconY = positionY;
                int dayIconHeight = iconBottom;
                //draw weather night text
                canvas.save();
                String temp = weather.text_night;
                textPaint.getTextBounds(temp, 0, temp.length(), rect);
                eliveLayout = new StaticLayout(temp, textPaint, layoutwidth,
                        Layout.Alignment.ALIGN_NORMAL, 0.8f, 0, false);
                positionX = i * itemWidth + itemWidth / 2 - rect.left;
                // The night text is anchored from the bottom edge, about its own half-height above
                // itemHigh - marginSize.
                positionY = itemHigh - marginSize - eliveLayout.getHeight() / 2;
                color = getResources().getColor(R.color.alc_weather_color_yellow);
                textPaint.setColor(color);
                canvas.translate(positionX, positionY);
                eliveLayout.draw(canvas);
                canvas.restore();

                //draw weather night drawable
                weatherDrawable = BitmapFactory.decodeResource(res, res.getIdentifier("alc_weather_code_" + weather.code_night, "drawable", pkg));
                iconBottom = 0;
                if (weatherDrawable != null)
                    iconBottom = weatherDrawable.getHeight();
                // The night icon sits directly above the night text, so positionY is now the night
                // icon's top.
                positionY = positionY - iconBottom;
                positionX = i * itemWidth + itemWidth / 2 - iconBottom / 2;
                bitmapPaint.setFilterBitmap(true);
                if (weatherDrawable != null)
                    canvas.drawBitmap(weatherDrawable, positionX, positionY, bitmapPaint);
                // Only column 0's icon positions define the band; later columns reuse the same
                // scale and bases.
                if (i == 0) {
                    // 折线区域位于白天图标下方与夜间图标上方之间
                    chartHeight = positionY - dayIconY - marginSize;
                    // The divisor is |maxTemp| + |minTemp|, not their difference. With chartHeight
                    // 200, max 30 and min 10, scale is 200 / 40 = 5.
                    scale = chartHeight / (Math.abs(maxTemp) + Math.abs(minTemp));
                    lowBaseY = positionY - marginSize;
                    highBaseY = dayIconHeight + dayIconY + marginSize;
                }
                // An empty value falls back to maxTemp (top of the band), and so does text that
                // Float cannot parse. setData, by contrast, parses integers and carries the
                // previous day forward, so the two can disagree on decimal strings.
                float highTemp = TextUtils.isEmpty(weather.high) ? maxTemp : parseTemperature(weather.high, maxTemp);
                float lowTemp = TextUtils.isEmpty(weather.low) ? minTemp : parseTemperature(weather.low, minTemp);
                // The hottest day lands on highBaseY, and cooler highs move down. With scale 5, a
                // high of 25 under a max of 30 gives highBaseY + 25.
                float cy = highBaseY + (maxTemp - highTemp) * scale;
                // With scale 5, a low of 18 over a min of 10 lifts the point 40px above lowBaseY.
                float tempDy = scale * (lowTemp - minTemp);
                // This keeps the coldest point exactly on lowBaseY.
                if (lowTemp == minTemp) {
                    tempDy = 0;
                }
                float cy1 = lowBaseY - tempDy;
                //centerX：横坐标，cy、cy1：纵坐标
                float centerX = itemWidth / 2;
                // The first day starts each path, and later days extend it, so the lines follow
                // list order.
                if (i == 0) {
                    highPath.moveTo(centerX, cy);
                    lowPath.moveTo(centerX, cy1);
                } else {
                    centerX = centerX + itemWidth * i;
                    highPath.lineTo(centerX, cy);
                    lowPath.lineTo(centerX, cy1);
                }
                //high text
                color = getResources().getColor(R.color.alc_weather_color_brown);
                textPaint.setColor(color);
                // The 5px dot is filled with textPaint in the current label colour.
                canvas.drawCircle(centerX, cy, 5, textPaint);
                // When the high is missing, the day weather text is shown in place of a number.
                temp = TextUtils.isEmpty(weather.high) ? weather.text_day : WeatherFormatter.formatTemperature(weather.high);
                canvas.drawText(temp, centerX, cy - marginSize / 2, textPaint);
                //low text
                color = getResources().getColor(R.color.alc_weather_color_yellow);
                textPaint.setColor(color);
                canvas.drawCircle(centerX, cy1, 5, textPaint);
                // When the low is missing, the day weather text is shown here too.
                temp = TextUtils.isEmpty(weather.low) ? weather.text_day : WeatherFormatter.formatTemperature(weather.low);
                // The high label sits half a margin above its point, and the low label a full
                // margin below, so the text stays off the lines.
                canvas.drawText(temp, centerX, cy1 + marginSize, textPaint);
            }
            // The paths are stroked after the loop, once every column has added its point.
            int highLineColor = getResources().getColor(R.color.alc_weather_color_brown);
            linePaint.setColor(highLineColor);
            canvas.drawPath(highPath, linePaint);
            int lowLineColor = getResources().getColor(R.color.alc_weather_color_yellow);
            linePaint.setColor(lowLineColor);
            canvas.drawPath(lowPath, linePaint);
        }
        // Paired with the disable in setData, so the cache is rebuilt after the data changes.
        setDrawingCacheEnabled(true);
    }

    /**
     * 计算应当占的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        widthSize = measureSize(widthMode, widthSize, 0);
        heightSize = measureSize(heightMode, heightSize, 1);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * The list is stored by reference, and drawing reads it directly on each frame.
     */
    public void setData(List<WeatherDaliy> weatherDays) {
        this.weatherDays = weatherDays;
        if (weatherDays != null && !weatherDays.isEmpty()) {
            Integer[] highs = new Integer[weatherDays.size()];
            Integer[] lows = new Integer[weatherDays.size()];
            // 解析失败时沿用上一天的数值
            int high = 20;
            int low = 15;
            for (int i = 0; i < weatherDays.size(); i++) {
                WeatherDaliy weather = weatherDays.get(i);
                try {
                    // Both parses share one try. If high parses but low fails, high is updated and
                    // low keeps the previous day's value.
                    high = Integer.parseInt(weather.high);
                    low = Integer.parseInt(weather.low);
                } catch (Exception e) {
                }

                highs[i] = high;
                lows[i] = low;
            }
            List<Integer> highsList = Arrays.asList(highs);
            List<Integer> lowsList = Arrays.asList(lows);
            // maxTemp is the largest high and minTemp the smallest low, which are the two ends of
            // the temperature band.
            maxTemp = Collections.max(highsList);
            minTemp = Collections.min(lowsList);
        }
        setDrawingCacheEnabled(false);
        // A redraw alone is not enough, because the measured width depends on the number of days.
        invalidate();//重新绘制
        requestLayout();//重新布局
    }

    /**
     * Returns the fallback for text that is not a float; callers pass maxTemp or minTemp, so bad
     * values land on a band edge.
     */
    private static float parseTemperature(String text, float fallback) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
