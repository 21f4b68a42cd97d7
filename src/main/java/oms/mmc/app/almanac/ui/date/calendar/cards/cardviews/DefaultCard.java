/*
 * Fallback card that shows a bare TextView: createView builds a new text view from the inflater's
 * context, and bindView writes a fixed placeholder string into it, ignoring the position and the
 * almanac data.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;

/**
 * 默认显示的View
 */
public class DefaultCard extends BaseCard {

    public DefaultCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        return new TextView(inflater.getContext());
    }

    /**
     * The cast requires rootView to be the TextView that createView returned; any other view type
     * throws ClassCastException.
     */
    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int position, AlmanacData data) {
        ((TextView) rootView).setText("I am test view");
    }

    @Override
    protected String getEventName() {
        return "默认卡片";
    }
}
