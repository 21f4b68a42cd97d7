/*
 * Manages the stored test people as a list showing selection, sex, birth date and body type. A tap
 * makes that person the only one selected, saves, and closes with RESULT_OK. A long press asks
 * before removing. The edit and add buttons open the form, and a RESULT_OK coming back from it
 * reloads the list. The contacts field is the one list the adapter draws from; every change edits
 * or replaces it, then notifies the adapter.
 */
package oms.mmc.app.almanac.ui.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 测试对象列表：每人的体质结果；点一项选中并返回，长按删除，右侧按钮编辑。
 */
public class HealthContactActivity extends AlcBaseAdActivity {

    private HealthManager healthData;
    /**
     * The adapter reads this field directly, so after a reload it must be replaced before
     * notifyDataSetChanged runs.
     */
    private List<TestingContact> contacts;
    private ContactAdapter adapter;
    /**
     * Birth dates are shown as year-month-day, with the locale fixed to China.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_health_contact);
        setTitleText(R.string.alc_health_contact_title);
        healthData = HealthManager.getInstance(this);
        contacts = healthData.getTestingContacts();

        ListView listView = (ListView) findViewById(R.id.alc_base_listview);
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry is rewritten, so exactly one person, the tapped one, ends up
                // selected.
                for (int i = 0; i < contacts.size(); i++) {
                    contacts.get(i).isSelect = i == position;
                }
                healthData.saveTestingContacts(contacts);
                setResult(RESULT_OK);
                finish();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(HealthContactActivity.this)
                        .setMessage(getString(R.string.alc_health_contact_delete, contacts.get(position).nickname))
                        .setPositiveButton(R.string.alc_health_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeContact(position);
                            }
                        })
                        .setNegativeButton(R.string.alc_health_cancel, null)
                        .show();
                return true;
            }
        });
        findViewById(R.id.alc_health_contact_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openHealthAddNew(HealthContactActivity.this);
            }
        });
    }

    private void removeContact(int position) {
        // After removal, an empty list clears storage instead of saving an empty list.
        TestingContact removed = contacts.remove(position);
        if (contacts.isEmpty()) {
            healthData.clearTestingContacts();
        } else {
            // If the removed person was selected, selection moves to the new first person, so a
            // selected person always remains.
            if (removed.isSelect) {
                contacts.get(0).isSelect = true;
            }
            healthData.saveTestingContacts(contacts);
        }
        adapter.notifyDataSetChanged();
        // The result is set without finishing, so the caller still reloads after the user backs
        // out.
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returning OK reloads the people from storage and passes RESULT_OK on to
        // this screen's caller.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            contacts = healthData.getTestingContacts();
            adapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.alc_item_health_contact, parent, false);
            }
            // The person is final so the edit listener below, set again on every bind, opens the
            // person of this row and not a recycled one.
            final TestingContact contact = contacts.get(position);
            ((RadioButton) convertView.findViewById(R.id.alc_health_contact_item_check)).setChecked(contact.isSelect);
            ((TextView) convertView.findViewById(R.id.alc_health_contact_item_name)).setText(contact.nickname);
            String sex = getString(contact.sex == 0 ? R.string.alc_health_sex_male : R.string.alc_health_sex_female);
            ((TextView) convertView.findViewById(R.id.alc_health_contact_item_birth))
                    .setText(sex + "  " + dateFormat.format(new Date(contact.birth)));
            TextView type = (TextView) convertView.findViewById(R.id.alc_health_contact_item_type);
            // Untested people, type -1, get a label with no background, so a recycled row does not
            // keep another person's badge.
            if (contact.type == -1) {
                type.setText(R.string.alc_health_untested);
                type.setBackgroundResource(0);
            } else {
                healthData.bindCorporeityView(type, contact.type);
            }
            convertView.findViewById(R.id.alc_health_contact_item_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openHealthAddContact(HealthContactActivity.this, contact);
                }
            });
            return convertView;
        }
    }
}
