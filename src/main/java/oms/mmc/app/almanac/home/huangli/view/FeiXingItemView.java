/*
 * Fills the flying-star card as a 3x3 grid and three description lines. For each cell index 0 to
 * 8, the year and month cells show the digit at that index of the two loader numbers, and the day
 * cell shows the name picked by the data's feixing matrix. The centre cell (index 4) selects each
 * description. A click on either bound area opens the detail screen for the card's solar date.
 */
package oms.mmc.app.almanac.home.huangli.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velviria.util.StringResources;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.ResourceIds;

public class FeiXingItemView extends BaseCardHolder {

    /**
     * Kept from bind so onClick opens the detail screen for the date last bound.
     */
    private AlmanacData currentData;

    private String[] cardNumberNames;
    private String[] feixingDescs;

    public FeiXingItemView(Context context) {
        super(context);
        this.cardNumberNames = StringResources.getStringArray(R.array.alc_card_number_string);
        this.feixingDescs = StringResources.getStringArray(R.array.alc_data_feixing_desc);
    }

    /**
     * A zero or negative number comes back whole; otherwise the decimal character at i, so
     * digitAt(123456789, 4) is "5". A positive number with fewer than i+1 digits throws
     * StringIndexOutOfBoundsException, so the grid needs nine digits.
     */
    private String digitAt(int number, int i) {
        if (number <= 0) {
            return String.valueOf(number);
        }
        return String.valueOf(String.valueOf(number).charAt(i));
    }

    private void bindFeiXing(View view, AlmanacData data) {
        int[][] feixings = data.feixing;
        int[] datas = AlmanacDataLoader.getFeixingNumbers(getContext(), data.lunar);
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                // Example: j = 1, i = 2 gives index 5 and views alc_card_feixing_item_5_0, _5_1
                // and _5_2.
                int index = 3 * j + i;

                int year_itemId = ResourceIds.getIdId(getContext(), String.format("alc_card_feixing_item_%d_%d", index, 0));
                int month_itemId = ResourceIds.getIdId(getContext(), String.format("alc_card_feixing_item_%d_%d", index, 1));
                int day_itemId = ResourceIds.getIdId(getContext(), String.format("alc_card_feixing_item_%d_%d", index, 2));

                TextView tv_year = view.findViewById(year_itemId);
                TextView tv_month = view.findViewById(month_itemId);
                TextView tv_day = view.findViewById(day_itemId);

                tv_year.setText(digitAt(datas[0], index));
                tv_month.setText(digitAt(datas[1], index));
                // Each feixing value indexes the number names directly.
                tv_day.setText(cardNumberNames[feixings[j][i]]);
            }
        }

        TextView tv_qi = view.findViewById(R.id.alc_card_feixing_year_text);
        TextView tv_se = view.findViewById(R.id.alc_card_feixing_month_text);
        TextView tv_xiang = view.findViewById(R.id.alc_card_feixing_day_text);
        // 年、月数字为0时容错取第一项描述
        int year_index = parseDigit(datas[0], 4) - 1;
        int month_index = parseDigit(datas[1], 4) - 1;
        int day_index = feixings[1][1] - 1;
        tv_qi.setText(feixingDescs[year_index == -1 ? 0 : year_index]);
        tv_se.setText(feixingDescs[month_index == -1 ? 0 : month_index]);
        // The day index has no such fallback, so the centre feixing value must be at least 1.
        tv_xiang.setText(feixingDescs[day_index]);
    }

    private int parseDigit(int number, int i) {
        return Integer.valueOf(digitAt(number, i));
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        currentData = (AlmanacData) data;
        // Both areas share this listener; onClick routes both ids to the same screen.
        holder.getView(R.id.alc_card_feixing_xing_layout).setOnClickListener(this);
        holder.getView(R.id.alc_home_hl_feixing_ll).setOnClickListener(this);
        bindFeiXing(holder.itemView, currentData);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, before any id-specific action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.alc_card_feixing_xing_layout:
            case R.id.alc_home_hl_feixing_ll:
                ActivityLauncher.openFeixingDetail(getContext(), currentData.solar.getTimeInMillis());
                break;
        }
    }
}
