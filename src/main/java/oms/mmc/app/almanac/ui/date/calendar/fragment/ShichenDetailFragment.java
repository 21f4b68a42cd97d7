/*
 * Shows details for one shichen of a given day in two styled text blocks. newInstance packs the
 * timestamp, WethHours, shichen index, Lunar object and extra text into arguments, and
 * onViewCreated reads them back. It then loads AlmanacData for the day and builds the first block
 * from that data, Lunar and resource arrays, and the second from arrays indexed directly by the
 * shichen index. shichenIndex must be a valid index into each array used.
 */
package oms.mmc.app.almanac.ui.date.calendar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataFactory;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.module.bean.WethHours;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.ui.fragment.ThemedFragment;

public class ShichenDetailFragment extends ThemedFragment {
    private WethHours wethHours = null;
    private Lunar lunar = null;
    private int shichenIndex;
    private long timestamp;
    private String extraText = "";


    public static ShichenDetailFragment newInstance(long timestamp, WethHours wethHours, int shichenIndex, Lunar lunar, String extraText) {
        ShichenDetailFragment fragment = new ShichenDetailFragment();

        Bundle args = new Bundle();
        args.putLong("ext_data", timestamp);
        args.putSerializable("ext_data_1", wethHours);
        args.putInt("ext_data_2", shichenIndex);
        args.putSerializable("ext_data_3", lunar);
        args.putString("ext_data_4", extraText);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both helpers delegate to SpanUtils.append; appendLine only adds a newline after the text.
     */
    private void appendText(SpannableStringBuilder sb, String text, Object... spans) {
        SpanUtils.append(sb, text, spans);
    }

    private void appendLine(SpannableStringBuilder sb, String text, Object... spans) {
        appendText(sb, text + "\n", spans);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_shichen_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the current time is used and shichenIndex stays 0; with arguments a
        // missing timestamp also defaults to now.
        timestamp = System.currentTimeMillis();
        if (getArguments() != null) {
            timestamp = getArguments().getLong("ext_data", System.currentTimeMillis());
            wethHours = (WethHours) getArguments().getSerializable("ext_data_1");
            shichenIndex = getArguments().getInt("ext_data_2", 0);
            lunar = (Lunar) getArguments().getSerializable("ext_data_3");
            extraText = getArguments().getString("ext_data_4");
        }

        TextView contentText = (TextView) view.findViewById(R.id.alc_shichen_text_detail);
        TextView yangshengText = (TextView) view.findViewById(R.id.alc_shichen_text_yangsheng);

        Calendar dateCal = Calendar.getInstance();
        dateCal.clear();
        dateCal.setTimeInMillis(timestamp);

        AlmanacData data = AlmanacDataLoader.load(getActivity(), dateCal);

        // Per-shichen values for the day; a value of -1 selects the xiong icon below.
        int[] shichenItems = data.shichenxiongji;
        String[] cyclicalTime = AlmanacDataFactory.getCyclicalTimeStrings(data.solarYear, data.solarMonth, data.solarDay);


        //养生文本
        yangshengText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the health screen for the current time, not for the fragment's timestamp.
                ActivityLauncher.openHealthActivity(getActivity(), System.currentTimeMillis());
            }
        });

        //内容文本
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // First block colour; the second block switches to a green colour.
        int color = Color.rgb(118, 11, 0);
        appendText(sb, getString(R.string.alc_shichen_label_shichen, cyclicalTime[shichenIndex]),//时辰
                new ForegroundColorSpan(color), new RelativeSizeSpan(1.4f));

        //时间
        int hourEnd = 0;
        int hourBegin = 0;
        String displayHourBegin;
        String displayHour;

        // Index 0 spans 23:00 to 00:59; any other index i spans (2i-1):00 to (2i):59, e.g. index 3
        // gives 05:00 to 06:59 and index 11 gives 21:00 to 22:59.
        if (shichenIndex == 0) {
            hourBegin = 23;
            hourEnd = shichenIndex * 2;
        } else {
            hourEnd = (shichenIndex) * 2;
            hourBegin = hourEnd - 1;
        }

        displayHourBegin = String.valueOf(hourBegin);
        displayHour = String.valueOf(hourEnd);

        // Hours below 10 get a leading zero, e.g. 5 becomes 05.
        if (hourBegin < 10) {
            displayHourBegin = "0" + hourBegin;
        }

        if (hourEnd < 10) {
            displayHour = "0" + hourEnd;
        }

        // Full-width spaces pad the hour range on both sides.
        String hour = String.format("　%s:00－%s:59　", displayHourBegin, displayHour);
        appendText(sb, hour, new ForegroundColorSpan(color));

        // -1 picks alc_shichen_ic_xiong and any other value alc_shichen_ic_ji; the literal
        // "jixiong" is the text that carries the ImageSpan.
        boolean isJi = shichenItems[shichenIndex] == -1;
        int isBadResId = isJi ? R.drawable.alc_shichen_ic_xiong : R.drawable.alc_shichen_ic_ji;
        appendLine(sb, "jixiong", new ImageSpan(getActivity(), isBadResId, DynamicDrawableSpan.ALIGN_BASELINE));//吉凶

        String xingShen = AlmanacTextFormatter.getShichenXingshen(getActivity(), data.cyclicalDay, shichenIndex);
        appendLine(sb, getString(R.string.alc_shichen_xingshen, xingShen),//星神
                new ForegroundColorSpan(color));

        // Lunar.getCyclicalTime is given the lunar argument; every # in the result is replaced by
        // a space before display.
        String wuxing = Lunar.getNaYingWuXingFromCyclica(Lunar.getCyclicalTime(lunar, shichenIndex));
        wuxing = wuxing.contains("#") ? wuxing.replaceAll("#", " ") : wuxing;
        appendLine(sb, getString(R.string.alc_shichen_wuxing, wuxing),//纳音五行
                new ForegroundColorSpan(color));

        // Offsets the index by six and wraps at twelve: index 0 gives 6 and index 7 gives 1.
        int shengxiaoIndex = (shichenIndex + 6) % 12;
        appendLine(sb, getString(R.string.alc_shichen_shengxiao, getResources().getStringArray(R.array.oms_mmc_animals)[shengxiaoIndex]),//生肖
                new ForegroundColorSpan(color));
        String chuxing = getActivity().getResources().getStringArray(R.array.alc_shichen_chuxing)[shichenIndex];
        appendText(sb, getString(R.string.alc_shichen_chuxing, chuxing),//出行
                new ForegroundColorSpan(color));


        contentText.setText(sb);

        sb = new SpannableStringBuilder();
        color = Color.rgb(66, 113, 11);
        // The second block uses the shichen index directly for oms_mmc_di_zhi and the three alc_ys
        // arrays.
        int di_zhi = shichenIndex;

        appendLine(sb, getString(R.string.alc_shichen_label_yangsheng, getResources().getStringArray(R.array.oms_mmc_di_zhi)[di_zhi]),//地支养生
                new ForegroundColorSpan(color), new RelativeSizeSpan(1.3f));
        appendLine(sb, getString(R.string.alc_shichen_qiguan, getResources().getStringArray(R.array.alc_ys_qiguan)[di_zhi]),
                new ForegroundColorSpan(color));
        appendLine(sb, getString(R.string.alc_shichen_yi, getResources().getStringArray(R.array.alc_ys_yi)[di_zhi]),//宜
                new ForegroundColorSpan(color));
        appendLine(sb, getString(R.string.alc_shichen_ji, getResources().getStringArray(R.array.alc_ys_ji)[di_zhi]),//忌
                new ForegroundColorSpan(color));
        appendText(sb, getString(R.string.alc_health_from_shichen),//取自时辰
                new ForegroundColorSpan(color));


        yangshengText.setText(sb);
    }
}
