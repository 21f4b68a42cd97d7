/*
 * Renders one tab of explanation text for a day's almanac entry into a single TextView.
 * newInstance packs the tab type and a time into the arguments. onViewCreated reads them back,
 * loads the almanac data for that moment and appends text according to the type. For the YI, JI,
 * JISHEN and XIONGSHEN tabs, the day's items are split and each is looked up in a key list, with
 * its explanation taken from a parallel value list. PZ builds three labelled descriptions from the
 * day's stem, branch and jianchu index. Text is only appended, so the view shows every piece in
 * order.
 */
package oms.mmc.app.almanac.ui.date.calendar.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.ui.fragment.ThemedFragment;

public class TabCardDetailFragment extends ThemedFragment {

    /**
     * Stays null unless the arguments carry a type; the switch in onViewCreated dereferences it,
     * so the fragment must be created through newInstance.
     */
    private TType type = null;
    private AlmanacData almanac = null;

    public enum TType {
        YI, JI, PZ, JISHEN, XIONGSHEN
    }

    /**
     * timeInMillis is in milliseconds; the argument keys here must match the ones read back in
     * onViewCreated.
     */
    public static TabCardDetailFragment newInstance(TType tType, long timeInMillis) {
        TabCardDetailFragment fragment = new TabCardDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ext_data", tType);
        args.putLong("ext_data_1", timeInMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_tabdetails, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, or without the time key, the current moment is used.
        long time = System.currentTimeMillis();
        if (getArguments() != null) {
            type = (TType) getArguments().getSerializable("ext_data");
            time = getArguments().getLong("ext_data_1", System.currentTimeMillis());
        }

        Calendar solar = Calendar.getInstance();
        solar.clear();
        solar.setTimeInMillis(time);

        if (type == TType.YI || type == TType.JI || type == TType.PZ) {
            almanac = AlmanacDataLoader.load(getActivity(), solar);
        } else {
            almanac = AlmanacDataLoader.load(getActivity(), solar);
        }

        TextView analysisView = (TextView) findViewById(R.id.alc_tabcard_analysis_text);
        // The two shen tabs get an introductory paragraph before their item list.
        if (type == TType.JISHEN) {
            analysisView.append(getResources().getString(R.string.almanac_jishen_yichu_analysis));
            analysisView.append("\n\n");
        }
        if (type == TType.XIONGSHEN) {
            analysisView.append(getResources().getString(R.string.almanac_xiongshen_yiji_analysis));
            analysisView.append("\n\n");
        }

        switch (type) {
            case YI:
            case JI:
                appendYiJi(analysisView);
                break;
            case JISHEN:
            case XIONGSHEN:
                appendJiShen(analysisView);
                break;
            case PZ:
                appendPengZu(analysisView);
                break;
        }

        // YI and JI end with a declaration block, which is left out when LocaleUtils.languageMode
        // is 4.
        if (type == TType.YI || type == TType.JI) {
            analysisView.append("\n\n\n\n");
            if (4 != LocaleUtils.languageMode) {
                analysisView.append(new SpannableString(getString(R.string.alc_yiji_declare_title)));
                analysisView.append("\n");
                analysisView.append(getString(R.string.alc_yiji_declare_content));
                analysisView.append("\n\n");
            }
        }
    }

    /**
     * For each item, the position is looked up in keys. A match appends the item enlarged 1.2
     * times, followed by the value at the same index in the given colour. A miss appends the item
     * as plain text plus a newline. indexOf returns the first match for duplicate keys. Null info
     * appends nothing. Example: info {"A","B"}, keys {"B"}, values {"vb"} gives "A\n", then B
     * enlarged and "vb" coloured.
     */
    private void appendPairs(List<String> keys, List<String> values, String[] info, TextView analysisView) {
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.length; i++) {
            int index = keys.indexOf(info[i]);
            if (index == -1) {
                analysisView.append(info[i]);
                analysisView.append("\n");
            } else {
                int color = getResources().getColor(R.color.alc_back_font);
                SpannableStringBuilder ssk = new SpannableStringBuilder();
                SpanUtils.appendSpan(ssk, info[i], new RelativeSizeSpan(1.2f));
                SpanUtils.appendSpan(ssk, values.get(index), new ForegroundColorSpan(color));
                SpanUtils.appendSpan(ssk, "");
                analysisView.append(ssk);
            }
        }
    }

