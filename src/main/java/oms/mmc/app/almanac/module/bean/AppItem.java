/*
 * Describes an app entry (title, name, click URL, store URL, download flag) and decides what a tap
 * on it does. openOrDownload logs a click event. It then launches Google Play, starts an APK
 * download through AlcDowloadApkService, opens the store link, or shows the URL in the in-app
 * browser. ItemGroup holds lists of these items.
 */
package oms.mmc.app.almanac.module.bean;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.velviria.common.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.service.AlcDowloadApkService;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.util.AppUtil;

public class AppItem {

    private String title, name, url, storeUrl;
    private boolean downloadable;

    /**
     * 状态  true 需要下载安装  false 可直接打开跳转
     */
    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    /**
     * 商店链接
     */
    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * 应用点击URL地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 应用 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 应用 名字
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Does nothing for a null item. The event label is the title, then "_gm_" or "_cn_", then the
     * URL, so the Google Play path and the other path appear as separate labels.
     */
    public static void openOrDownload(final Context context, String event, final AppItem item) {
        if (item == null) {
            return;
        }

        final String url = item.getUrl();
        final String storeurl = item.getStoreUrl();
        final boolean downloadable = item.isDownloadable();

        // A URL that yields a Google Play id goes to Google Play whatever the download flag says.
        // The return stops the other branches from running.
        if (PackageUtils.extractGooglePlayId(context, url) != null) {
            MobclickAgent.onEvent(context, event, item.getTitle() + "_gm_" + item.getUrl());
            AppLauncher.launchGooglePlay(context, url);
            return;
        }

        MobclickAgent.onEvent(context, event, item.getTitle() + "_cn_" + item.getUrl());

        final Context ctx = context;
        if (downloadable) {
            // On Wi-Fi the download starts at once. On any other network the user must confirm in
            // a dialog first, and cancel only closes it. Showing the dialog needs a context that
            // can host one.
            if (NetworkUtil.isWifi(ctx)) {
                startApkDownload(ctx, item);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.alc_download_tips);
                builder.setPositiveButton(R.string.alc_download_btn_down, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startApkDownload(ctx, item);
                    }
                });
                builder.setNegativeButton(R.string.alc_download_btn_down_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else {
            // The store URL is used only when the click URL is empty. Otherwise the click URL
            // opens in AlcWebBrowserActivity with the title, after AlmanacConfig localizes it when
            // it says so.
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(storeurl)) {
                AppUtil.openUrl(ctx, storeurl);
            } else {
                String targetUrl = url;
                if (AlmanacConfig.needsLocalization(targetUrl)) {
                    targetUrl = AlmanacConfig.localize(context, targetUrl);
                }
                AlcWebBrowserActivity.openWithExtra(ctx, targetUrl, item.getTitle());
            }
        }
    }

    /**
     * Passes the title as "ext_data" and the URL as "ext_data_1". Anything reading this intent has
     * to use the same keys.
     */
    public static void startApkDownload(Context context, AppItem item) {
        Intent i = new Intent(context, AlcDowloadApkService.class);
        i.putExtra("ext_data", item.getTitle());
        i.putExtra("ext_data_1", item.getUrl());
        context.startService(i);
    }


}
