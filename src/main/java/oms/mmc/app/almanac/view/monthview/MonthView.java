/*
 * Holds the month shown as a year and a 0-based month, the selected day, and the cells built by
 * CalendarDay.buildMonth. Every change of month, first weekday or ganzhi flag rebuilds the cells
 * and then reapplies the selection with markSelected, which also returns the matching cell.
 * setDate, selectDay and setOnDatePickedListener pass that cell to the picked listener, while the
 * date-change listener hears only month changes. Cell sizes come from the width alone: a seventh
 * of the width, and four fifths of that as the height.
 */
package oms.mmc.app.almanac.view.monthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import oms.mmc.app.almanac.listener.MonthViewListeners;
import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;
import oms.mmc.app.almanac.view.monthview.color.ThemeManager;
import oms.mmc.app.almanac.view.monthview.cons.DPMode;
import oms.mmc.app.almanac.view.monthview.draw.MonthDecorator;

/**
 * Grid of the days of one month, weeks in rows starting on the first weekday. Each cell shows the
 * day and, with lunar display on, its lunar line (or the day's 干支). A tap selects a day; a
 * sideways fling turns to the next or previous month.
 */
public class MonthView extends View {

    public interface OnDateChangeListener {
        /** The month shown changed; month is 0-based, day the selected day kept in that month. */
        void onDateChanged(int year, int month, int day);
    }

    private int year;
    private int month;
    private int selectedDay = 1;
    private int firstDayOfWeek = Calendar.SUNDAY;
    /**
     * Starts with no rows so that the first setDate always builds the grid.
     */
    private CalendarDay[][] cells = new CalendarDay[0][7];

    private DPMode mode = DPMode.SINGLE;
    private boolean lunarDayDisplay;
    private boolean todayDisplay;
    private boolean showGanzhi;
    private MonthDecorator decorator;
    private OnDateChangeListener onDateChangeListener;
    private MonthViewListeners.OnMonthSelectListener onMonthSelectListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cellRect = new Rect();
    private final Rect lunarRect = new Rect();
    private final GestureDetector gestureDetector;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                CalendarDay day = dayAt(e.getX(), e.getY());
                // Taps are ignored in NONE mode.
                if (day != null && mode != DPMode.NONE) {
                    selectDay(day.day);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A left fling (negative velocityX) goes to the next month and a right fling
                    // to the previous one. Mostly vertical flings are not taken.
                    turnMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public void setDate(int year, int month, int day) {
        // The empty-grid check makes the first call build cells even when year and month already
        // match.
        boolean monthChanged = year != this.year || month != this.month || cells.length == 0;
        this.year = year;
        this.month = month;
        if (monthChanged) {
            // Only a new month rebuilds and re-measures, since the row count can change between 4
            // and 6.
            cells = CalendarDay.buildMonth(year, month, firstDayOfWeek, showGanzhi);
            requestLayout();
        }
        CalendarDay shown = markSelected(day);
        invalidate();
        // The shown cell is sent before onDateChanged. A day missing from this month leaves the
        // picked listener silent.
        notifyShown(shown);
        if (monthChanged && onDateChangeListener != null) {
            // Reports day exactly as passed in, even if no cell holds it.
            onDateChangeListener.onDateChanged(year, month, day);
        }
    }

    /**
     * The picked listener hears the day shown too, so what hangs on the day (the card list) follows
     * a date set from outside as it follows a tap.
     */
    private void notifyShown(CalendarDay shown) {
        if (shown != null && onMonthSelectListener != null) {
            onMonthSelectListener.onDaySelected(shown);
        }
    }

    void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        cells = CalendarDay.buildMonth(year, month, firstDayOfWeek, showGanzhi);
        // Reapplies the selection to the fresh cells, which start unselected.
        markSelected(selectedDay);
        requestLayout();
        invalidate();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
        // Selection flags depend on mode, so they are recomputed. NONE clears every mark but keeps
        // selectedDay.
        markSelected(selectedDay);
        invalidate();
    }

    public void setLunarDayDisplay(boolean display) {
        lunarDayDisplay = display;
        invalidate();
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    public void setShowGanzhi(boolean show) {
        showGanzhi = show;
        cells = CalendarDay.buildMonth(year, month, firstDayOfWeek, showGanzhi);
        markSelected(selectedDay);
        invalidate();
    }

    public void setDPDecor(MonthDecorator decorator) {
        this.decorator = decorator;
        invalidate();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    public void setOnDatePickedListener(MonthViewListeners.OnMonthSelectListener listener) {
        onMonthSelectListener = listener;
        // A listener set late hears the current day at once.
        notifyShown(markSelected(selectedDay));
    }

    /**
     * Selects a day of the month shown and tells the picked listener.
     */
    void selectDay(int day) {
        CalendarDay picked = markSelected(day);
        invalidate();
        if (picked != null && onMonthSelectListener != null) {
            onMonthSelectListener.onDaySelected(picked);
        }
    }

    /**
     * Shows the month delta months away, keeping the selected day where the month has it.
     */
    void turnMonth(int delta) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the time fields so that set and add work on a plain date.
        cal.clear();
        cal.set(year, month, 1);
        cal.add(Calendar.MONTH, delta);
        // The selected day is clamped to the new month's length, so day 31 moving into a 30-day
        // month becomes day 30.
        int day = Math.min(selectedDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), day);
    }

