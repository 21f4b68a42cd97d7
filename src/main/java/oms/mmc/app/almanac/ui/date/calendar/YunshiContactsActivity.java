package oms.mmc.app.almanac.ui.date.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiContacts;
import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.widget.LunarDatePicker;

/**
 * Adds or edits the contact whose daily fortune is shown: name, sex and birth date, solar or
 * lunar. The contact is kept by YunshiStore as JSON; birth is the solar day start in millis and
 * islunar tells that it was entered as a lunar date.
 */
public class YunshiContactsActivity extends AlcBaseActivity implements View.OnClickListener {

    private EditText nameView;
    private RadioGroup sexGroup;
    private LunarDatePicker birthPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_yunshi_contacts);
        setTitleText(R.string.alc_yunshi_contacts_title);

        nameView = (EditText) findViewById(R.id.alc_yunshi_contacts_name);
        sexGroup = (RadioGroup) findViewById(R.id.alc_yunshi_contacts_sex);
        birthPicker = (LunarDatePicker) findViewById(R.id.alc_yunshi_contacts_birth);
        findViewById(R.id.alc_yunshi_contacts_save).setOnClickListener(this);

        YunshiContacts contacts = new YunshiContacts().toBean(YunshiStore.getContacts(this));
        if (contacts == null) {
            birthPicker.setDate(0, 1990, 1, 1);
            return;
        }
        nameView.setText(contacts.name);
        sexGroup.check(contacts.sex ? R.id.alc_yunshi_contacts_male : R.id.alc_yunshi_contacts_female);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(contacts.birth);
        if (contacts.islunar) {
            Lunar lunar = LunarUtils.solarToLunar(birth);
            birthPicker.setDate(1, lunar.getLunarYear(), lunar.getLunarMonth(), lunar.getLunarDay());
        } else {
            birthPicker.setDate(0, birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onClick(View v) {
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.alc_yunshi_contacts_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        YunshiContacts contacts = new YunshiContacts();
        contacts.name = name;
        contacts.sex = sexGroup.getCheckedRadioButtonId() != R.id.alc_yunshi_contacts_female;
        contacts.islunar = birthPicker.getType() == 1;
        contacts.birth = solarBirth().getTimeInMillis();
        YunshiStore.setContacts(this, contacts.toJson());
        // The stored fortunes were computed for the previous contact.
        YunshiStore.clearData(this);
        setResult(RESULT_OK);
        // Opened from the daily notification (not for a result): go on to the calendar's fortune
        // card, which the notification's extras name.
        if (getCallingActivity() == null && getIntent().hasExtra("alc_card_type")) {
            Intent home = new Intent(getIntent());
            home.setClassName(this, "oms.mmc.app.almanac.ui.date.HomeActivity");
            startActivity(home);
        }
        finish();
    }

    /**
     * The picked date as a solar day. On the lunar wheel the month is a position: after a leap
     * month the positions run one ahead of the month numbers, and the leap month is passed to
     * LunarUtils as its number + 12.
     */
    private Calendar solarBirth() {
        int year = birthPicker.getYear();
        int month = birthPicker.getMonthOfYear();
        int day = birthPicker.getDayOfMonth();
        if (birthPicker.getType() == 0) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, day);
            return c;
        }
        int leap = LunarUtils.getLeapMonth(year);
        if (leap > 0 && month > leap) {
            month = month == leap + 1 ? leap + 12 : month - 1;
        }
        return LunarUtils.lunarToSolar(year, month, day);
    }
}
