/*
 * Card showing the twelve two-hour periods of the bound day with their stem-branch names and good
 * or bad marks, highlighting the period that holds the current clock hour. bindView recomputes
 * only when the lunar date string differs from the last bound data, and createView resets that
 * memory. Each period's stem and branch are stepped from the day's first period by the period
 * number. The good or bad label and its colour come from shichenxiongji. A summary line describes
 * the current period, and a click logs an event and opens the period detail screen for that day.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.LunarTextResources;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.SpanUtils;

public class ShichenCard extends BaseCard {

    /**
     * One slot per period, refilled on each recompute from the ids alc_card_shichen_time_0 through
     * alc_card_shichen_time_11.
     */
    private CheckedTextView[] timeViews = new CheckedTextView[12];
    private LunarTextResources helper;
    /**
     * Last data rendered; null forces the next bind to recompute.
     */
    private AlmanacData lastData;

    public ShichenCard(Context context) {
        super(context);
    }

    /**
     * Resolves an id by its name at runtime, e.g. prefix alc_card_shichen_time_ and 3 give the id
     * named alc_card_shichen_time_3; getIdentifier returns 0 when no such id exists.
     */
    private int getTimeViewId(String prefix, int id) {
        return getContext().getResources().getIdentifier(prefix + id, "id", getContext().getPackageName());
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        View v = inflater.inflate(R.layout.alc_card_shichen, null);
        helper = new LunarTextResources(getContext());
        // A new layout has nothing drawn, so this is cleared to make the next bindView render even
        // for the same day.
        lastData = null;
        return v;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int position, final AlmanacData data) {
        // When the lunar date string matches the last render, nothing is redrawn, so the highlight
        // moves only when another day is bound or createView runs again.
        if (lastData == null || !lastData.lunarDateStr.equals(data.lunarDateStr)) {
            lastData = data;
            for (int i = 0; i < timeViews.length; i += 1) {
                timeViews[i] = (CheckedTextView) rootView.findViewById(getTimeViewId("alc_card_shichen_time_", i));
            }
            TextView contentView = (TextView) rootView.findViewById(R.id.alc_card_shichen_content_text);

            Calendar c = Calendar.getInstance();

            // The highlighted period comes from the device clock, not the bound date; a result of
            // 12 is folded to 0 to keep the index within 0 to 11.
            int nowTimeIndex = Lunar.getLunarTime(c.get(Calendar.HOUR_OF_DAY));
            if (12 == nowTimeIndex) {
                nowTimeIndex = 0;
            }

            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            // The calendar is reused for the bound day: its time is replaced by data.solar and its
            // hour set to 0, so the lunar conversion yields the day's first period.
            c.clear();
            c.setTimeInMillis(data.solar.getTimeInMillis());
            c.set(Calendar.HOUR_OF_DAY, 0);

            // 获取当日第一个时辰的干支
            Lunar mLunar = LunarUtils.fromCalendar(c);
            int timeScId = mLunar.getCyclicalTime();
            // Period i passes ganId + i and zhiId + i to the string lookups, with no wrapping done
            // here.
            int ganId = Lunar.getTianGanIndex(timeScId);
            int zhiId = Lunar.getDiZhiIndex(timeScId);
            String currentGan = "";
            String currentZhi = "";
            String xiong = getString(R.string.almanac_xiong);
            String ji = getString(R.string.almanac_ji);

            int jiColor = getInt(R.color.alc_shichen_ji_color);
            int xiongColor = getInt(R.color.alc_shichen_xiong_color);

            for (int i = 0; i < timeViews.length; i += 1) {

                String tiangan = Lunar.getTianGanString(ganId + i, helper);
                String dizhi = Lunar.getDiZhiString(zhiId + i, helper);

                // Only -1 marks a bad period; any other value is shown as good.
                boolean isXiong = -1 == data.shichenxiongji[i];
                String jiXiong = isXiong ? xiong : ji;
                CheckedTextView textView = timeViews[i];
                SpannableStringBuilder text = new SpannableStringBuilder();
                SpanUtils.appendPlainText(text, tiangan);
                SpanUtils.appendPlainText(text, dizhi);
                SpanUtils.appendPlainText(text, "");
                SpanUtils.appendSpan(text, jiXiong, new ForegroundColorSpan(isXiong ? xiongColor : jiColor));
                textView.setText(text);
                // Checked state and background are set on every view in each pass, so a previously
                // highlighted period goes back to transparent.
                textView.setChecked(i == nowTimeIndex);
                if (textView.isChecked()) {
                    if (isXiong) {
                        textView.setBackgroundResource(R.drawable.alc_shape_card_red_background);
                    } else {
                        textView.setBackgroundResource(R.drawable.alc_shape_card_green_background);
                    }
                    // Captured from the highlighted period for the summary line; they stay empty
                    // if no view is checked.
                    currentGan = tiangan;
                    currentZhi = dizhi;
                } else {
                    textView.setBackgroundResource(R.drawable.oms_mmc_transparent);
                }
            }
            SpannableStringBuilder text = new SpannableStringBuilder();
            // Indexed by nowTimeIndex, so the array needs an entry for each value from 0 to 11.
            String[] noewTimes = getStringArray(R.array.alc_shichen_to_time);
            String message = getFormattedString(R.string.alc_card_shichen_current, currentGan + currentZhi, noewTimes[nowTimeIndex]);
            SpanUtils.appendText(text, message);
            contentView.setText(text);
            // The listener captures this bind's data and is replaced only when the card recomputes
            // for a different day.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logGoodBadCard(getContext());
                    ActivityLauncher.openShichenDetail(getContext(), data.solar.getTimeInMillis());
                }
            });
        }
    }

    @Override
    protected String getEventName() {
        return "时辰吉凶";
    }
}
