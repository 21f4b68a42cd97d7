package oms.mmc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.velviria.common.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统版本判断、设备标识、网址参数、时间格式等杂项。
 */
public class AppUtil2 {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Notification.Builder 从 API 11 起 */
    public static boolean isBuilderSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** 大视图通知从 API 16 起 */
    public static boolean isBigViewSupported() {
        return hasJellyBean();
    }

    /** Intent.FLAG_ACTIVITY_CLEAR_TASK 从 API 11 起 */
    public static boolean supportsClearTask() {
        return hasHoneycomb();
    }

    /** 四核及以上算高端机 */
    public static boolean isHighEndDevice() {
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getUdid(context);
    }

    /** 新系统不再给出 IMEI，用设备标识代替 */
    public static String getImei(Context context) {
        return DeviceUtil.getUdid(context);
    }

    /**
     * 打开第三方页面时附在网址后的参数
     */
    public static String getUrlParams(Context context) {
        return "?device=" + getDeviceId(context) + "&version=" + AppInfoUtil.getVersionName(context)
                + "&channel=android_laohuangli";
    }

    public static String getUrlSuffix(Context context) {
        return getUrlParams(context);
    }

    public static String formatDateTime(long millis) {
        return formatTime("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String formatTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        return ImageUtils.saveBitmap(bitmap, file, format, quality);
    }
}
