/*
 * Draws one calendar day cell. It inflates its own content layout, reads the text colours once,
 * and renders a CellData when bind is called. The child views are looked up in onFinishInflate, so
 * bind works only after the cell has been inflated from XML, as when a row's layout file declares
 * the cells. bind turns the data's flags into background states, text, colours, visibility and
 * holiday badges.
 */
package oms.mmc.app.almanac.ui.date.calendar.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.util.Logger;

/**
 * Calendar每个Item的Layout
 */
public class DayCellLayout extends FrameLayout {

    private static final boolean DEBUG = Logger.DEBUG;

    private TextView dayText;
    private TextView lunarText;
    private TextView ganzhiText;
    private TextView holidayText; //假期
    private ImageView jishiIcon;

    private CheckedTextView backgroundView;

    private CellData cellData;

    /**
     * Resolved once at construction. holidayStyle copies LocaleUtils.languageMode at that moment
     * and is not read again.
     */
    private int blackColor, grayColor, redColor, holidayStyle;

    public DayCellLayout(Context context) {
        super(context);
        initViews(context);
    }

    public DayCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DayCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DayCellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setClickable(true);

        // The item layout is inflated straight into this FrameLayout, so its views become children
        // of the cell.
        inflate(context, R.layout.alc_yueli_item_layout, this);

        Resources res = getResources();
        blackColor = res.getColor(R.color.alc_hl_color_black_first);
        grayColor = res.getColor(R.color.alc_hl_color_gray_first);
        redColor = res.getColor(R.color.alc_hl_color_red_first);
        holidayStyle = LocaleUtils.languageMode;
    }

    private void bindCalendar(Calendar calendar) {


    }

    /**
     * A null argument leaves the cell as it was. The caller's showLunar is overwritten with the
     * ganzhi preference, and the ganzhi row's visibility follows that value.
     */
    public void bind(CellData data) {

        if (data != null) {
            this.cellData = data;
            AlmanacData pd = data.data;
            boolean hideDetails = data.hideDetails;
            boolean gzVisible = AlmanacPrefs.isShowGanzhi(getContext());
            int day = data.calendar.get(Calendar.DAY_OF_MONTH);
            boolean visible = data.visible;

            data.showLunar = gzVisible;


            Logger.debug("[DayCell]" + String.valueOf(day));

            backgroundView.setChecked(data.checked);
            backgroundView.setSelected(data.selected);
            dayText.setText(String.valueOf(day));
            if (data.selected) {
                bindCalendar(data.calendar);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so the other views do not shift.
            jishiIcon.setVisibility(data.hasJishi ? View.VISIBLE : View.INVISIBLE);

            if (visible) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }

            // Hidden details blank the lunar and ganzhi rows and clear the holiday badge, but
            // leave the text colours from the previous bind.
            if( hideDetails ){
                lunarText.setVisibility(View.GONE);
                ganzhiText.setVisibility(View.GONE);
                holidayText.setBackgroundColor(getResources().getColor((R.color.oms_mmc_transparent)));
            } else {
                ganzhiText.setVisibility(data.showLunar ? View.VISIBLE : View.GONE);
                lunarText.setVisibility(View.VISIBLE);
                lunarText.setText(pd.lunarDayStr);
                ganzhiText.setText(AlmanacTextFormatter.formatGanZhi(pd.cyclicalDayStr));

                // Colours change only for visible cells: holidays and weekends turn every text
                // red, and other days are black with a gray holiday label.
                if (visible) {
                    if (pd.isHoliday || pd.isWeekEnd) {
                        dayText.setTextColor(redColor);
                        lunarText.setTextColor(redColor);
                        ganzhiText.setTextColor(redColor);
                        holidayText.setTextColor(redColor);
                    } else {
                        dayText.setTextColor(blackColor);
                        lunarText.setTextColor(blackColor);
                        ganzhiText.setTextColor(blackColor);
                        holidayText.setTextColor(grayColor);
                    }
                }

                // A public holiday takes precedence over tiaoxiu; language mode 2 selects the
                // alternate holiday badge.
                if (pd.isPublicHoliday) {
                    if (2 == holidayStyle) {
                        holidayText.setBackgroundResource(R.drawable.alc_yueli_holiday_hk_bg);
                    } else {
                        holidayText.setBackgroundResource(R.drawable.alc_yueli_holiday_bg);
                    }
                } else {
                    if (pd.isTiaoXiu) {
                        holidayText.setBackgroundResource(R.drawable.alc_yueli_tiaoxiu_bg);
                    } else {
                        holidayText.setBackgroundColor(getResources().getColor((R.color.oms_mmc_transparent)));
                    }
                }
            }


        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById finds the children that initViews inflated in the constructor, which ran
        // earlier.
        backgroundView = (CheckedTextView) findViewById(R.id.alc_calendar_item_background);
        dayText = (TextView) findViewById(R.id.alc_calendar_item_day_text);
        lunarText = (TextView) findViewById(R.id.alc_calendar_item_day_lunar_text);
        ganzhiText = (TextView) findViewById(R.id.alc_calendar_item_gz_text);
        holidayText = (TextView) findViewById(R.id.huangli_holiday_text);
        jishiIcon = (ImageView) findViewById(R.id.alc_calendar_item_jishi_image);

    }

    /**
     * Per-day display state that WeekFragment.buildDayCells fills and bind reads;
     * WeekLayout.onClick rewrites selected.
     */
    public static class CellData{
        public AlmanacData data;
        public boolean hideDetails;
        public boolean showLunar;
        /**
         * Drives the background's checked state, which the week view uses for today.
         */
        public boolean checked;
        public boolean selected;
        /** 是否有事件  **/
        public boolean hasJishi;
        /** 是否显示  **/
        public boolean visible;

        /**
         * Source of the day number and of the date posted on a tap; it must be non-null when
         * bound.
         */
        public Calendar calendar;
    }

}
