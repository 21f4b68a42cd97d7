/*
 * Event object carrying a single integer code.
 */
package oms.mmc.app.almanac.busevent;

public class CodeEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
