/*
 * Supplies the month view's default colors: a white background, a fixed ARGB literal for the
 * selected background, and text and highlight colors read from app color resources through
 * StringResources.
 */
package oms.mmc.app.almanac.view.monthview.color;

import android.graphics.Color;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;

public class DefaultTheme extends ColorScheme {

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public int getSelectedBackgroundColor() {
        return 0x88f37b7a;
    }

    @Override
    public int getTextColor() {
        return StringResources.getColor(R.color.alc_hl_color_black_first);
    }

    @Override
    public int getSpecialTextColor() {
        // Special text shares the red resource with getHighlightColor, so both change together
        // when that resource changes.
        return getPrimaryRedColor();
    }

    @Override
    public int getHighlightColor() {
        return StringResources.getColor(R.color.alc_hl_color_red_first);
    }

    public int getPrimaryRedColor() {
        return StringResources.getColor(R.color.alc_hl_color_red_first);
    }
}
