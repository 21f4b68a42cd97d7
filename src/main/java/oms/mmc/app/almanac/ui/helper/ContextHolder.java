/*
 * Stores the context passed to its constructor next to a hasShown flag that starts as false.
 */
package oms.mmc.app.almanac.ui.helper;

import android.content.Context;

/**
 * ContextHolder
 */

public class ContextHolder {
    private Context context;
    private boolean hasShown = false;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
