/*
 * Entry screen for health tips: it lists the tips for the solar term of a given day and shows the
 * selected test person with their body-type result. The day comes from the ext_data extra, and
 * showJieQi and showContact fill the two parts of the page. The buttons send the user to a test, a
 * result, or the person list, depending on the stored people. getSelectedContact decides which
 * stored person counts as current, and onActivityResult writes a returned test result onto that
 * person and redraws only the person part.
 */
package oms.mmc.app.almanac.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.HealthBaseItem;
import oms.mmc.app.almanac.data.health.Bean.JieQiHealth;
import oms.mmc.app.almanac.data.health.Bean.JieQiHealthList;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.data.health.Bean.TestingContact.TestingResult;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 中医养生入口：当天所在节气的养生，和选中测试对象的体质测试。
 * ext_data: 日期毫秒，0 为今天。
 */
public class HealthActivity extends AlcBaseAdActivity implements View.OnClickListener {

    private HealthManager healthData;
    /**
     * Defaults to the current time; it only changes when the extra holds a positive value.
     */
    private Calendar calendar;

    private TextView contactName;
    private TextView contactType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_health);
        setTitleText(R.string.alc_health_title);
        healthData = HealthManager.getInstance(this);

        calendar = Calendar.getInstance();
        long millis = getIntent().getLongExtra("ext_data", 0L);
        // An extra of 0, or any negative value, keeps today. A missing extra reads as 0 and also
        // means today.
        if (millis > 0) {
            calendar.setTimeInMillis(millis);
        }

        contactName = (TextView) findViewById(R.id.alc_health_contact_name);
        contactType = (TextView) findViewById(R.id.alc_health_contact_type);
        findViewById(R.id.alc_health_test_btn).setOnClickListener(this);
        findViewById(R.id.alc_health_result_btn).setOnClickListener(this);
        findViewById(R.id.alc_health_contact_btn).setOnClickListener(this);

        showJieQi();
        showContact();
    }

    private void showJieQi() {
        // Passes a clone, so changes the manager makes to the calendar cannot move this activity's
        // day.
        JieQiHealth jieQi = healthData.getJieQiHealth((Calendar) calendar.clone());
        TextView title = (TextView) findViewById(R.id.alc_health_jieqi_title);
        // A null term name is shown as an empty string, so the label text is never built from
        // null.
        title.setText(getString(R.string.alc_health_jieqi_label, jieQi.name == null ? "" : jieQi.name));

        LinearLayout layout = (LinearLayout) findViewById(R.id.alc_health_jieqi_layout);
        // Old rows are removed first, so calling this again does not stack a second copy of the
        // tips.
        layout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // Each group of tips becomes one tappable row: its name as the title and all its items as
        // the body.
        for (final JieQiHealthList list : jieQi.datas) {
            View row = inflater.inflate(R.layout.alc_item_health_text, layout, false);
            ((TextView) row.findViewById(R.id.alc_health_item_title)).setText(list.name);
            StringBuilder sb = new StringBuilder();
            for (HealthBaseItem item : list.items) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                // Each item becomes one line of title, a full-width colon, then content. Items A
                // and B give two lines, "A：a" and "B：b".
                sb.append(item.title).append('：').append(item.content);
            }
            ((TextView) row.findViewById(R.id.alc_health_item_content)).setText(sb);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh list copy is handed to the detail screen, opened at the first item.
                    ActivityLauncher.openHealthDetail(HealthActivity.this, list.name,
                            new ArrayList<HealthBaseItem>(list.items), 0, null);
                }
            });
            layout.addView(row);
        }
    }

    /**
     * Returns the first person flagged isSelect. If none is flagged it returns the first stored
     * person, and it returns null only when the list is empty.
     */
    private TestingContact getSelectedContact(List<TestingContact> contacts) {
        for (TestingContact c : contacts) {
            if (c.isSelect) {
                return c;
            }
        }
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    private void showContact() {
        TestingContact contact = getSelectedContact(healthData.getTestingContacts());
        if (contact == null) {
            contactName.setText(R.string.alc_health_no_contact);
            contactType.setText("");
            contactType.setBackgroundResource(0);
            return;
        }
        contactName.setText(contact.nickname);
        // A type of -1 means the person has not been tested. The background is cleared so no
        // body-type badge from an earlier bind remains.
        if (contact.type == -1) {
            contactType.setText(R.string.alc_health_untested);
            contactType.setBackgroundResource(0);
        } else {
            healthData.bindCorporeityView(contactType, contact.type);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alc_health_test_btn) {
            // With no stored person, a test cannot be tied to anyone, so the add-person screen
            // opens instead.
            if (healthData.getTestingContacts().isEmpty()) {
                Toast.makeText(this, R.string.alc_health_no_contact, Toast.LENGTH_SHORT).show();
                ActivityLauncher.openHealthAddNew(this);
            } else {
                ActivityLauncher.openHealthTest(this);
            }
        } else if (id == R.id.alc_health_result_btn) {
            TestingContact contact = getSelectedContact(healthData.getTestingContacts());
            // The result screen opens only for a tested person; an untested or missing person is
            // sent to the test.
            if (contact != null && contact.type != -1) {
                ActivityLauncher.openHealthResult(this, TestingResult.valueOf(contact.type));
            } else {
                ActivityLauncher.openHealthTest(this);
            }
        } else if (id == R.id.alc_health_contact_btn) {
            ActivityLauncher.openHealthContact(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request 1002 with result data carries a test result. Other OK results, such as from
        // the person list, skip to the redraw below.
        if (requestCode == 1002 && data != null) {
            // 测试结果记到选中的测试对象上
            TestingResult result = (TestingResult) data.getSerializableExtra("ext_data");
            List<TestingContact> contacts = healthData.getTestingContacts();
            TestingContact contact = getSelectedContact(contacts);
            if (result != null && contact != null) {
                // The enum ordinal is stored as the person's type, and TestingResult.valueOf(type)
                // in onClick turns it back. Reordering the enum would therefore change the meaning
                // of stored results.
                contact.type = result.ordinal();
                healthData.saveTestingContacts(contacts);
            }
        }
        // Redraws the person part for every OK result, so a change of selection or a new person
        // shows at once. The tips part is not rebuilt.
        showContact();
    }
}
