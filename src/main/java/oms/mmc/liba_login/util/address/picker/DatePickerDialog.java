package oms.mmc.liba_login.util.address.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Picks a date (and an hour, and a minute) with wheels; OK hands the values on as numbers in text.
 */
public class DatePickerDialog extends Dialog {

    public interface DateSelectListener {
        void onDateSelected(String year, String month, String day, String hour, String minute);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private DateSelectListener listener;

    /** precision 1: year, month, day; 2: and the hour; 3: and the minute. */
    public DatePickerDialog(Activity activity, int precision) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout wheels = new LinearLayout(activity);
        yearPicker = wheel(wheels, 1901, 2039);
        monthPicker = wheel(wheels, 1, 12);
        dayPicker = wheel(wheels, 1, 31);
        hourPicker = wheel(wheels, 0, 23);
        minutePicker = wheel(wheels, 0, 59);
        hourPicker.setVisibility(precision >= 2 ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(precision >= 3 ? View.VISIBLE : View.GONE);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(String.valueOf(yearPicker.getValue()), String.valueOf(monthPicker.getValue()),
                            String.valueOf(dayPicker.getValue()), String.valueOf(hourPicker.getValue()),
                            String.valueOf(minutePicker.getValue()));
                }
            }
        });
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheels);
        content.addView(ok);
        setContentView(content);
    }

    private static NumberPicker wheel(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 1: in the middle of the screen; 2: at the bottom, as wide as the screen. */
    public void setMode(int mode) {
        if (mode == 2) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public void setYearRange(int from, int to) {
        yearPicker.setMinValue(from);
        yearPicker.setMaxValue(to);
    }

    /** month 1-12. */
    public void setDate(int year, int month, int day, int hour, int minute) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        updateDays();
        dayPicker.setValue(day);
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }
}
