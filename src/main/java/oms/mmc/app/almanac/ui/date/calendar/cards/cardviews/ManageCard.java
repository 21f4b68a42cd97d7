/*
 * Entry card for card management: createView inflates the layout and registers the card itself as
 * the root's click listener, bindView has nothing to fill, and a click reports result code 2 with
 * no payload to the card's listener.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;

public class ManageCard extends BaseCard implements View.OnClickListener {
    public ManageCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        View view = inflater.inflate(R.layout.alc_card_manage, null);
        // Only the inflated root gets this listener, so onClick reports only when that root's id
        // is alc_card_manage_layout.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState, int position, AlmanacData data) {

    }

    @Override
    protected String getEventName() {
        return "卡片管理";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alc_card_manage_layout) {
            // ScheduleCard reports code 1 through the same listener, so the code tells the
            // receiver which card sent it.
            getListener().onResult(2, null);
        }
    }
}
