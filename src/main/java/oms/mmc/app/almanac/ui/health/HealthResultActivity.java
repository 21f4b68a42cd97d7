/*
 * Shows the advice for one body type: analysis rows, one health row, and one row each for fruit
 * and diet. The type comes from ext_data. addRow builds each tappable row and opens the detail
 * screen with a list and an index, and addList folds a whole list into one row for addRow.
 */
package oms.mmc.app.almanac.ui.health;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.Corporeity;
import oms.mmc.app.almanac.data.health.Bean.CorporeityItemList;
import oms.mmc.app.almanac.data.health.Bean.HealthBaseItem;
import oms.mmc.app.almanac.data.health.Bean.TestingContact.TestingResult;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 体质结果：ext_data 为 TestingResult；体质分析、养生、水果、当季饮食，点开看详情。
 */
public class HealthResultActivity extends AlcBaseAdActivity {

    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_health_result);
        setTitleText(R.string.alc_health_result_title);

        TestingResult result = (TestingResult) getIntent().getSerializableExtra("ext_data");
        // A missing extra falls back to PINGHE, so the page always has a type to show.
        if (result == null) {
            result = TestingResult.PINGHE;
        }
        HealthManager healthData = HealthManager.getInstance(this);
        // The manager works with the type's ordinal, the same number stored on a test person.
        healthData.bindCorporeityView((TextView) findViewById(R.id.alc_health_result_type), result.ordinal());

        Corporeity corporeity = healthData.getCorporeity(result.ordinal());
        layout = (LinearLayout) findViewById(R.id.alc_health_result_layout);
        // Each analysis row opens the detail screen with the full analysis list at its own index,
        // so the user can expand the other entries too.
        List<HealthBaseItem> analysis = new ArrayList<HealthBaseItem>(corporeity.analysis);
        for (int i = 0; i < analysis.size(); i++) {
            addRow(analysis.get(i).title, analysis.get(i).content, corporeity.title, analysis, i);
        }
        List<HealthBaseItem> health = new ArrayList<HealthBaseItem>();
        // The health text is wrapped in a one-item list so it opens in the same detail screen.
        health.add(corporeity.health);
        addRow(corporeity.health.title, corporeity.health.content, corporeity.title, health, 0);
        addList(corporeity.fruit);
        addList(corporeity.diet);
    }

    /** 水果、食疗：列出各条，点开看详情 */
    private void addList(CorporeityItemList list) {
        StringBuilder sb = new StringBuilder();
        for (HealthBaseItem item : list.list) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(item.title).append('：').append(item.content);
        }
        // The list is shown as one row of title-colon-content lines, and the detail screen opens
        // at its first item.
        addRow(list.title, sb.toString(), list.title, new ArrayList<HealthBaseItem>(list.list), 0);
    }

    private void addRow(String itemTitle, String content, final String title, final List<HealthBaseItem> detail, final int position) {
        // Rows with a null or empty title are skipped; the detail list passed to other rows still
        // contains that item.
        if (itemTitle == null || itemTitle.length() == 0) {
            return;
        }
        View row = getLayoutInflater().inflate(R.layout.alc_item_health_text, layout, false);
        ((TextView) row.findViewById(R.id.alc_health_item_title)).setText(itemTitle);
        ((TextView) row.findViewById(R.id.alc_health_item_content)).setText(content);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openHealthDetail(HealthResultActivity.this, title, detail, position, null);
            }
        });
        layout.addView(row);
    }
}
