/*
 * Fills the daily yi/ji card: formatted lists of what is suitable and unsuitable for the day, plus
 * a Peng Zu line made from the day's heavenly stem, earthly branch and jianchu. Tapping the card
 * opens the tab card detail screen for that day and reports the click.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.SpanUtils;

public class YiJiCard extends BaseCard {

	private View rootView;
	public YiJiCard(Context context) {
		super(context);
	}

	@Override
	protected String getEventName() {
		return "每日宜忌";
	}

	@Override
	public View createView(LayoutInflater inflater, Bundle savedInstanceState, int days, AlmanacData solarData) {
		if(null == rootView){
			// Inflated once. bindView does nothing until this field is set.
			rootView = inflater.inflate(R.layout.alc_card_yiji, null);
		}
		return rootView;
	}

	@Override
	public void bindView(View view, Bundle savedInstanceState, int days, final AlmanacData data) {

		if(null != rootView){
			TextView yiText = (TextView) rootView.findViewById(R.id.alc_card_yiji_yi_text);
			TextView jiText = (TextView) rootView.findViewById(R.id.alc_card_yiji_ji_text);
			TextView pzText = (TextView) rootView.findViewById(R.id.alc_card_yiji_pz_text);

			// yidata and jidata are turned to strings and passed through AlmanacTextFormatter
			// before display.
			String yis = AlmanacTextFormatter.format(data.yidata.toString());
			yiText.setText(yis);
			String ji = AlmanacTextFormatter.format(data.jidata.toString());
			jiText.setText(ji);

			//彭祖(百忌歌)
			int tianGan = Lunar.getTianGanIndex(data.cyclicalDay);
			// The stem and branch indexes from the cyclical day select entries from their own
			// label arrays. data.jianchu selects the third entry.
			int diZhi = Lunar.getDiZhiIndex(data.cyclicalDay);
			int jianchu = data.jianchu;
			String gan = getStringArray(R.array.alc_pz_gan_label)[tianGan];
			String zhi = getStringArray(R.array.alc_pz_zhi_label)[diZhi];
			// Full-width commas in the jianchu label become spaces.
			String str = getStringArray(R.array.alc_pz_jianchu_label)[jianchu].replaceAll("，", " ");
			final SpannableStringBuilder pzData = new SpannableStringBuilder();
			SpanUtils.appendWithSpans(pzData, gan);
			SpanUtils.appendWithSpans(pzData, zhi);
			SpanUtils.append(pzData, str);
			pzText.setText(pzData);

			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail screen for data.solar's time in milliseconds, then calls
					// onCardClick.
					ActivityLauncher.openTabCardDetail(getContext(), true, data.solar.getTimeInMillis(), 0);
					onCardClick();
				}
			});
		}
	}
}
