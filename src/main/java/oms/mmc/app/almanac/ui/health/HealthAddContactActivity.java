/*
 * Form for adding a test person or editing one, with a nickname, a sex choice and a birth date.
 * With no person in ext_data, save adds a new one. With a person, save rewrites every stored
 * person with the same createTime and saves the whole list. Either way it returns RESULT_OK and
 * closes.
 */
package oms.mmc.app.almanac.ui.health;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;

/**
 * 添加测试对象；ext_data 带一个 TestingContact 时为编辑它（按 createTime 认）。
 */
public class HealthAddContactActivity extends AlcBaseAdActivity {

    private TestingContact editing;
    private EditText nickname;
    private RadioGroup sexGroup;
    private DatePicker birthPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_health_add_contact);
        // Only this null check decides between the add and edit modes for both the title and save.
        editing = (TestingContact) getIntent().getSerializableExtra("ext_data");
        setTitleText(editing == null ? R.string.alc_health_contact_add : R.string.alc_health_contact_edit);

        nickname = (EditText) findViewById(R.id.alc_health_add_nickname);
        sexGroup = (RadioGroup) findViewById(R.id.alc_health_add_sex);
        birthPicker = (DatePicker) findViewById(R.id.alc_health_add_birth);

        Calendar birth = Calendar.getInstance();
        if (editing != null) {
            nickname.setText(editing.nickname);
            // Sex 0 selects male; any other value selects female.
            sexGroup.check(editing.sex == 0 ? R.id.alc_health_add_sex_male : R.id.alc_health_add_sex_female);
            birth.setTimeInMillis(editing.birth);
        } else {
            // A new person starts at 1 January 1990 in the picker.
            birth.set(1990, Calendar.JANUARY, 1);
        }
        // No date listener is set; the picked date is read only when saving.
        birthPicker.init(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), null);

        findViewById(R.id.alc_health_add_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nickname.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.alc_health_nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Calendar birth = Calendar.getInstance();
        // clear zeroes the time fields, so birth is midnight of the chosen day in the default time
        // zone, not the current time of day.
        birth.clear();
        birth.set(birthPicker.getYear(), birthPicker.getMonth(), birthPicker.getDayOfMonth());
        // Any choice other than the female button, even none, is saved as 0.
        int sex = sexGroup.getCheckedRadioButtonId() == R.id.alc_health_add_sex_female ? 1 : 0;

        HealthManager healthData = HealthManager.getInstance(this);
        if (editing == null) {
            TestingContact contact = new TestingContact();
            contact.nickname = name;
            contact.sex = sex;
            contact.birth = birth.getTimeInMillis();
            healthData.addTestingContact(contact);
        } else {
            List<TestingContact> contacts = healthData.getTestingContacts();
            // People are matched by createTime, not by object, since the extra is a separate
            // deserialized copy. If no one matches, nothing changes, but the list is still saved.
            for (TestingContact c : contacts) {
                if (c.createTime == editing.createTime) {
                    c.nickname = name;
                    c.sex = sex;
                    c.birth = birth.getTimeInMillis();
                }
            }
            healthData.saveTestingContacts(contacts);
        }
        // RESULT_OK lets the opening screen know it should reload the stored people.
        setResult(RESULT_OK);
        finish();
    }
}
