/*
 * Card listing the day's auspicious and inauspicious spirits. createView inflates the layout once
 * and keeps it in a field. bindView fills two text views from the almanac data's jishen and
 * xiongshen values through AlmanacTextFormatter. A click opens the card detail screen for the
 * bound day's time and then calls onCardClick.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;

public class GodsCard extends BaseCard {
    /**
     * Inflated on the first createView and returned again by every later call, so all binds share
     * one view.
     */
    private View view;

    public GodsCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        if (view == null) {
            view = inflater.inflate(R.layout.alc_card_shensha, null);
        }
        return view;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int position, final AlmanacData data) {
        // Children are looked up on the cached field rather than on rootView, so createView must
        // have run before bindView.
        TextView shenTv = (TextView) view.findViewById(R.id.alc_card_shensha_content_shen);
        TextView shaTv = (TextView) view.findViewById(R.id.alc_card_shensha_content_sha);
        shenTv.setText(AlmanacTextFormatter.format(data.jishen));
        shaTv.setText(AlmanacTextFormatter.format(data.xiongshen));
        // Each bind replaces the listener, so a click always uses the most recently bound data.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTabCardDetail(getContext(), false, data.solar.getTimeInMillis(), 0);
                onCardClick();
            }
        });
    }

    @Override
    protected String getEventName() {
        return "吉神凶煞";
    }
}
