/*
 * Builds a single text page for one day. It shows a xingshen section, followed by the day's gan
 * and zhi elements, nayin, xingxiu and jianchu rows, their explanations and a baiji line. onCreate
 * reads the time from "ext_data", and loadData loads AlmanacData for that time and calls the two
 * append methods. Every row goes into the same TextView through appendRow, so the order of calls
 * is the order on screen.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.util.SpanUtils;

public class XingxiuDetailActivity extends AlcBaseAdActivity {

    private long time;

    private TextView contentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alc_fragment_tabdetails);
        setTitleText(R.string.alc_card_title_xingxiu);

        time = System.currentTimeMillis();
        if (getIntent() != null) {
            time = getIntent().getLongExtra("ext_data", System.currentTimeMillis());
        }

        contentView = (TextView) findViewById(R.id.alc_tabcard_analysis_text);


        loadData();
    }

    /**
     * The almanac data is loaded once and feeds both sections. appendZhiriXingshen runs first so
     * its section sits at the top of the text.
     */
    private void loadData() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(time);

        AlmanacData data = AlmanacDataLoader.load(this, calendar);
        appendZhiriXingshen(data);

        appendXingxiuDetail(data);
    }


    /**
     * Appends one line: name scaled to 1.2 times the text size, desc in the card content colour,
     * then a newline. An empty name or desc gives a line holding only the other part.
     */
    private void appendRow(String name, String desc) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int color = getResources().getColor(R.color.alc_card_tabcard_content_color);
        ForegroundColorSpan span = new ForegroundColorSpan(color);

        SpanUtils.appendSpan(ssb, name, new RelativeSizeSpan(1.2f));
        SpanUtils.appendSpan(ssb, desc, span);
        contentView.append(ssb);
        contentView.append("\n");
    }

    /**
     * 追加值日星神
     */
    private void appendZhiriXingshen(AlmanacData data) {
        // Uses the first analysis entry that starts with the day's xingshen string. If no entry
        // starts with it, the content row is left empty.
        String xingshenChar = data.xingshenStr;
        String[] xingshen = getResources().getStringArray(R.array.almanac_zhirixingshen_analysis);

        String xingshenContent = "";
        for (int i = 0, size = xingshen.length; i < size; i++) {
            String item = xingshen[i];
            if (item.startsWith(xingshenChar)) {
                xingshenContent = item;
                break;
            }
        }

        // A title row with an empty description, then a row with only the description, so the
        // analysis text sits on its own line under the title.
        String name = getString(R.string.almanac_huangli_zhirixingchen);
        String desc = "";
        appendRow(name, desc);

        name = "";
        desc = xingshenContent;
        appendRow(name, desc);

        contentView.append("\n");
    }

    /**
     * 追加星宿
     */
    private void appendXingxiuDetail(AlmanacData data) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpanUtils.appendSpan(ssb, getString(R.string.almanac_wuxingjianchu_title), new RelativeSizeSpan(1.2f));
        contentView.append(ssb);
        contentView.append("\n");

        // Both the tianGan and the diZhi text come from the day's cyclical index.
        String tianGan = Lunar.getTianGanString(Lunar.getTianGanIndex(data.cyclicalDay));
        String diZhi = Lunar.getDiZhiString(Lunar.getDiZhiIndex(data.cyclicalDay));

        //内容
        String xingXiu = data.xingXiuStr;
        String JianChu = data.jianChuStr;
        //可能包含 # 分隔符
        String nayinwuxing = data.nayinwuxingStr;
        // Keeps only the text before the first '#', so "A#B" becomes "A". Strings without '#' are
        // used whole.
        nayinwuxing = nayinwuxing.contains("#") ? nayinwuxing.substring(0, nayinwuxing.indexOf("#")) : nayinwuxing;

        String name = "";
        String desc = "";

        String formatKe = "";

        formatKe = getString(R.string.alc_xingxiu_detail_gan, tianGan, data.tianGanWuXingStr);
        // The formatted string is split after its fifth character. The first five characters
        // become the enlarged name and the rest becomes the coloured description.
        appendRow(formatKe.substring(0, 5), formatKe.substring(5, formatKe.length()));

        formatKe = getString(R.string.alc_xingxiu_detail_zhi, diZhi, data.diZhiWuXingStr);
        appendRow(formatKe.substring(0, 5), formatKe.substring(5, formatKe.length()));

        name = getString(R.string.alc_xingxiu_detail_nayin);
        desc = nayinwuxing;
        appendRow(name, desc);


        name = getString(R.string.alc_xingxiu_detail_xingxiu);
        desc = xingXiu;
        appendRow(name, desc);

        name = getString(R.string.alc_xingxiu_detail_jianchu);
        desc = JianChu;
        appendRow(name, desc);

        contentView.append("\n");


        // 星宿解释
        String[] xingxiu = getResources().getStringArray(R.array.almanac_xingxiu_analysis);
        for (int i = 0, size = xingxiu.length; i < size; i++) {
            String xiu = xingxiu[i];
            // Only the first matching entry is used. Its text after the first '#' becomes the
            // description, or the whole entry when it has no '#'.
            if (xiu.startsWith(xingXiu)) {
                name = xingXiu + "：";
                if (xiu.contains("#")) {
                    desc = xiu.substring(xiu.indexOf("#") + 1, xiu.length());
                } else {
                    desc = xiu;
                }
                appendRow(name, desc);
                break;
            }
        }

        contentView.append("\n");

        // 建除解释
        String[] jianchu = getResources().getStringArray(R.array.almanac_jianchu_analysis);
        // ji records which jianchu entry matched and later indexes the pz label and description
        // arrays, so those arrays must follow the same order. With no match ji stays 0 and the
        // first pz entry is shown. For example, a match at index 3 shows pzLabel[3] and pzDesc[3].
        int ji = 0;
        for (int i = 0, size = jianchu.length; i < size; i++) {
            String item = jianchu[i];
            if (item.startsWith(JianChu)) {
                ji = i;
                name = JianChu + "：";
                if (item.contains("#")) {
                    desc = item.substring(item.indexOf("#") + 1, item.length());
                } else {
                    desc = item;
                }
                appendRow(name, desc);
                break;
            }
        }

        contentView.append("\n");

        // 百忌
        String[] pzLabel = getResources().getStringArray(R.array.alc_pz_jianchu_label);
        String[] pzDesc = getResources().getStringArray(R.array.alc_pz_jianchu_desc);
        String pzTitle = getResources().getString(R.string.almanac_huangli_baiji);
        appendRow(pzTitle + "：", pzLabel[ji] + "：" + pzDesc[ji]);

        contentView.append("\n");
    }


}
