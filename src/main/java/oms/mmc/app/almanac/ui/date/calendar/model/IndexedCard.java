/*
 * A card that copies only another card's type, plus an index and ad flag.
 */
package oms.mmc.app.almanac.ui.date.calendar.model;

import oms.mmc.app.almanac.ui.date.calendar.cards.Card;

/**
 * 带位置索引的卡片
 */
public class IndexedCard extends Card {
    
    public int index;
    public boolean isAd;
    
    public IndexedCard(Card card) {
        super(card.type);
    }

}
