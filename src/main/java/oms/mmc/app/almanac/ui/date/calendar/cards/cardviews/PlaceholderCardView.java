/*
 * Card that reserves a place in the card list without any content: it has no view, no card, no
 * event name and a placeholder height of zero, and binding or retrying does nothing.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardProvider;

public class PlaceholderCardView extends BaseCardView implements CardProvider {

    /**
     * Only subclasses construct it, with a null context passed to BaseCard.
     */
    protected PlaceholderCardView() {
        super(null);
    }

    @Override
    protected String getEventName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle sis, int index, AlmanacData almanacData) {
        return null;
    }

    /**
     * Because this bindView skips super, BaseCardView never creates its StateController, and its
     * state helpers stay no-ops.
     */
    @Override
    public void bindView(View contentView, Bundle sis, int index, AlmanacData almanacData) {
    }

    /**
     * Where the card goes in today's list; -1 puts it before the manage card.
     */
    public int getPosition() {
        return -1;
    }

    public int getPlaceholderHeight() {
        return 0;
    }

    @Override
    public Card getCard() {
        return null;
    }

    @Override
    public void onRetry() {
    }
}
