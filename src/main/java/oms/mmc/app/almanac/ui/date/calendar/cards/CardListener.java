/*
 * Callback a card uses to report a result tagged with a request code.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

public interface CardListener {

    void onResult(int requestCode, Object obj);
}
