/*
 * Holds one process-wide ColorScheme behind a lazily created singleton whose constructor installs
 * an ExtendedTheme; the five scheme getters forward to whatever scheme setTheme last stored, so a
 * theme swap affects every later read.
 */
package oms.mmc.app.almanac.view.monthview.color;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;

public final class ThemeManager {

    private static ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
        setTheme(new ExtendedTheme());
    }

    private ColorScheme scheme;

    /**
     * The scheme must be non-null, because every forwarding getter dereferences it without a
     * check.
     */
    public void setTheme(ColorScheme scheme) {
        this.scheme = scheme;
    }

    public int getBackgroundColor() {
        return scheme.getBackgroundColor();
    }

    public int getSelectedBackgroundColor() {
        return scheme.getSelectedBackgroundColor();
    }

    public int getTextColor() {
        return scheme.getTextColor();
    }

    public int getSpecialTextColor() {
        return scheme.getSpecialTextColor();
    }

    public int getHighlightColor() {
        return scheme.getHighlightColor();
    }

    public int getPrimaryRedColor() {
        return StringResources.getColor(R.color.alc_hl_color_black_first);
    }

}