    private CalendarDay markSelected(int day) {
        selectedDay = day;
        CalendarDay picked = null;
        for (CalendarDay[] week : cells) {
            for (CalendarDay cell : week) {
                if (cell != null) {
                    // Marks follow the day number alone, which is unique within one month's grid.
                    // selectedDay is stored even when no cell matches.
                    cell.selected = mode != DPMode.NONE && cell.day == day;
                    if (cell.day == day) {
                        picked = cell;
                    }
                }
            }
        }
        return picked;
    }

    private int cellHeight() {
        // Integer steps: width 700 gives cells 100 wide and 80 high, while width 699 gives 99 and
        // then 79.
        return getWidth() / 7 * 4 / 5;
    }

    private CalendarDay dayAt(float x, float y) {
        int cellWidth = getWidth() / 7;
        int cellHeight = cellHeight();
        if (cellWidth == 0 || cellHeight == 0) {
            return null;
        }
        // Blank cells before the 1st and after the last day hold null, so taps there select
        // nothing.
        int row = (int) (y / cellHeight);
        int col = (int) (x / cellWidth);
        if (row < 0 || row >= cells.length || col < 0 || col > 6) {
            return null;
        }
        return cells[row][col];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The same cell height times the rows, so width 700 with 5 rows asks for 400.
        int height = width / 7 * 4 / 5 * cells.length;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's onDown returns true, so the view keeps receiving the gesture and taps and
        // flings fire.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ThemeManager theme = ThemeManager.getInstance();
        canvas.drawColor(theme.getBackgroundColor());
        int cellWidth = getWidth() / 7;
        int cellHeight = cellHeight();
        float density = getResources().getDisplayMetrics().density;
        Calendar today = Calendar.getInstance();
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < 7; col++) {
                CalendarDay day = cells[row][col];
                if (day == null) {
                    continue;
                }
                cellRect.set(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
                if (day.selected) {
                    paint.setColor(theme.getSelectedBackgroundColor());
                    // The circle fits inside the smaller side of the cell, inset by one dp.
                    canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), Math.min(cellWidth, cellHeight) / 2f - density, paint);
                }
                if (decorator != null) {
                    // The decorator paints after the selection circle and before the text.
                    decorator.drawBackground(canvas, cellRect, paint, day);
                }
                boolean isToday = todayDisplay && day.year == today.get(Calendar.YEAR)
                        && day.month == today.get(Calendar.MONTH) && day.day == today.get(Calendar.DAY_OF_MONTH);
                // Maps the column to a Calendar weekday (1 for Sunday to 7 for Saturday). With
                // Monday first (2), column 5 gives (2-1+5)%7+1 = 7, which is Saturday.
                int dayOfWeek = (firstDayOfWeek - 1 + col) % 7 + 1;
                boolean weekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
                // Today's colour wins over the weekend and holiday colours; a workday cell gets
                // the normal colour unless it falls on a weekend.
                int color = isToday ? theme.getHighlightColor()
                        : (weekend || day.holiday) ? theme.getSpecialTextColor() : theme.getTextColor();
                paint.setColor(color);
                paint.setTextSize(16 * density);
                // With the lunar line, the number sits 4 dp above centre to leave room below it;
                // without it, the baseline drops 6 dp so the number looks centred.
                float numberBase = lunarDayDisplay ? cellRect.centerY() - 4 * density : cellRect.centerY() + 6 * density;
                canvas.drawText(String.valueOf(day.day), cellRect.centerX(), numberBase, paint);
                if (lunarDayDisplay) {
                    paint.setTextSize(10 * density);
                    lunarRect.set(cellRect.left, (int) (numberBase + 2 * density), cellRect.right, cellRect.bottom);
                    if (decorator != null) {
                        // A decorator takes over the lunar line entirely; the default text is
                        // drawn only when there is none.
                        decorator.drawForeground(canvas, lunarRect, paint, day);
                    } else {
                        canvas.drawText(day.lunarText, lunarRect.centerX(), lunarRect.top + 12 * density, paint);
                    }
                }
            }
        }
    }
}
