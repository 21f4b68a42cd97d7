package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.SpanUtils;

/**
 * 星曜详细：the day's 日禄, 六曜, 胎神, 金符经 and 物候 (the rows of XingYaoCard), one label and its text a row.
 */
public class XingyaoDetailActivity extends AlcBaseAdActivity {

    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_xingyao_detail);
        setTitleText(R.string.alc_card_title_xingyao);

        Calendar time = Calendar.getInstance();
        if (getIntent() != null) {
            time.setTimeInMillis(getIntent().getLongExtra("ext_data", System.currentTimeMillis()));
        }
        contentView = (TextView) findViewById(R.id.alc_xingyao_analysis_text);
        showData(AlmanacDataLoader.load(this, time));
    }

    private void showData(AlmanacData data) {
        // 日禄：贵人 from the branches, 禄 from the stems when there is one (luJin -1 means none).
        String rilu = getString(R.string.alc_card_feixing_hulu, getResources().getStringArray(R.array.oms_mmc_di_zhi)[data.luHu]);
        if (-1 != data.luJin) {
            rilu += "\n" + getString(R.string.alc_card_feixing_jinlu, getResources().getStringArray(R.array.oms_mmc_tian_gan)[data.luJin]);
        }
        appendRow(getString(R.string.alc_card_feixing_rilu), rilu);
        appendRow(getString(R.string.alc_card_feixing_liuyao), getResources().getStringArray(R.array.alc_data_liuyao)[data.liuyao]);
        appendRow(getString(R.string.alc_card_feixing_taishen), data.taishen);
        appendRow(getString(R.string.alc_card_feixing_jinfujing), getResources().getStringArray(R.array.alc_data_jinfujing)[data.jinfujing]);
        appendRow(getString(R.string.alc_card_feixing_wuhou), getResources().getStringArray(R.array.alc_data_wuhou)[data.wuhou]);
    }

    /**
     * The label at 1.2 times size in the card name colour, then the text on the next line and an empty line.
     */
    private void appendRow(String name, String desc) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int color = getResources().getColor(R.color.alc_card_name_color);
        SpanUtils.appendSpan(ssb, name, new RelativeSizeSpan(1.2f), new ForegroundColorSpan(color));
        contentView.append(ssb);
        contentView.append("\n");
        contentView.append(desc);
        contentView.append("\n\n");
    }
}
