/*
 * Fills a card of four labelled lines for one day: zhiri, jianchu, nayin and xingxiu. Each line is
 * a name part in one color followed by a value part in another. Tapping the card opens the xingxiu
 * detail screen for that day.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.SpanUtils;

//星宿月建
public class XingXiuCard extends BaseCard {
    /**
     * Inflated once and reused. bindView reads its views from this field rather than from its view
     * argument, so createView must run first.
     */
    private View rootView;

    public XingXiuCard(Context content) {
        super(content);
    }

    @Override
    protected String getEventName() {
        return "星宿月建";
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int days, final AlmanacData data) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.alc_card_xingxiu, null);
        }
        return rootView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState, int days, final AlmanacData data) {
        TextView zhiriText = (TextView) rootView.findViewById(R.id.alc_card_zhiri_text);//执日
        TextView jianchuText = (TextView) rootView.findViewById(R.id.alc_card_jianchu_text);//建除
        TextView nayinText = (TextView) rootView.findViewById(R.id.alc_card_nayin_text);//纳音
        TextView xingxiuText = (TextView) rootView.findViewById(R.id.alc_card_xingxiu_text);//星宿

        ForegroundColorSpan nameSpan = new ForegroundColorSpan(StringResources.getColor(R.color.alc_card_name_color));
        ForegroundColorSpan valueSpan = new ForegroundColorSpan(StringResources.getColor(R.color.alc_card_content_color));

        //执日
        SpannableStringBuilder zhiriString = new SpannableStringBuilder();
        // data.xingshen indexes both arrays, so they must have the same length and order. The
        // shown value is the entry from the first array followed by the matching entry from the
        // second.
        String []sShen = getStringArray(R.array.almanac_zhirixingshen);
        String []shenDao = getStringArray(R.array.almanac_zhirixingshen_dao);
        SpanUtils.append(zhiriString, getString(R.string.alc_card_xingxiu_zhiri)+"  ", nameSpan);
        SpanUtils.append(zhiriString, sShen[data.xingshen]+shenDao[data.xingshen], valueSpan);
        zhiriText.setText(zhiriString);

        //建除
        SpannableStringBuilder jianchuString = new SpannableStringBuilder();
        SpanUtils.append(jianchuString, getString(R.string.alc_card_xingxiu_jianchu)+"  ", nameSpan);
        // The day's jianChuStr is put into the formatted day string, which becomes the value part.
        SpanUtils.append(jianchuString, getFormattedString(R.string.alc_card_xingxiu_jianchu_day, new Object[]{data.jianChuStr}), valueSpan);
        jianchuText.setText(jianchuString);

        //纳音
        String w = AlmanacTextFormatter.format(data.cyclicalDayStr);
        SpannableStringBuilder nayinString = new SpannableStringBuilder();
        SpanUtils.append(nayinString, getString(R.string.alc_card_xingxiu_nayin)+"  ", nameSpan);
        // The value is the ganzhi form of the cyclical day string followed directly by the nayin
        // wuxing text.
        SpanUtils.append(nayinString, AlmanacTextFormatter.formatGanZhi(data.cyclicalDayStr) + data.nayinwuxingStr, valueSpan);
        nayinText.setText(nayinString);


        //星宿
        String[] xingxiuKeys = getStringArray(R.array.almanac_xingxiu_key);
        // Takes the first key that starts with data.xingXiuStr and shows the whole key. If no key
        // matches, the index stays 0 and the first key is shown.
        int xingxiuIndex = 0;
        for (int i = 0; i < xingxiuKeys.length; i++) {
            String key = xingxiuKeys[i];
            if (key.startsWith(data.xingXiuStr)) {
                xingxiuIndex = i;
                break;
            }
        }
        SpannableStringBuilder xingxiuString = new SpannableStringBuilder();
        SpanUtils.append(xingxiuString, getString(R.string.alc_card_xingxiu_xingxiu)+"  ", nameSpan);
        SpanUtils.append(xingxiuString, xingxiuKeys[xingxiuIndex], valueSpan);
        xingxiuText.setText(xingxiuString);


        // A new listener is set on each bind, so it holds the latest day's data. It opens the
        // detail screen for data.solar's time in milliseconds and then logs the event.
        rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivityLauncher.openXingxiuDetail(getContext(), data.solar.getTimeInMillis());
                EventLogger.logXingxiuCard(getContext());
            }
        });
    }
}
