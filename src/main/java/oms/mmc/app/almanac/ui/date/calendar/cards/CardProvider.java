/*
 * Lets an object expose the Card descriptor it stands for.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

/**
 * 卡片提供者
 */
public interface CardProvider {
    public Card getCard();
}
