/*
 * Collects a male and a female name plus a date for each, lets the user pick each date through the
 * inherited date picker, and on confirmation checks the names and opens the detail screen with
 * both times and a lunar date built from a base time, then finishes the host activity. Each date
 * TextView keeps its current Calendar in its view tag: onViewCreated seeds it, onDateSelected
 * replaces it, onClick reads it to open the picker or build the request, and onSaveInstanceState
 * saves it. A "hunjia_saved" flag written on save tells onViewCreated to prefer saved names and
 * dates over the arguments.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.DatePickerFragment;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 婚嫁书附加参数
 */
public class HunjiaAdditionFragment extends DatePickerFragment implements View.OnClickListener {

    /**
     * Both names must be non-empty and at most five characters each before the build action goes
     * on.
     */
    private EditText maleNameEdit;
    private EditText femaleNameEdit;
    private TextView maleTimeText;
    private TextView femaleTimeText;

    /**
     * Read from argument "ext_data_2" in both branches of onViewCreated and never written to
     * outState; it is turned into a lunar date only when building.
     */
    private long baseTimeMillis;

    /**
     * Expects the arguments to hold the male time in "ext_data", the female time in "ext_data_1"
     * and the base time in "ext_data_2", all in milliseconds. onViewCreated reads the two person
     * times only when there is no saved state of its own; the base time is always read.
     */
    public static HunjiaAdditionFragment newInstance(Bundle args) {
        HunjiaAdditionFragment fragment = new HunjiaAdditionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alc_zeri_result_hunjiashu_info, null);
        return view;
    }

    @Override
    protected void onDateSelected(int type, int viewId, String dateText, Calendar calendar, Lunar lunar) {
        super.onDateSelected(type, viewId, dateText, calendar, lunar);
        // The view id tells which date field the picker was opened for, because onClick passes the
        // clicked view's id into showDatePickerWithFlags.
        switch (viewId) {
            case R.id.alc_zeri_hunjia_addition_time_male_text: {
                maleTimeText.setText(dateText);
                // A new Calendar holding the picked instant goes into the tag, so the tag does not
                // share the instance the picker passed in; setTimeInMillis overrides what clear()
                // reset.
                Calendar cl = Calendar.getInstance();
                cl.clear();
                cl.setTimeInMillis(calendar.getTimeInMillis());
                maleTimeText.setTag(cl);
                break;
            }
            case R.id.alc_zeri_hunjia_addition_time_female_text: {
                femaleTimeText.setText(dateText);
                Calendar cl = Calendar.getInstance();
                cl.clear();
                cl.setTimeInMillis(calendar.getTimeInMillis());
                femaleTimeText.setTag(cl);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click other than the build button is handled as a date field click, since both date
        // TextViews share this listener.
        switch (id) {
            default: {
                // The tag holds the field's current Calendar, so the picker opens on the date
                // already shown; it falls back to now if no tag is set.
                Calendar cl = (Calendar) v.getTag();
                if (cl == null) {
                    cl = Calendar.getInstance();
                }
                // date picker style flags
                showDatePickerWithFlags(cl, 1048560L, id);
                break;
            }
            case R.id.alc_zeri_hunjia_addition_build_text: {
                String nameMale = maleNameEdit.getText().toString();
                String nameFemale = femaleNameEdit.getText().toString();
                // Checked in order: empty names first, then length; a nine-character name such as
                // "Alexander" gets the too-long tip.
                if (TextUtils.isEmpty(nameMale) ||
                        TextUtils.isEmpty(nameFemale)) {
                    Toast.makeText(getActivity(), R.string.alc_zeri_tips_name_not_null, Toast.LENGTH_SHORT).show();
                } else if (nameMale.length() > 5 ||
                        nameFemale.length() > 5) {
                    Toast.makeText(getActivity(), R.string.alc_zeri_tips_name_too_long, Toast.LENGTH_SHORT).show();
                } else {
                    // Times come from the tags rather than the shown text, so they carry the full
                    // picked instant in milliseconds.
                    long timeMale = ((Calendar) maleTimeText.getTag()).getTimeInMillis();
                    long timeFemale = ((Calendar) femaleTimeText.getTag()).getTimeInMillis();
                    Calendar gc = Calendar.getInstance();
                    gc.setTimeInMillis(baseTimeMillis);
                    // Only the base time is turned into a lunar date; the two person times are
                    // passed on as raw milliseconds.
                    Lunar lun = LunarUtils.solarToLunar(gc);
                    ActivityLauncher.openHunjiashuDetail(getActivity(), nameMale, nameFemale, timeMale, timeFemale, lun);
                    // Finishing the hosting activity means going back from the detail screen does
                    // not return to this form.
                    getActivity().finish();
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag lets onViewCreated tell this fragment's own saved state apart from a bundle
        // that lacks it.
        outState.putBoolean("hunjia_saved", true);
        outState.putString("name_male", maleNameEdit.getText().toString());
        outState.putString("name_female", femaleNameEdit.getText().toString());
        Calendar cl = (Calendar) maleTimeText.getTag();
        if (cl != null) {
            // A time is written only when a tag exists; a missing key reads back as 0 and
            // onViewCreated then replaces it with now.
            outState.putLong("time_male", cl.getTimeInMillis());
        }
        cl = (Calendar) femaleTimeText.getTag();
        if (cl != null) {
            outState.putLong("time_female", cl.getTimeInMillis());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long timeMale = 0;
        long timeFemale = 0;
        String nameMale = null;
        String nameFemale = null;
        // Arguments are used on first creation or when the flag is absent; the names stay null in
        // that case, so the edits keep whatever the layout sets.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("hunjia_saved", false)) {
            Bundle args = getArguments();
            timeMale = args.getLong("ext_data");
            timeFemale = args.getLong("ext_data_1");
            baseTimeMillis = args.getLong("ext_data_2");
        } else {
            timeMale = savedInstanceState.getLong("time_male");
            timeFemale = savedInstanceState.getLong("time_female");
            nameMale = savedInstanceState.getString("name_male");
            nameFemale = savedInstanceState.getString("name_female");
            baseTimeMillis = getArguments().getLong("ext_data_2");
        }
        Calendar calMale = Calendar.getInstance();
        Calendar calFemale = Calendar.getInstance();
        // Zero stands for no value from either bundle; for example, with no "ext_data" argument
        // the male field shows today's date.
        if (0 == timeMale) {
            timeMale = calMale.getTimeInMillis();
        }
        if (0 == timeFemale) {
            timeFemale = calFemale.getTimeInMillis();
        }
        maleNameEdit = (EditText) view.findViewById(R.id.alc_zeri_hunjia_addition_name_male_edit);
        femaleNameEdit = (EditText) view.findViewById(R.id.alc_zeri_hunjia_addition_name_female_edit);
        maleTimeText = (TextView) view.findViewById(R.id.alc_zeri_hunjia_addition_time_male_text);
        femaleTimeText = (TextView) view.findViewById(R.id.alc_zeri_hunjia_addition_time_female_text);
        maleTimeText.setOnClickListener(this);
        femaleTimeText.setOnClickListener(this);
        view.findViewById(R.id.alc_zeri_hunjia_addition_build_text).setOnClickListener(this);
        if (!TextUtils.isEmpty(nameMale)) {
            maleNameEdit.setText(nameMale);
        }
        if (!TextUtils.isEmpty(nameFemale)) {
            femaleNameEdit.setText(nameFemale);
        }
        calMale.setTimeInMillis(timeMale);
        // Calendar.MONTH counts from zero, hence the + 1: March is read as 2 and shown as 3.
        maleTimeText.setText(getString(R.string.alc_base_date_format_ymd, calMale.get(Calendar.YEAR), calMale.get(Calendar.MONTH)  + 1,
                calMale.get(Calendar.DAY_OF_MONTH)));
        // Storing the Calendar in the tag is what later onClick, onDateSelected and
        // onSaveInstanceState rely on.
        maleTimeText.setTag(calMale);
        calFemale.setTimeInMillis(timeFemale);
        femaleTimeText.setText(getString(R.string.alc_base_date_format_ymd, calFemale.get(Calendar.YEAR), calFemale.get(Calendar.MONTH) + 1,
                calFemale.get(Calendar.DAY_OF_MONTH)));
        femaleTimeText.setTag(calFemale);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