    private void appendYiJi(TextView analysisView) {
        // Keys and values are each built from two arrays joined in the same order. Index i of one
        // matches index i of the other only if each pair of arrays has equal lengths.
        List<String> keys = new ArrayList<String>();
        String[] yiji = getResources().getStringArray(R.array.almanac_yiji_list);
        String[] yiji2 = getResources().getStringArray(R.array.almanac_yiji_list2);

        for (String key : yiji) {
            keys.add(key);
        }
        for (String key : yiji2) {
            keys.add(key);
        }


        List<String> values = new ArrayList<String>();
        String[] yijiAnaly = getResources().getStringArray(R.array.almanac_yiji_analysis);
        String[] yijiAnaly2 = getResources().getStringArray(R.array.almanac_yiji_analysis2);
        for (String value : yijiAnaly) {
            values.add(value);
        }
        for (String value : yijiAnaly2) {
            values.add(value);
        }

        String[] info = null;
        // Any other type leaves info null, so appendPairs adds nothing.
        switch (type) {
            case YI:
                // An empty item string is not split, leaving info null.
                if (!TextUtils.isEmpty(almanac.yidata.toString())) {
                    info = AlmanacTextFormatter.splitItems(almanac.yidata.toString());
                }
                break;
            case JI:
                if (!TextUtils.isEmpty(almanac.jidata.toString())) {
                    info = AlmanacTextFormatter.splitItems(almanac.jidata.toString());
                }
                break;
            default:
                break;
        }

        appendPairs(keys, values, info, analysisView);
    }

    private void appendJiShen(TextView analysisView) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        String[] info = null;
        // Each shen type uses its own key and value arrays, filled in parallel order.
        switch (type) {
            case JISHEN:
                String[] jsKeys = getResources().getStringArray(R.array.almanac_jishen_yichu_key);
                for (String key : jsKeys) {
                    keys.add(key);
                }
                String[] yiChuValues = getResources().getStringArray(R.array.almanac_jishen_yichu_value);
                for (String value : yiChuValues) {
                    values.add(value);
                }
                if (!TextUtils.isEmpty(almanac.jishen)) {
                    info = AlmanacTextFormatter.splitItems(almanac.jishen);
                }
                break;
            case XIONGSHEN:
                String[] xsKeys = getResources().getStringArray(R.array.almanac_xiongshen_yiji_key);
                for (String key : xsKeys) {
                    keys.add(key);
                }
                String[] yiJiValues = getResources().getStringArray(R.array.almanac_xiongshen_yiji_value);
                for (String value : yiJiValues) {
                    values.add(value);
                }
                if (!TextUtils.isEmpty(almanac.xiongshen)) {
                    info = AlmanacTextFormatter.splitItems(almanac.xiongshen);
                }
                break;
            default:
                break;
        }

        appendPairs(keys, values, info, analysisView);
    }

    private void appendPengZu(TextView analysisView) {
        // The stem and branch indices from cyclicalDay, and jianchu, index directly into the
        // arrays below. Each array needs an entry for every value these can take.
        int gindex = Lunar.getTianGanIndex(almanac.cyclicalDay);
        int zindex = Lunar.getDiZhiIndex(almanac.cyclicalDay);
        int jcindex = almanac.jianchu;

        String[] gan = getResources().getStringArray(R.array.alc_pz_gan_label);
        String gan_do = gan[gindex];
        String[] gan_zian = getResources().getStringArray(R.array.alc_pz_gan_desc);
        String gan_zian_do = gan_zian[gindex];
        String[] zhi = getResources().getStringArray(R.array.alc_pz_zhi_label);
        String zhi_do = zhi[zindex];
        String[] zhi_daya = getResources().getStringArray(R.array.alc_pz_zhi_desc);
        String zhi_daya_do = zhi_daya[zindex];
        String[] jc = getResources().getStringArray(R.array.alc_pz_jianchu_label);
        // Full-width commas in the jianchu label are replaced with spaces.
        String jc_do = jc[jcindex].replaceAll("，", " ");
        String[] jc_dc = getResources().getStringArray(R.array.alc_pz_jianchu_desc);
        String jc_dc_do = jc_dc[jcindex];

        int c = getResources().getColor(R.color.alc_card_tabcard_content_color);
        // Three groups are built in order (stem, branch, jianchu), each a 1.2 times label followed
        // by its coloured description.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpanUtils.appendSpan(ssb, gan_do, new RelativeSizeSpan(1.2f));
        SpanUtils.appendSpan(ssb, gan_zian_do, new ForegroundColorSpan(c));
        SpanUtils.appendSpan(ssb, "");
        SpanUtils.appendSpan(ssb, zhi_do, new RelativeSizeSpan(1.2f));
        SpanUtils.appendSpan(ssb, zhi_daya_do, new ForegroundColorSpan(c));
        SpanUtils.appendSpan(ssb, "");
        SpanUtils.appendSpan(ssb, jc_do, new RelativeSizeSpan(1.2f));
        SpanUtils.appendSpan(ssb, jc_dc_do, new ForegroundColorSpan(c));

        analysisView.append(ssb);
    }
}
