/*
 * Fills a three-by-three grid from AlmanacData, plus three description lines and a click that
 * opens the detail screen. Each cell gets one digit of the year number on top, one digit of the
 * month number below, and a string for the day's feixing value in the centre. createView inflates
 * the layout once and clears the remembered data, and bindView skips all work when the lunar date
 * string matches the last bound one.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.ResourceIds;

public class FeixingCardView extends BaseCard {

    private View rootView;
    private AlmanacData almanacData;
    private String[] numberStrings = getStringArray(R.array.alc_card_number_string);
    private String[] descStrings = getStringArray(R.array.alc_data_feixing_desc);

    public FeixingCardView(Context context) {
        super(context);
    }

    /**
     * Returns the decimal digit at position index of a positive num; for example, num 123456789
     * and index 4 give "5". A positive num needs more than index digits or charAt throws. For zero
     * or negative num the whole number is returned, so 0 gives "0" for every cell.
     */
    private String digitAt(int num, int index) {
        String result;
        if (num > 0) {
            result = String.valueOf(String.valueOf(num).charAt(index));
        } else {
            result = String.valueOf(num);
        }
        return result;
    }

    private void bindGrid(View contentView, final AlmanacData almanacData) {
        Context context = getContext();
        int[][] feixing = almanacData.feixing;
        int[] lunarDigits = AlmanacDataLoader.getFeixingNumbers(context, almanacData.lunar);
        // Cells run row by row with index = i * 3 + j, so row 2 column 1 is cell 7, and its views
        // are alc_card_feixing_item_7_0 to alc_card_feixing_item_7_2.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                int resId1 = ResourceIds.getIdId(context, String.format("alc_card_feixing_item_%d_%d", index, 0));
                int resId2 = ResourceIds.getIdId(context, String.format("alc_card_feixing_item_%d_%d", index, 1));
                int resId3 = ResourceIds.getIdId(context, String.format("alc_card_feixing_item_%d_%d", index, 2));

                TextView tvUp = (TextView) contentView.findViewById(resId1);
                TextView tvBelow = (TextView) contentView.findViewById(resId2);
                TextView tvCenter = (TextView) contentView.findViewById(resId3);

                tvUp.setText(digitAt(lunarDigits[0], index));
                tvBelow.setText(digitAt(lunarDigits[1], index));
                // Each feixing value indexes numberStrings directly, so it must lie within that
                // array.
                tvCenter.setText(numberStrings[feixing[i][j]]);
            }
        }

        TextView tvYear = (TextView) contentView.findViewById(R.id.alc_card_feixing_year_text);
        TextView tvMonth = (TextView) contentView.findViewById(R.id.alc_card_feixing_month_text);
        TextView tvDay = (TextView) contentView.findViewById(R.id.alc_card_feixing_day_text);

        // Digit 4 is the centre cell. It is shifted to a zero-based index, and a centre digit of
        // 0, which gives -1, falls back to the first description. For example, a centre digit of 5
        // selects descStrings[4].
        int year = parseDigit(lunarDigits[0], 4) - 1;
        int month = parseDigit(lunarDigits[1], 4) - 1;

        tvYear.setText(descStrings[(year == -1 ? 0 : year)]);
        tvMonth.setText(descStrings[(month == -1 ? 0 : month)]);
        // The day line uses the centre of the day grid, which must be at least 1.
        tvDay.setText(descStrings[feixing[1][1] - 1]);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logJiugongCard(getContext());
                ActivityLauncher.openFeixingDetail(getContext(), almanacData.solar.getTimeInMillis());
            }
        });
    }

    private int parseDigit(int num, int index) {
        return Integer.valueOf(digitAt(num, index));
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle sis, int index, AlmanacData almanacData) {
        // Clearing the remembered data forces the next bindView to redraw, since the reused
        // rootView may still show another date.
        this.almanacData = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_feixing, null);
        }
        return rootView;
    }

    @Override
    public void bindView(View contentView, Bundle sis, int index, AlmanacData almanacData) {
        // Binding the same day again returns early and leaves the grid and click listener as they
        // are.
        if (this.almanacData != null && this.almanacData.lunarDateStr.equals(almanacData.lunarDateStr)) {
            return;
        }
        com.nostra13.universalimageloader.utils.L.i("[CardView] 九宫飞星:onUpdateView..." );

        this.almanacData = almanacData;

        View xingLayout = rootView.findViewById(R.id.alc_card_feixing_xing_layout);

        if (xingLayout.getWidth() != xingLayout.getHeight()) {
            xingLayout.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        bindGrid(rootView, almanacData);
    }

    @Override
    public void bindViewWithFlag(View contentView, Bundle sis, int index, AlmanacData almanacData, boolean needUpdate) {
        // When needUpdate is false nothing is rebound; otherwise BaseCard's own handling runs.
        if (!needUpdate) {
            return;
        }
        super.bindViewWithFlag(contentView, sis, index, almanacData, needUpdate);
    }

    @Override
    protected String getEventName() {
        return "九宫飞星";
    }
}
