/*
 * Draws a nine-palace grid. A background drawable is fitted into the largest centred square, and a
 * 3x3 array of numbers is drawn at fixed points scaled from a 119-unit design square.
 * setAlmanacData chooses the green or red style from the day's holiday flags, swaps in the day's
 * numbers and redraws.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;

public class JiuGongFeiXingView extends View {
    /**
     * A row-major grid in which each entry is drawn at the matching cell of positions, so it can
     * have at most three rows of three.
     */
    private int[][] numbers;
    private int mode = 0; // 0 黄历， 1 假日

    private Paint paint;
    private Drawable feixingDrawable;

    /**
     * Centre point of each cell's text, by row then column, in units of the 119-unit design
     * square.
     */
    final int[][][] positions = new int[][][]{
            new int[][]{
                    new int[]{44, 42},
                    new int[]{59, 42},
                    new int[]{75, 42}
            },
            new int[][]{
                    new int[]{44, 59},
                    new int[]{59, 59},
                    new int[]{75, 59}
            },
            new int[][]{
                    new int[]{44, 75},
                    new int[]{59, 75},
                    new int[]{75, 75}
            }
    };

    final int canvasSize = 119;

    public JiuGongFeiXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default grid shown until setAlmanacData supplies a day's numbers.
        numbers = new int[][]{
                new int[]{9, 5, 7},
                new int[]{8, 1, 3},
                new int[]{4, 6, 2}
        };
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        // Loads the green drawable up front, so onDraw has a drawable before any data arrives.
        setMode(mode);
    }

    private void setDatas(int[][] datas) {
        numbers = datas;
    }


    private void setMode(int mode) {
        this.mode = mode;

        int id;
        if (this.mode == 0) {
            id = R.drawable.almanac_green_jiugong_feixing;
        } else {
            id = R.drawable.almanac_red_jiugong_feixing;
        }
        feixingDrawable = getResources().getDrawable(id);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        int size = Math.min(width, height);
        // The square is shrunk by 5 px. For example, a 200x129 view gives size 124, left 38, top 2
        // and a scale of 124/119, about 1.04.
        size -= 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        feixingDrawable.setBounds(left, top, left + size, top + size);
        feixingDrawable.draw(canvas);

        float increase = size / (float) canvasSize;

        int color;
        if (mode == 0) {
            color = getResources().getColor(R.color.almanac_green);
        } else {
            color = getResources().getColor(R.color.almanac_red);
        }
        // Text is 13 design units, about 13.5 px in that example.
        paint.setTextSize(13 * increase);
        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cWidth = paint.measureText("9");
        // ascent is negative, so this is half the glyph height above the baseline. Adding it
        // lowers the baseline so each digit sits vertically centred on its point.
        float cHeight = -fm.ascent / 2;

        // Half the width of "9" is subtracted for every digit, which centres each digit
        // horizontally.
        cWidth = -cWidth / 2;
        for (int y = 0; y < numbers.length; y++) {

            for (int x = 0; x < numbers[y].length; x++) {
                canvas.drawText(
                        String.valueOf(numbers[y][x]),
                        left + positions[y][x][0] * increase + cWidth,
                        top + positions[y][x][1] * increase + cHeight,
                        paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAlmanacData(AlmanacData data) {
        // Because && binds tighter than ||, red is chosen for a holiday without isTiaoXiu set, or
        // for any public holiday.
        if (data.isHoliday && !data.isTiaoXiu || data.isPublicHoliday) {
            setMode(1); // 假日
        } else {
            setMode(0); // 普通日
        }

        // The array reference is kept, not copied. It must be non-null, with at most three rows of
        // three entries, for onDraw.
        setDatas(data.feixing);
        invalidate();
    }
}
