/*
 * Lets the user pick a date range and, optionally, one or two birth dates for a chosen ZeriType,
 * then saves a RecordEntity and opens the result list. onActivityCreated reads the ZeriType
 * argument and fills in default dates, restoring birth dates saved in AlmanacPrefs; the views it
 * writes to must already be bound by onViewCreated. Each tappable date field sets the shared mode
 * field before opening the inherited date picker. onDateSelected then uses mode to send the picked
 * Calendar to startCalendar, endCalendar, bazi1Calendar or bazi2Calendar. The confirm button
 * checks these calendars through isInputValid before anything is stored.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.almanac.db.zeri.RecordStore;
import com.velviria.almanac.db.zeri.entity.RecordEntity;
import com.velviria.common.TimeFormatter;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.fragment.DatePickerFragment;
import oms.mmc.app.almanac.ui.popup.CalendarPopup.CalendarPopupListener;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.util.Logger;

public class ZeriDateFragment extends DatePickerFragment
        implements View.OnClickListener, CalendarPopupListener {
    /**
     * Set in onActivityCreated from the "ext_data" argument and read by onDateSelected, onClick
     * and most of the setup, so it must be non-null before any click arrives.
     */
    private ZeriType zeriType;

    private TextView typeNameText;
    private TextView typeDescText;

    private TextView limitText;
    private TextView limitStartText;

    private TextView limitEndText;
    private CheckBox baziEnableCheck;

    private View baziLayout;
    private TextView part1DescText;
    private TextView part1DateText;

    private View part2Layout;
    private TextView part2DescText;
    private TextView part2DateText;
    private Button confirmButton;

    /**
     * These fields are replaced by the Calendar handed to onDateSelected rather than copied into;
     * bazi1Calendar and bazi2Calendar start as separate instances (one is a clone), so editing one
     * never moves the other.
     */
    private Calendar startCalendar;
    private Calendar bazi1Calendar;
    private Calendar bazi2Calendar;
    private Calendar endCalendar;

    /**
     * Says which field the next onDateSelected result belongs to: 0 is the range start, 1 the
     * range end, 2 the first birth date and 3 the second birth date; onClick sets it just before
     * showing the picker.
     */
    private int mode = 0;

    /**
     * Passes the type through the fragment arguments under "ext_data", where onActivityCreated
     * reads it back, so it survives re-creation of the fragment.
     */
    public static ZeriDateFragment newInstance(ZeriType data) {
        ZeriDateFragment fragment = new ZeriDateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ext_data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeNameText = (TextView) view.findViewById(R.id.alc_zeri_date_type_name_text);
        typeDescText = (TextView) view.findViewById(R.id.alc_zeri_date_type_desc_text);

        limitText = (TextView) view.findViewById(R.id.alc_zeri_date_limit_text);
        limitStartText = (TextView) view.findViewById(R.id.alc_zeri_date_limit_start_text);

        limitEndText = (TextView) view.findViewById(R.id.alc_zeri_date_limit_end_text);
        baziEnableCheck = (CheckBox) view.findViewById(R.id.alc_zeri_bazi_enable_chk);

        baziLayout = view.findViewById(R.id.alc_zeri_bazi_layout);
        part1DescText = (TextView) view.findViewById(R.id.alc_zeri_bazi_part1_desc_text);
        part1DateText = (TextView) view.findViewById(R.id.alc_zeri_bazi_part1_date_text);


        part2Layout = view.findViewById(R.id.alc_zeri_bazi_part2_layout);
        part2DescText = (TextView) view.findViewById(R.id.alc_zeri_bazi_part2_desc_text);
        part2DateText = (TextView) view.findViewById(R.id.alc_zeri_bazi_part2_date_text);


        confirmButton = (Button) view.findViewById(R.id.alc_zeri_confirm_btn);
        limitStartText.setOnClickListener(this);
        limitEndText.setOnClickListener(this);
        part1DateText.setOnClickListener(this);
        part2DateText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Only toggles visibility; isInputValid and onClick read the checkbox state again at
        // confirm time.
        baziEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                baziLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }


    private void showStartDate(TextView view, int flags) {
        showDate(startCalendar, flags, view);
    }

    private void showEndDate(TextView view, int flags) {
        showDate(endCalendar, flags, view);
    }

    /**
     * A flags value of 1 prints the solar date in the year-month-day format with month and day
     * padded by TimeFormatter.format; any other value prints the lunar text from formatLunarDate.
     * onDateSelected passes the picker's flag, so the paired field is redrawn in the same calendar
     * system as the one just picked.
     */
    private void showDate(Calendar calendar, int flags, TextView view) {

        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        String text = null;
        if (flags == 1) {
            text = getString(R.string.alc_base_date_format_ymd, y, TimeFormatter.format(m),
                             TimeFormatter.format(d));
            view.setText(text);
        } else {
            String lunarTime = formatLunarDate(calendar);
            view.setText(lunarTime);
        }
    }

    public String formatLunarDate(Calendar calendar) {
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        Lunar lunar = LunarUtils.solarToLunar(calendar);
        int lunarYear = lunar.getLunarYear();
        int lunarMonth = lunar.getLunarMonth();
        // Months above 12 mark a leap month. For example, 16 becomes month 4 and selects
        // monthNames[3], while isLeap, computed from the unchanged value, adds the alc_lunar_text
        // prefix.
        if (lunarMonth > 12) {
            lunarMonth -= 12;
        }
        int lunarDay = lunar.getLunarDay();
        boolean isLeap = lunar.getLunarMonth() > 12;
        String[] monthNames = getResources().getStringArray(R.array.oms_mmc_lunar_month);
        String[] dayNames = getResources().getStringArray(R.array.oms_mmc_lunar_day);
        // Both resource arrays are indexed from zero while lunar month and day start at 1, hence
        // the minus one.
        String monthName = monthNames[lunarMonth - 1];
        String monthText = isLeap ? getResources().getString(R.string.alc_lunar_text) + monthName
                : monthName;
        return getResources()
                .getString(R.string.almanac_calendar_year_month_day_lunar, lunarYear, monthText,
                           dayNames[lunarDay - 1]);
    }

    /**
     * The picker supplies the flag and the time text; time goes as-is into the tapped field, while
     * the paired field is redrawn from its own calendar.
     */
    @Override
    protected void onDateSelected(int flag, int jz, String time, Calendar cdAutoSet,
                                  Lunar lunar) {
        super.onDateSelected(flag, jz, time, cdAutoSet, lunar);
        Logger.debug("[zeri] mode" + mode);
        if (mode == 0) {
            // A start that would push the range over the limit is dropped: startCalendar and its
            // text keep their old values, and isSpanValid has already shown a toast.
            if (isSpanValid(cdAutoSet, endCalendar)) {
                startCalendar = cdAutoSet;
                limitStartText.setText(time);
                showEndDate(limitEndText, flag);
            }
        } else if (mode == 1) {
            // Same span check with the new value as the end; on rejection endCalendar and its text
            // stay unchanged.
            if (isSpanValid(startCalendar, cdAutoSet)) {
                endCalendar = cdAutoSet;
                limitEndText.setText(time);
                showStartDate(limitStartText, flag);
            }
        } else if (2 == mode) {
            bazi1Calendar = cdAutoSet;
            // Birth times keep the picked hour but have minutes and milliseconds zeroed before the
            // value is stored and later saved to preferences.
            bazi1Calendar.set(Calendar.MINUTE, 0);
            bazi1Calendar.set(Calendar.MILLISECOND, 0);

            part1DateText.setText(time);
            // The second birth field is redrawn only for double types, the only ones where its
            // layout is visible.
            if (zeriType.isDouble) {
                showDate(bazi2Calendar, flag, part2DateText);
            }
        } else if (3 == mode) {
            bazi2Calendar = cdAutoSet;
            bazi2Calendar.set(Calendar.MINUTE, 0);
            bazi2Calendar.set(Calendar.MILLISECOND, 0);

            part2DateText.setText(time);
            showDate(bazi1Calendar, flag, part1DateText);
        }
    }

    // the chosen range may span at most 1825 days
    private boolean isSpanValid(Calendar start, Calendar end) {
        // Math.abs makes the check independent of order, so a start picked after the end still
        // passes here; order is checked later, in isInputValid.
        boolean isValid = Math.abs(TimeFormatter.daysBetween(start, end)) <= 1825L;
        if (!isValid) {
            Toast.makeText(getActivity(), R.string.alc_zeri_tips_time_toolarge, Toast.LENGTH_SHORT)
                    .show();
        }

        return isValid;
    }

    private boolean isInputValid() {
        boolean isValid = true;
        // The order check runs before the birth-date check, so only one toast appears even when
        // both would fail.
        if (TimeFormatter.daysBetween(startCalendar, endCalendar) > 0) {
            Toast.makeText(getActivity(), R.string.alc_zeri_tips_time_nolate, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // Whenever the checkbox is on, both birth calendars must lie before now. This includes the
        // second one on single types, where its default or restored value is hidden but still
        // checked.
        if (baziEnableCheck.isChecked()) {
            Calendar calendarNow = Calendar.getInstance();
            boolean time1Valided = TimeFormatter.isBefore(bazi1Calendar, calendarNow);
            boolean time2Valided = TimeFormatter.isBefore(bazi2Calendar, calendarNow);
            if (!time1Valided || !time2Valided) {
                Toast.makeText(getActivity(), R.string.alc_zeri_tips_time_birth_late,
                               Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return isValid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() holds this value only when the fragment was built through newInstance.
        zeriType = (ZeriType) getArguments().getSerializable("ext_data");
        startCalendar = Calendar.getInstance();
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        String startTime = getString(R.string.alc_base_date_format_ymd, startYear, TimeFormatter.format(startMonth),
                                     TimeFormatter.format(startDay));

        endCalendar = Calendar.getInstance();
        // The default range is one month, or six months for id 13 with isYi set; Calendar.add
        // clamps the day, so from January 31 a one-month range ends on the last day of February.
        endCalendar.add(Calendar.MONTH, zeriType.id == 13 && zeriType.isYi ? 6 : 1);
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        String endTime = getString(R.string.alc_base_date_format_ymd, endYear, TimeFormatter.format(endMonth),
                                   TimeFormatter.format(endDay));

        // 如果八字不可见 就隐藏
        baziLayout.setVisibility(baziEnableCheck.isChecked() ? View.VISIBLE : View.GONE);

        // 第二段八字仅在双人类型时可见
        part2Layout.setVisibility(zeriType.isDouble ? View.VISIBLE : View.GONE);

        typeNameText.setText(zeriType.name);
        // zeriType.id also serves as the index into almanac_yiji_analysis, so every id must fall
        // inside that array.
        typeDescText.setText(getResources().getStringArray(R.array.almanac_yiji_analysis)[zeriType.id]);
        limitText.setText(getString(R.string.almanac_zeri_result_title, zeriType.name));

        limitStartText.setText(startTime);
        limitEndText.setText(endTime);

        // The default birth date is 1 March 1990, since MONTH is zero-based and 2 means March; the
        // time of day stays the current one because only year, month and day are set.
        Calendar timeBirth = Calendar.getInstance();
        timeBirth.set(Calendar.YEAR, 1990);
        timeBirth.set(Calendar.MONTH, 2);
        timeBirth.set(Calendar.DAY_OF_MONTH, 1);
        bazi1Calendar = timeBirth;
        bazi2Calendar = (Calendar) timeBirth.clone();

        setYmdText(bazi1Calendar, part1DateText);
        setYmdText(bazi2Calendar, part2DateText);

        // A value of -1 is treated as nothing saved; otherwise the timestamp stored by the last
        // confirm with birth dates enabled replaces the default.
        long timeMaleTimeStamp = AlmanacPrefs.getLongPref(getActivity(), "key_zeri_male");
        long timeFemaleTimeStamp = AlmanacPrefs.getLongPref(getActivity(), "key_zeri_famale");

        if (timeMaleTimeStamp != -1) {
            bazi1Calendar.setTimeInMillis(timeMaleTimeStamp);
            setYmdText(bazi1Calendar, part1DateText);
        }
        if (timeFemaleTimeStamp != -1) {
            bazi2Calendar.setTimeInMillis(timeFemaleTimeStamp);
            setYmdText(bazi2Calendar, part2DateText);
        }

        // Only the first label depends on the type; part2DescText keeps whatever its layout sets.
        if (zeriType.isDouble) {
            part1DescText.setText(getString(R.string.alc_zeri_date_nan));
        } else {
            part1DescText.setText(getString(R.string.alc_zeri_date_sheng));
        }
    }

    public void setYmdText(Calendar calendar, TextView textView) {
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        textView.setText(
                getString(R.string.alc_base_date_format_ymd, y, TimeFormatter.format(m),
                          TimeFormatter.format(d)));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters declared on the XML root are not
        // applied here.
        View view = inflater.inflate(R.layout.alc_zeri_date_fragment, null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alc_zeri_confirm_btn) {
            // 开始看吉日咯~
            if (isInputValid()) {
                // For calendars the user never changed, the time of day is the moment
                // onActivityCreated ran.
                long userStartTime = this.startCalendar.getTimeInMillis();
                long userEndTime = this.endCalendar.getTimeInMillis();

                Logger.debug("[alc zeri] start time:" + userStartTime + "  endtime:" + userEndTime);

                // Zero stands for no birth date: both stay zero when the checkbox is off, and
                // femaleTime also stays zero on single types.
                long maleTime = 0L;
                long femaleTime = 0L;

                if (baziEnableCheck.isChecked()) { // 八字有效
                    maleTime = getTimeIfChecked(bazi1Calendar);
                    // onActivityCreated restores these saved values next time. The second value is
                    // saved only for double types, so a single-type confirm leaves the earlier
                    // key_zeri_famale value in place.
                    AlmanacPrefs
                            .setLong(getActivity(), "key_zeri_male", bazi1Calendar.getTimeInMillis());
                    if (zeriType.isDouble) { // 并且第二段八字有效，才读取日历2中的数据
                        femaleTime = getTimeIfChecked(bazi2Calendar);
                        AlmanacPrefs.setLong(getActivity(), "key_zeri_famale",
                                             bazi2Calendar.getTimeInMillis());
                    }
                }
                RecordEntity entity = new RecordEntity();
                entity.setIsCollect(Boolean.FALSE);
                entity.setIsYi(zeriType.isYi);
                entity.setRstart(userStartTime);
                entity.setRend(userEndTime);
                entity.setRparto(maleTime);
                entity.setRpartt(femaleTime);
                entity.setRtype(zeriType.name);
                entity.setRid(zeriType.id);
                entity.setUseBazi(zeriType.isDouble);

                // The record is stored, with isCollect false, before the result list opens.
                RecordStore.getInstance(getActivity()).insert(entity);

                ActivityLauncher
                        .openZeriResultList(getActivity(), zeriType, userStartTime, userEndTime,
                                            maleTime, femaleTime);
            }
        } else if (v.getId() == R.id.alc_zeri_date_limit_start_text) {
            // Each branch sets mode first so that onDateSelected knows which field the picker
            // result belongs to.
            mode = 0;
            showDatePicker(startCalendar, mode);
        } else if (v.getId() == R.id.alc_zeri_date_limit_end_text) { // 吉日范围
            mode = 1;
            showDatePicker(endCalendar, mode);
        } else if (v.getId() == R.id.alc_zeri_bazi_part1_date_text) {
            mode = 2;
            // Both birth fields open showDatePickerWithFlags with the same flag value, unlike the
            // range fields, which use plain showDatePicker.
            showDatePickerWithFlags(bazi1Calendar, 1048560L, mode);
        } else if (v.getId() == R.id.alc_zeri_bazi_part2_date_text) {
            mode = 3;
            showDatePickerWithFlags(bazi2Calendar, 1048560L, mode);
        }

    }

    /**
     * Returns 0 when birth dates are disabled, matching the defaults of maleTime and femaleTime.
     */
    private long getTimeIfChecked(Calendar calendar) {
        return baziEnableCheck.isChecked() ? calendar.getTimeInMillis() : 0L;
    }

}
