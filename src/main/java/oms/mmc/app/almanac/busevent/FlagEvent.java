/*
 * Event object pairing an enabled flag with a count.
 */
package oms.mmc.app.almanac.busevent;

public class FlagEvent {
    public boolean enabled;
    public int count;

    public FlagEvent(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }
}
