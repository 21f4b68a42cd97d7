/*
 * Event object carrying a single integer value.
 */
package oms.mmc.app.almanac.busevent;

public class IntValueEvent {
    public int value;

    public IntValueEvent(int value) {
        this.value = value;
    }
}
