/*
 * Lets the user pick a body type without a test. The list comes from the manager's empty people,
 * one per type, labelled with the matching symptom string. A tap opens that type's result page and
 * also finishes with RESULT_OK and the type in ext_data, the same extra a finished test returns.
 */
package oms.mmc.app.almanac.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.data.health.Bean.TestingContact.TestingResult;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 不做测试，直接选一种体质；选中的体质以 ext_data 返回（同测试页的结果）。
 */
public class HealthSelectActivity extends AlcBaseAdActivity {

    private List<TestingContact> types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_health_listview);
        setTitleText(R.string.alc_health_select_title);

        // These people serve only as a list of types; each one's type indexes the symptom array
        // and later becomes the result.
        types = HealthManager.getInstance(this).createEmptyContacts();
        String[] symptoms = getResources().getStringArray(R.array.alc_zhongyi_corporeity_symptom);
        List<String> rows = new ArrayList<String>();
        for (TestingContact c : types) {
            // The symptom array must have an entry for every type index, or this throws.
            rows.add(symptoms[c.type]);
        }

        ListView listView = (ListView) findViewById(R.id.alc_base_listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position matches the index in types, because the adapter rows were built
                // in the same order.
                TestingResult result = TestingResult.valueOf(types.get(position).type);
                ActivityLauncher.openHealthResult(HealthSelectActivity.this, result);
                Intent data = new Intent();
                data.putExtra("ext_data", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
