/*
 * Shows a list of health items in which tapping a title shows or hides its content. The items, the
 * item to open, the optional header and footer texts, and whether to open every item all come from
 * intent extras. Each item's isShow flag is set in onCreate and flipped on each tap, and the
 * adapter reads it to decide whether the content is visible.
 */
package oms.mmc.app.almanac.ui.health;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.HealthBaseItem;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;

/**
 * 养生条目详情。ext_data 标题，ext_data_1 条目，ext_data_3 打开的条目，ext_data_4 状态说明，
 * ext_data_5 出处，ext_tag 为 true 时全部展开。点标题展开/收起内容。
 */
public class HealthDetailActivity extends AlcBaseAdActivity {

    private List<HealthBaseItem> items;
    private DetailAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_health_listview);

        String title = getIntent().getStringExtra("ext_data");
        // Unchecked cast of the serialized list; a missing extra becomes an empty list so the
        // adapter never sees null.
        items = (List<HealthBaseItem>) getIntent().getSerializableExtra("ext_data_1");
        if (items == null) {
            items = new ArrayList<HealthBaseItem>();
        }
        int position = getIntent().getIntExtra("ext_data_3", 0);
        String status = getIntent().getStringExtra("ext_data_4");
        String from = getIntent().getStringExtra("ext_data_5");
        boolean expandAll = getIntent().getBooleanExtra("ext_tag", false);

        if (!TextUtils.isEmpty(title)) {
            setActionBarTitle(title);
        } else {
            setTitleText(R.string.alc_health_detail_title);
        }

        for (int i = 0; i < items.size(); i++) {
            // With expandAll everything opens. Otherwise only the chosen index opens: with four
            // items and position 2, only the third shows its content.
            items.get(i).isShow = expandAll || i == position;
        }

        ListView listView = (ListView) findViewById(R.id.alc_base_listview);
        if (!TextUtils.isEmpty(status)) {
            // The header is added as not selectable, so tapping it does not reach the item
            // listener.
            listView.addHeaderView(makeText(status), null, false);
        }
        if (!TextUtils.isEmpty(from)) {
            listView.addFooterView(makeText(from), null, false);
        }
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // getItemAtPosition maps a list position past the header to the right adapter
                // item, so toggling works whether or not a header exists.
                HealthBaseItem item = (HealthBaseItem) parent.getItemAtPosition(pos);
                item.isShow = !item.isShow;
                adapter.notifyDataSetChanged();
            }
        });
        // Scrolls only for an index above 0 and within range, shifted by the header count. With a
        // header and position 3, row 4 is selected.
        if (position > 0 && position < items.size()) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    private TextView makeText(String text) {
        TextView v = new TextView(this);
        // Padding is in raw pixels, not dp.
        v.setPadding(24, 12, 24, 12);
        v.setText(text);
        return v;
    }

    private class DetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.alc_item_health_text, parent, false);
                // Padding is set only when a row is first inflated; recycled rows already have it.
                convertView.setPadding(24, 12, 24, 12);
            }
            HealthBaseItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.alc_health_item_title)).setText(item.title);
            TextView content = (TextView) convertView.findViewById(R.id.alc_health_item_content);
            content.setText(item.content);
            // Content visibility is set on every bind, so a recycled row always follows its own
            // item's flag.
            content.setVisibility(item.isShow ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
