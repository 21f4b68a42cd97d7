/*
 * Returns the ANDROID_ID setting, which AppUtil uses both as the device id and as its IMEI
 * replacement.
 */
package oms.mmc.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * 设备标识：ANDROID_ID
     */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
