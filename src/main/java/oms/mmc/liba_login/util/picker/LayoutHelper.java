/*
 * Adds the system navigation bar's height to a layout's bottom padding, reading the height from
 * the platform's dimension resource.
 */
package oms.mmc.liba_login.util.picker;

import android.content.res.Resources;
import android.widget.RelativeLayout;

/**
 * Lays out the crop screen's button bar.
 */
public class LayoutHelper {

    /** Pads the bar at the bottom by the system navigation bar's height, so the buttons stay clear of it. */
    public static void adjustLayout(RelativeLayout layout) {
        Resources res = layout.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and the padding is then
        // left as it was.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            // The height is added to the current bottom padding, so each call pads again; call it
            // once per layout.
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
                    layout.getPaddingBottom() + res.getDimensionPixelSize(id));
        }
    }
}
