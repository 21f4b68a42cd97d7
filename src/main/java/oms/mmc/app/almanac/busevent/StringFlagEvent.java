/*
 * Event object pairing a text with a visibility flag.
 */
package oms.mmc.app.almanac.busevent;

public class StringFlagEvent {
    public String text;
    public boolean visible;

    public StringFlagEvent(String text, boolean visible) {
        this.text = text;
        this.visible = visible;
    }
}
