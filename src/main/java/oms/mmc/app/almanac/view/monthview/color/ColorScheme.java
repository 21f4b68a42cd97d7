/*
 * Abstract palette for the month view: each getter returns a colour as an int, and a subclass
 * supplies one concrete set of values.
 */
package oms.mmc.app.almanac.view.monthview.color;

/**
 * Colours the month view draws with.
 */
public abstract class ColorScheme {

    public abstract int getBackgroundColor();

    public abstract int getSelectedBackgroundColor();

    public abstract int getTextColor();

    /** Festivals, solar terms and weekends. */
    public abstract int getSpecialTextColor();

    /** Today. */
    public abstract int getHighlightColor();
}
