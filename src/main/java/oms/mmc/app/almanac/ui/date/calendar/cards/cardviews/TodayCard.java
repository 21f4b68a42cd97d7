/*
 * Shows a card for the selected day: the solar date with zodiac animal, lunar month name and week
 * of year, the lunar day as an image or as text, the cyclical year, month and day, and the current
 * and next solar terms. createView inflates the layout only on its first call and reuses it
 * afterwards. It also clears the last-bound data, so the following bindView always redraws.
 * bindView then skips all work while the lunar date string stays the same. A click reports result
 * 0 to the card listener and then runs the base card's click handling.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.util.StringResources;
import com.velviria.common.TimeFormatter;
import com.velviria.alg.lunar.Lunar;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.data.LunarTextResources;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.ui.date.huangli.HuangliHelper;
import oms.mmc.util.Logger;

public class TodayCard extends BaseCard implements View.OnClickListener {

	private TextView lunarDayText;
	private TextView solarDateText;
	private TextView lunarDateText;
	/** 节气 */
	private TextView jieqiText;
	private ImageView lunarDayImage;

	private LunarTextResources lunarHelper;

	public TodayCard(Context context) {
		super(context);
	}

	private View mTodayView;
	/**
	 * Data from the last redraw. bindView compares its lunarDateStr with the new data's to avoid
	 * rebuilding the same day; null forces a rebuild.
	 */
	private AlmanacData mOldDataWhenUpdateView;

	@Override
	public View createView(LayoutInflater inflater, Bundle savedInstanceState, int flags, AlmanacData data) {
		if (mTodayView == null) {
			// today'view
			mTodayView = inflater.inflate(R.layout.alc_card_today, null);

			jieqiText = (TextView) mTodayView.findViewById(R.id.alc_card_today_jieqi);
			solarDateText = (TextView) mTodayView.findViewById(R.id.alc_card_today_solar_date);
			lunarDateText = (TextView) mTodayView.findViewById(R.id.alc_card_today_lunar_date);
			lunarDayText = (TextView) mTodayView.findViewById(R.id.alc_card_today_solar_text);
			lunarDayImage = (ImageView) mTodayView.findViewById(R.id.alc_card_today_lunar_day_img);

			// banner
			ImageView bannerImage = (ImageView) mTodayView.findViewById(R.id.alc_calendar_today_ad_img);
			HuangliHelper.loadBanner(bannerImage, getContext());
		}

		mTodayView.setOnClickListener(this);
		lunarHelper = new LunarTextResources(getContext());
		mOldDataWhenUpdateView = null; // 以便下次重新更新view
		return mTodayView;
	}

	/**
	 * 更新View
	 */
	@Override
	public void bindView(View view, Bundle data, int flags, AlmanacData newData) {

		if (mOldDataWhenUpdateView == null || !mOldDataWhenUpdateView.lunarDateStr.equals(newData.lunarDateStr)) {
			Logger.debug("[cards] [today] onUpdateView date= " + TimeFormatter.format(newData.solar));
			mOldDataWhenUpdateView = newData;

			// 生肖
			String[] sArray5Name = getStringArray(R.array.oms_mmc_animals);
			// The lunar year's animal index picks the name from the animals string array.
			int index = Lunar.getAnimalIndex(newData.lunarYear);
			String sxAnimal = sArray5Name[index];

			String month = Lunar.getLunarMonthString(newData.lunarMonth, lunarHelper);

			// 阳历日期
			String solarDateS = getFormattedString(R.string.alc_card_today_date_solar, sxAnimal, month);

			String weekS = getFormattedString(R.string.alc_card_week_in_year, String.valueOf(newData.solar.get(Calendar.WEEK_OF_YEAR)));
			solarDateText.setText(solarDateS + "  " + weekS);

			try {
				// The drawable is named by the lunar day number, e.g. day 15 looks up
				// alc_lunar_day_15. If anything in this block throws, the image is hidden and the
				// day name is shown as text instead.
				String imgName = "alc_lunar_day_" + newData.lunarDay;
				int res = StringResources.getIdentifier(imgName, "drawable", getContext().getPackageName());

				lunarDayImage.setImageResource(res);
			} catch (Exception e) {
				e.printStackTrace();
				lunarDayImage.setVisibility(View.GONE);
				lunarDayText.setVisibility(View.VISIBLE);
				String dayStr = Lunar.getLunarDayString(newData.lunarDay, lunarHelper);
				lunarDayText.setText(dayStr);
			}

			// 阴历日期
			String lunarDateS = getFormattedString(R.string.alc_yueli_gz, newData.cyclicalYearStr, newData.cyclicalMonthStr, AlmanacTextFormatter
					.formatGanZhi(newData.cyclicalDayStr));
			lunarDateText.setText(lunarDateS);

			SpannableStringBuilder builder = new SpannableStringBuilder();

			// 现在的节气
			String[] jieqiString = getStringArray(R.array.oms_mmc_jieqi);

			// Terms are indexed 0–23, two per solar month, so 0-based month m holds terms 2m and
			// 2m+1. Before the month's first term, the current term is 2m-1 from the previous
			// month, e.g. a March date (m=2) gives 3. Between the two terms it is 2m, and after
			// the second it is 2m+1. calendar receives the date of that current term.
			int jieqiIndex;
			Calendar calendar;
			// 本月第一个节
			if (TimeFormatter.timeDiff(newData.solar, newData.jieInMonth) < 0) {
				// 今天在第一个节之前，就是说今天是上月的第二个气的时候。
				jieqiIndex = (newData.solar.get(Calendar.MONTH) * 2) - 1;
				// A January date before its first term gives -1, so the current term becomes index
				// 23, taken from the previous year.
				if (jieqiIndex == -1) {
					calendar = Lunar.getSolarTermCalendar(newData.solar.get(Calendar.YEAR) - 1, 23);
					jieqiIndex = 23;
				} else {
					calendar = Lunar.getSolarTermCalendar(newData.solar.get(Calendar.YEAR), jieqiIndex);
				}
			} else if (TimeFormatter.timeDiff(newData.solar, newData.qiInMonth) < 0) {
				// 今天在第一个气之前，就是今天是在这个第一个节的后面
				calendar = newData.jieInMonth;
				jieqiIndex = newData.jieInMonth.get(Calendar.MONTH) * 2;
			} else {
				// 第二个气后面，
				jieqiIndex = newData.solar.get(Calendar.MONTH) * 2 + 1;
				if (jieqiIndex == 24) {
					// 如果是最后一个节的时候
					calendar = Lunar.getSolarTermCalendar(newData.solar.get(Calendar.YEAR) + 1, 0);
				} else {
					calendar = Lunar.getSolarTermCalendar(newData.solar.get(Calendar.YEAR), jieqiIndex);
				}
			}

			// The current term is formatted with its name and the 1-based month and the day of its
			// date.
			String currJie = getFormattedString(R.string.alc_card_today_jieqi, jieqiString[jieqiIndex], calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

			// The next term is index+1. Index 23 wraps to 0 in the year after the current term's
			// date. isBigtUp records that wrap, because jieqiIndex then already holds the next
			// term's index rather than the current one.
			boolean isBigtUp = false;
			if (jieqiIndex + 1 == 24) {
				isBigtUp = true;
				jieqiIndex = 0;
				calendar = Lunar.getSolarTermCalendar(calendar.get(Calendar.YEAR) + 1, 0);
			} else {
				calendar = Lunar.getSolarTermCalendar(calendar.get(Calendar.YEAR), jieqiIndex + 1);
			}

			// 下一个节气
			String nextJie = null;
			if (isBigtUp) {
				nextJie = getFormattedString(R.string.alc_card_today_jieqi_next, jieqiString[jieqiIndex], calendar.get(Calendar.MONTH) + 1, calendar
						.get(Calendar.DAY_OF_MONTH));
			} else {
				nextJie = getFormattedString(R.string.alc_card_today_jieqi_next, jieqiString[jieqiIndex + 1], calendar.get(Calendar.MONTH) + 1, calendar
						.get(Calendar.DAY_OF_MONTH));
			}

			builder.append(currJie).append("   ").append(nextJie);

			jieqiText.setText(builder);
		}

	}

	@Override
	protected String getEventName() {
		return "传统日历";
	}

	public void onClick(View v) {
		getListener().onResult(0, null);
		onCardClick();
	}
}
