/*
 * Card built on BaseCardView that inflates the motto layout with no parent and adds no binding of
 * its own; its click and retry hooks have empty bodies and it reports a null event name.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;

public class MottoCard extends BaseCardView implements View.OnClickListener {
    public MottoCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        // With a null parent, the layout params declared on the XML root are not applied until the
        // caller attaches the view.
        return inflater.inflate(R.layout.alc_card_motto, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected String getEventName() {
        return null;
    }

    @Override
    public void onRetry() {

    }
}
