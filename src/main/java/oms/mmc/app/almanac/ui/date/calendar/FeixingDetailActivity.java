/*
 * Shows the flying-star chart for the time in the "ext_data" extra. onCreate loads AlmanacData for
 * that time, then showFeixing fills a 3x3 grid: each cell shows a year digit and a month digit,
 * taken from AlmanacDataLoader.getFeixingNumbers, and a day star from the data's feixing matrix.
 * Below the grid, showFeixing builds a styled analysis for the year, month and day from the centre
 * value of each.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.ResourceIds;
import oms.mmc.app.almanac.util.SpanUtils;

/**
 * 飞行星详细
 */
public class FeixingDetailActivity extends AlcBaseAdActivity {

    private AlmanacData almanacData = null;

    /**
     * For a positive num, returns the decimal digit at position plaer, counting from the left from
     * 0; for example 123456789 with plaer 4 gives "5". Zero or a negative num is returned whole,
     * whatever plaer is. The grid asks for positions 0 to 8, so it expects numbers with at least
     * nine digits.
     */
    private String subNumber(int num, int plaer) {
        String value = "";
        if (num > 0) {
            String numstr = String.valueOf(num);
            value = String.valueOf(numstr.charAt(plaer));
        } else {
            value = String.valueOf(num);
        }
        return value;
    }

    /**
     * Parses the chosen digit back to an int, so 123456789 with plaer 4 gives 5.
     */
    private int subNumberToInt(int num, int plaer) {
        int value = 0;
        value = Integer.valueOf(subNumber(num, plaer));
        return value;
    }

    //打开飞行星盘界面
    private void showFeixing() {
        String[] yy = getResources().getStringArray(R.array.alc_card_number_string);
        String[] deat1 = getResources().getStringArray(R.array.alc_data_feixing_desc); //解释 1-9
        String[] deat2 = getResources().getStringArray(R.array.alc_data_feixing_desc2); //解释 1-9
        int[][] feixing = almanacData.feixing;
        int[] from = AlmanacDataLoader.getFeixingNumbers(this, almanacData.lunar);
        findViewById(R.id.alc_card_feixing_xing_layout).setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Row-major cell index 0 to 8; for example i=1, j=2 gives 5.
                int index = i * 3 + j;
                // The three views of each cell are found by name,
                // alc_card_feixing_item_<index>_<0..2>, so the layout must define all 27 ids.
                int id1 = ResourceIds.getIdId(this, String.format("alc_card_feixing_item_%d_%d", index, 0));
                int id2 = ResourceIds.getIdId(this, String.format("alc_card_feixing_item_%d_%d", index, 1));
                int id3 = ResourceIds.getIdId(this, String.format("alc_card_feixing_item_%d_%d", index, 2));

                TextView tv1 = (TextView) findViewById(id1);
                TextView tv2 = (TextView) findViewById(id2);
                TextView tv3 = (TextView) findViewById(id3);
                tv1.setTextSize(18f);
                tv2.setTextSize(18f);
                tv3.setTextSize(20f);

                // The year and month views take the digit at this cell's index; the day view maps
                // the matrix value through the number-name array.
                tv1.setText(subNumber(from[0], index));
                tv2.setText(subNumber(from[1], index));
                tv3.setText(yy[feixing[i][j]]);
            }
        }

        TextView deatTv = (TextView) findViewById(R.id.alc_feixing_analysis_text);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int color = getResources().getColor(R.color.alc_back_font);
        // Position 4 is the centre cell (i=1, j=1). Its digit runs 1 to 9 and is lowered by one to
        // index the description arrays, so 7 picks entry 6; a 0 digit would give -1 and is clamped
        // to 0.
        int index = subNumberToInt(from[0], 4) - 1;
        if (index == -1) {
            index = 0;
        }
        SpanUtils.append(
                ssb,
                getResources().getString(R.string.alc_feixing_year) + "：" + deat1[index], new RelativeSizeSpan(1.2f)
        );
        SpanUtils.append(
                ssb,
                deat2[index], new ForegroundColorSpan(color)
        );
        SpanUtils.append(ssb, "");

        index = subNumberToInt(from[1], 4) - 1;
        if (index == -1) {
            index = 0;
        }
        SpanUtils.append(
                ssb,
                getResources().getString(R.string.alc_feixing_month) + "：" + deat1[index], new RelativeSizeSpan(1.2f)
        );
        SpanUtils.append(
                ssb,
                deat2[index], new ForegroundColorSpan(color)
        );
        SpanUtils.append(ssb, "");

        // The day entry uses the centre of the day matrix in the same 1-to-9 to index way.
        index = feixing[1][1] - 1;
        SpanUtils.append(
                ssb,
                getResources().getString(R.string.alc_feixing_day) + "：" + deat1[index], new RelativeSizeSpan(1.2f)
        );
        SpanUtils.append(
                ssb,
                deat2[index], new ForegroundColorSpan(color)
        );
        SpanUtils.append(ssb, "");

        deatTv.setText(ssb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_feixingdetails);
        setTitleRes(R.string.alc_card_title_feixing);

        Calendar time = Calendar.getInstance();
        if (getIntent() != null) {
            // The stored time replaces the current time; a missing extra gives 0, the epoch, not
            // now.
            time.setTimeInMillis(getIntent().getLongExtra("ext_data", 0));
        }

        almanacData = AlmanacDataLoader.load(this, time);
        showFeixing();
    }
}
