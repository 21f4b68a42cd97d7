/*
 * A date and time picker popup with solar and lunar radio buttons, and cancel and confirm buttons
 * that report the picked values through CalendarPopupListener. The constructors only store the
 * date options, the display-type bits and the listener; views are looked up in initViews, which
 * the base class calls on each show. Showing copies the held Calendar into the picker, and confirm
 * reads the picker back out, with months 1-based in both directions. The two radio buttons switch
 * the picker's date type and swap their text colors.
 */
package oms.mmc.app.almanac.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityUtils;
import oms.mmc.app.almanac.view.DatePickerView;
import oms.mmc.util.Logger;

public class CalendarPopup extends BasePopup implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private DatePickerView datePicker;
    private RadioButton solarButton;
    private RadioButton lunarButton;
    /**
     * Passed unchanged to DatePickerView.setDateOpts on each show; the three-argument constructors
     * default to this same value.
     */
    private long dateOpts = 1048320L;
    private CalendarPopupListener listener;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Bit flags read in updateButtons: bit 1 shows the solar button, bit 2 the lunar one, so the
     * default 3 shows both.
     */
    private long displayTypes = 3L;

    private void log(String msg) {
        Logger.debug("[DatePickerWindow] " + msg);
    }

    private void setViewVisible(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * super runs before these fields are assigned, which works only because createContentView just
     * inflates and does not read them; initViews runs later, at show time, after they are set.
     */
    public CalendarPopup(Context activityContext, long dateOpt, long types, CalendarPopupListener listener) {
        super(activityContext);
        this.dateOpts = dateOpt;
        this.displayTypes = types;
        this.listener = listener;
    }

    public CalendarPopup(Context activityContext, long dateOpt, CalendarPopupListener listener) {
        this(activityContext, dateOpt, 3L, listener);
    }

    public CalendarPopup(Context activityContext, CalendarPopupListener listener) {
        this(activityContext, 1048320L, listener);
    }

    @Override
    protected View createContentView(Context context, View rootView, LayoutInflater inflater) {
        return inflater.inflate(R.layout.alc_window_datepicker, null);
    }

    public void updateButtons() {
        log("mTypes = " + displayTypes);
        // For example, types 2 gives solar false and lunar true: the solar button is hidden and
        // lunar is checked. Types 1 hides lunar and keeps the solar check from initViews.
        boolean solar = ((displayTypes & 1L) == 1L);
        boolean lunar = ((displayTypes & 2L) == 2L);

        setViewVisible(solarButton, solar);
        setViewVisible(lunarButton, lunar);
        if (!solar && lunar) {
            lunarButton.setChecked(true);
        }
    }

    public void showWithCalendar(View parent, int offset, Calendar date) {
        // A null date resets to the current time; otherwise only the milliseconds are copied into
        // the existing Calendar, which keeps its own time zone.
        if (date == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar.setTimeInMillis(date.getTimeInMillis());
        }
        showAtOffset(parent, offset);
    }

    @Override
    protected void addContentView(ViewGroup rootView, View contentView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The bottom margin equals the navigation bar height, so the wrap-content panel sits above
        // the bar and not under it.
        params.bottomMargin = getNavigationBarHeight();
        rootView.addView(contentView, params);
    }

    @Override
    protected void initViews(Context context, View contentView) {
        datePicker = (DatePickerView) contentView.findViewById(R.id.alc_datepicker_view);
        datePicker.setDateOpts(dateOpts);

        RadioGroup group = (RadioGroup) contentView.findViewById(R.id.alc_datepicker_datetype_group);
        // The listener is registered before solar is checked, so that check can run
        // onCheckedChanged, and datePicker is already assigned by then.
        group.setOnCheckedChangeListener(this);
        solarButton = (RadioButton) contentView.findViewById(R.id.alc_datepicker_datetype_solar);
        solarButton.setChecked(true);
        lunarButton = (RadioButton) contentView.findViewById(R.id.alc_datepicker_datetype_lunar);

        contentView.findViewById(R.id.alc_datepicker_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.alc_datepicker_confirm).setOnClickListener(this);

        updateButtons();
    }

    @Override
    public void showAtOffset(View parent, int offset) {
        ActivityUtils.hideKeyboard(getContext());
        // The base show calls initViews first, so datePicker is assigned before setDateTime below.
        // Calendar months are 0-based, so January (0) is passed as 1.
        super.showAtOffset(parent, offset);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        datePicker.setDateTime(year, month, day, hour, minute);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton checkedBtn = (RadioButton) group.findViewById(checkedId);
        RadioButton unCheckedBtn;
        // Solar sets the picker's date type to 1; any other checked id, meaning lunar, sets 2.
        if (checkedId == R.id.alc_datepicker_datetype_solar) {
            datePicker.setDateType(1);
            unCheckedBtn = (RadioButton) group.findViewById(R.id.alc_datepicker_datetype_lunar);
        } else {
            datePicker.setDateType(2);
            unCheckedBtn = (RadioButton) group.findViewById(R.id.alc_datepicker_datetype_solar);
        }

        // The checked button gets white text and the other the primary color, so only the current
        // type stands out.
        checkedBtn.setTextColor(getContext().getResources().getColor(R.color.oms_mmc_white));
        unCheckedBtn.setTextColor(getContext().getResources().getColor(R.color.alc_base_colorPrimary));
    }

    @Override
    public void onClick(View v) {
        // Both cancel and confirm close the popup; only confirm reports a date.
        dismissAnimated();
        int id = v.getId();
        if (id == R.id.alc_datepicker_confirm) {
            int dateType = datePicker.getDateType();
            int year = datePicker.getYear();
            int month = datePicker.getMonthOfYear();
            int day = datePicker.getDayOfMonth();
            int hour = datePicker.getHourOfDay();
            int minute = datePicker.getMinute();
            // The values come straight from the picker, with the month 1-based as in showAtOffset;
            // the ext argument is always null here.
            listener.onDatePicked(datePicker, dateType, year, month, day, hour, minute, null);
        }
    }

    public static interface CalendarPopupListener {
        public void onDatePicked(DatePickerView datePicker, int dateType, int year, int month, int day, int hour, int minute, String ext);
    }
}
