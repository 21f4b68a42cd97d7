/*
 * Shows a list of card detail entries. onCreate reads a serialized CardDetailItem list from the
 * "ext_data" extra and an optional title resource from "ext_data_1". It then feeds the list to a
 * ViewHolderAdapter, whose CardDetailRenderer inflates each row and fills its name and summary.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.adapter.ItemListener;
import oms.mmc.app.adapter.ViewHolderAdapter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.CardDetailItem;

/**
 * TODO: 做成通用的Listview
 */
public class CardDetailLvActivity extends AlcBaseAdActivity {

    private ListView lv;
    public ViewHolderAdapter<CardDetailItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alc_activity_carddetail);

        List<CardDetailItem> datas = new ArrayList<>();
        // -1 means no title was passed, so the default title is kept.
        int classtype = -1;

        if (getIntent() != null) {
            // Replaces the empty default list with the list passed in the intent.
            datas = (List<CardDetailItem>) getIntent().getSerializableExtra("ext_data");
            classtype = getIntent().getIntExtra("ext_data_1", -1);
        }

        if (-1 != classtype) {
            setTitleRes(classtype);
        }

        //1.Listview
        lv = (ListView) findViewById(R.id.alc_base_listview);
        adapter = new ViewHolderAdapter<>(getLayoutInflater(), new CardDetailRenderer());
        lv.setAdapter(adapter);
        adapter.setItems(datas);
        adapter.notifyDataSetChanged();

    }

    private class CardDetailRenderer implements ItemListener<CardDetailItem> {

        @Override
        public View createView(LayoutInflater inflater, int index, CardDetailItem item) {
            // Inflated with no parent; bindView fills the row afterwards.
            View view = inflater.inflate(R.layout.alc_layout_carddetail_item, null);
            return view;
        }

        @Override
        public void bindView(View v, int index, CardDetailItem item) {
            TextView title = (TextView) v.findViewById(R.id.alc_carddetail_name_text);
            TextView summary = (TextView) v.findViewById(R.id.alc_carddetail_summary_text);
            // Each row shows only the item's name and summary.
            title.setText(item.name);
            summary.setText(item.summary);
        }

        @Override
        public void rebindView(View v, CardDetailItem item) {

        }
    }


}
