/*
 * Classifies the device locale by its country code and its language.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;

public class RegionUtils {

    /**
     * 获取地区代码
     *
     * @return 0：CN；1：HK；其他：2
     */
    public static int getRegionCode(Context context) {
        final String country = context.getResources().getConfiguration().locale.getCountry();
        // CN gives 0 and HK gives 1; TW or any other country gives 2.
        return "CN".equals(country) ? 0 : ("HK".equals(country) ? 1 : ("TW".equals(country) ? 2 : 2));
    }

    public static boolean isEnglishRegion(Context context) {
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
