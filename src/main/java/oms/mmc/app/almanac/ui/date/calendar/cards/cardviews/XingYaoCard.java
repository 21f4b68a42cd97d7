/*
 * Fills a card of five lines for one day: rilu, liuyao, taishen, jinfujing and wuhou. Each line
 * has a heading at 1.2 times the text size in the card-name color, followed by a value. Most
 * values are looked up by indexing a string array with a field of the day's data. Tapping the card
 * logs the event and opens the xingyao detail screen for that day.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.SpanUtils;

public class XingYaoCard extends BaseCard {
    /**
     * Inflated once and reused; bindView reads its views from this field, so createView must run
     * first.
     */
    private View rootView;

    public XingYaoCard(Context content) {
        super(content);
    }

    @Override
    protected String getEventName() {
        return "每日星耀";
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int days, AlmanacData solarData) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.alc_card_xingyao, null);
        }
        return rootView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState, int days, final AlmanacData data) {
        TextView riluText = (TextView) rootView.findViewById(R.id.alc_card_feixing_rilu);//日禄
        TextView liuyaoText = (TextView) rootView.findViewById(R.id.alc_card_feixing_liuyao);//六曜
        TextView taishenText = (TextView) rootView.findViewById(R.id.alc_card_feixing_feixing);//胎神
        TextView jinfuText = (TextView) rootView.findViewById(R.id.alc_card_feixing_jinfujing);//金符经
        TextView wuhouText = (TextView) rootView.findViewById(R.id.alc_card_feixing_wuhou);//物候

        // The card-name color resource, read through getInt, is applied to every heading below.
        int contentColor = getInt(R.color.alc_card_name_color);

        // 日禄
        final SpannableStringBuilder riluBuilder = new SpannableStringBuilder();
        // Each heading gets its own new size and color spans.
        SpanUtils.appendWithSpans(riluBuilder, getString(R.string.alc_card_feixing_rilu), new RelativeSizeSpan(1.2f), new ForegroundColorSpan(contentColor));
        SpanUtils.appendWithSpans(riluBuilder, "");
        // data.luHu indexes the earthly-branch array, and the branch is put into the hulu format
        // string.
        SpanUtils.appendWithSpans(riluBuilder, getFormattedString(R.string.alc_card_feixing_hulu, new Object[] { getStringArray(R.array.oms_mmc_di_zhi)[data.luHu] }));
        // A luJin of -1 means no jin part, so the line shows only the hulu text. Any other value
        // indexes the heavenly-stem array.
        if (-1 != data.luJin) {
            SpanUtils.append(riluBuilder, getFormattedString(R.string.alc_card_feixing_jinlu, new Object[] { getStringArray(R.array.oms_mmc_tian_gan)[data.luJin] }));
        }
        riluText.setText(riluBuilder);

        // 六曜
        final SpannableStringBuilder liuyaoBuilder = new SpannableStringBuilder();
        SpanUtils.appendWithSpans(liuyaoBuilder, getString(R.string.alc_card_feixing_liuyao), new RelativeSizeSpan(1.2f), new ForegroundColorSpan(contentColor));
        SpanUtils.appendWithSpans(liuyaoBuilder, "");
        // data.liuyao must be a valid index into the liuyao array, or this line throws.
        SpanUtils.append(liuyaoBuilder, getStringArray(R.array.alc_data_liuyao)[data.liuyao]);
        liuyaoText.setText(liuyaoBuilder);

        // 胎神
        String taishen = data.taishen;
        SpannableStringBuilder taishenBuilder = new SpannableStringBuilder();
        SpanUtils.appendWithSpans(taishenBuilder, getString(R.string.alc_card_feixing_taishen), new RelativeSizeSpan(1.2f), new ForegroundColorSpan(contentColor));
        SpanUtils.appendWithSpans(taishenBuilder, "");
        // taishen is the only value taken directly as text from the data instead of from an array.
        SpanUtils.appendWithSpans(taishenBuilder, taishen);
        taishenText.setText(taishenBuilder);

        // 金符经
        final SpannableStringBuilder jinfujingBuilder = new SpannableStringBuilder();
        SpanUtils.appendWithSpans(jinfujingBuilder, getString(R.string.alc_card_feixing_jinfujing), new RelativeSizeSpan(1.2f), new ForegroundColorSpan(contentColor));
        SpanUtils.appendWithSpans(jinfujingBuilder, "");
        SpanUtils.append(jinfujingBuilder, getStringArray(R.array.alc_data_jinfujing)[data.jinfujing]);
        jinfuText.setText(jinfujingBuilder);

        // 物候
        final SpannableStringBuilder wuhouBuilder = new SpannableStringBuilder();
        SpanUtils.appendWithSpans(wuhouBuilder, getString(R.string.alc_card_feixing_wuhou), new RelativeSizeSpan(1.2f), new ForegroundColorSpan(contentColor));
        SpanUtils.appendWithSpans(wuhouBuilder, "");
        SpanUtils.appendWithSpans(wuhouBuilder, getStringArray(R.array.alc_data_wuhou)[data.wuhou]);
        wuhouText.setText(wuhouBuilder);

        // The listener is set again on each bind, so it uses the day passed most recently.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logXingyaoCard(getContext());
                ActivityLauncher.openXingyaoDetail(getContext(), data.solar.getTimeInMillis());
            }
        });
    }
}
