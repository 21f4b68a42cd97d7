/*
 * Static helpers that start other apps through implicit Intents and turn an
 * ActivityNotFoundException into a fallback, a log line or a false result. Market pages fall back
 * to the web store page in the browser, and openBrowser only logs when nothing can handle a URL.
 * Many methods are aliases that delegate to one implementation, so behaviour changes belong in
 * goToMarket, openBrowser, openWeixin and shareFile. The remaining helpers convert dp and px, test
 * API levels, and build device and version parameters from AppInfoUtil and DeviceUtil.
 */
package oms.mmc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.common.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 应用市场、浏览器、微信、分享等跳转，以及 dp/px 换算；系统版本判断、设备标识、网址参数、时间格式等杂项。
 */
public class AppUtil {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: at
        // density 1.5, 3 dp is 4.5 + 0.5, giving 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        // Uses the same rounding in reverse: 5 px at density 1.5 is 3.33 + 0.5, which casts to 3
        // dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- 应用市场 ----

    public static void goToMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets callers pass a context that is not an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no market app installed, the same details page opens on the web; if no browser
            // exists either, openBrowser only logs the failure.
            openBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * 打开本应用在市场中的页面
     */
    public static void goToMarket(Context context) {
        goToMarket(context, context.getPackageName());
    }

    public static void goMarket(Context context) {
        goToMarket(context);
    }

    public static void goMarket(Context context, String packageName) {
        goToMarket(context, packageName);
    }

    public static void openMarket(Context context) {
        goToMarket(context);
    }

    // ---- 浏览器 ----

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure is swallowed and passed to Logger.error, which can also write a crash
            // file when log saving is on.
            Logger.error("no browser for " + url, e);
        }
    }

    public static void openDefaultBrowser(Context context, String url) {
        openBrowser(context, url);
    }

    public static void openUrl(Context context, String url) {
        openBrowser(context, url);
    }

    /**
     * apk 链接交给系统（浏览器/下载器）下载；没有能处理的应用时返回 false，由网页自己加载。
     */
    public static boolean downloadApk(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
            // True only means some app accepted the URL, not that anything was downloaded.
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * 网页里打开应用时附带的请求头
     */
    public static Map<String, String> getHeaders(Context context, String packageName) {
        Map<String, String> headers = new HashMap<String, String>();
        // The caller supplies the package name, but the version always comes from this app's own
        // package and is "" when unknown.
        headers.put("X-Requested-With", packageName);
        headers.put("X-App-Version", AppInfoUtil.getVersionName(context));
        return headers;
    }

    // ---- 微信 ----

    public static boolean isWeixinAvailable(Context context) {
        // Only checks that the package is installed, not its version.
        return AppInfoUtil.getPackageInfo(context, WEIXIN_PACKAGE) != null;
    }

    public static boolean isWxPaySupported(Context context) {
        // Pay support is treated the same as installation; no further check is made.
        return isWeixinAvailable(context);
    }

    public static void showWeixinMissing(Context context) {
        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
    }

    /**
     * 用微信打开链接；没装微信时返回 false，showMissing 为 true 时并提示。
     */
    public static boolean openWeixin(Context context, String url, boolean showMissing) {
        // The install check runs first, so the toast appears only for a missing app, never when
        // the app is present but the launch fails.
        if (!isWeixinAvailable(context)) {
            if (showMissing) {
                showWeixinMissing(context);
            }
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Restricting the Intent to that package keeps a browser from taking the URL; if the app
        // cannot handle it, the catch returns false without a toast.
        intent.setPackage(WEIXIN_PACKAGE);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ---- 系统分享 ----

    public static void share(Activity activity, String imagePath, String title, String subject, String text) {
        shareFile(activity, new File(imagePath), title, subject, text);
    }

    public static void shareFile(Activity activity, File file, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the title and asks the user to pick a target each time.
        activity.startActivity(Intent.createChooser(intent, title));
    }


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
        // Makes the same check as isNetworkAvailable.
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
        // The result starts with '?', so it fits a URL that has no query yet; values are
        // concatenated as they are, and a null device id appears as the text "null".
        return "?device=" + getDeviceId(context) + "&version=" + AppInfoUtil.getVersionName(context)
                + "&channel=android_laohuangli";
    }

    public static String getUrlSuffix(Context context) {
        return getUrlParams(context);
    }

    public static String formatDateTime(long millis) {
        // The pattern is 24-hour with seconds, in the device's default locale and time zone.
        return formatTime("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String formatTime(String pattern, long millis) {
        // A new formatter is built on every call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        return ImageUtils.saveBitmap(bitmap, file, format, quality);
    }
}
