package oms.mmc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用市场、浏览器、微信、分享等跳转，以及 dp/px 换算。
 */
public class AppUtil {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- 应用市场 ----

    public static void goToMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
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
        headers.put("X-Requested-With", packageName);
        headers.put("X-App-Version", AppInfoUtil.getVersionName(context));
        return headers;
    }

    // ---- 微信 ----

    public static boolean isWeixinAvailable(Context context) {
        return AppInfoUtil.getPackageInfo(context, WEIXIN_PACKAGE) != null;
    }

    public static boolean isWxPaySupported(Context context) {
        return isWeixinAvailable(context);
    }

    public static void showWeixinMissing(Context context) {
        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
    }

    /**
     * 用微信打开链接；没装微信时返回 false，showMissing 为 true 时并提示。
     */
    public static boolean openWeixin(Context context, String url, boolean showMissing) {
        if (!isWeixinAvailable(context)) {
            if (showMissing) {
                showWeixinMissing(context);
            }
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
