package oms.mmc.liba_login.util;

import android.content.Context;

/**
 * dp to pixels on the device's screen.
 */
public class DensityUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
