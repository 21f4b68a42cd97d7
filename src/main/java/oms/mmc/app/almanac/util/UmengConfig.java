/*
 * Reads remote configuration strings through MobclickAgent.getConfigParams and turns them into
 * banner groups, top-card beans and an activity page link. Banner keys differ between Gm and other
 * packages, and all of them go through parseBannerConfig. When a value is missing,
 * updateOnlineConfig is called so that a later read may find it, while the current call still
 * returns a disabled or empty result. isHoudongEnabled and openHoudongPage share HOUDONG_DATA_KEY,
 * whose JSON holds status, url and name.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velviria.core.utdid.UTDID;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.module.bean.AppItem;
import oms.mmc.app.almanac.module.bean.ItemGroup;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.TopUmengBean;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengConfig {

    /**
     * Public and non-final, so other code can change which config key both Houdong methods read.
     */
    public static String HOUDONG_DATA_KEY = "alc_houdong_data_baidu";

    public static ItemGroup parseBannerConfig(Context context, String key) {
        String data = MobclickAgent.getConfigParams(context, key);
        ItemGroup banner = new ItemGroup();
        // An empty value asks for a config refresh and returns a disabled group with no items.
        if (TextUtils.isEmpty(data)) {
            UmengConfig.updateOnlineConfig(context);
            banner.setEnabled(false);
        } else {
            try {
                JSONObject bannerConfig = new JSONObject(data);
                // Expected JSON is an enable flag plus list, a JSON array string of app entries; a
                // parse error keeps whatever enabled flag was already set and leaves the items
                // unset.
                boolean start = bannerConfig.optBoolean("enable");
                String bannerStr = bannerConfig.optString("list");
                banner.setEnabled(start);
                if (!TextUtils.isEmpty(bannerStr)) {
                    JSONArray jsonArray = new JSONArray(bannerStr);
                    List<AppItem> bannerItems = new ArrayList<AppItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AppItem item = new AppItem();
                        // Field mapping: app_icon to name, app_name to title, app_pkg to store
                        // URL, app_url to URL, app_outopen to downloadable.
                        item.setName(jsonObject.optString("app_icon"));
                        item.setTitle(jsonObject.optString("app_name"));
                        item.setStoreUrl(jsonObject.optString("app_pkg"));
                        item.setUrl(jsonObject.optString("app_url"));
                        item.setDownloadable(jsonObject.optBoolean("app_outopen"));
                        bannerItems.add(item);
                    }
                    banner.setItems(bannerItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banner;
    }

    public static ItemGroup getDiscoveryBanner(Context ctx, boolean isGm) {
        String key;
        if (isGm) {
            key = "alc_discovery_banner_gm";
        } else {
            key = "alc_discovery_banner_cn";
        }
        return parseBannerConfig(ctx, key);
    }

    private static JSONObject getUmengExtra(Context context, String key, int index) {
        String topCard = MobclickAgent.getConfigParams(context, key);
        if (topCard == null)
            return null;
        try {
            JSONObject top = new JSONObject(topCard);
            // Reads data[index]; the entry counts only when its version equals 473, its isCN flag
            // is the opposite of isGmPackage, and enable is true. A missing array or index throws
            // JSONException, which gives null.
            JSONArray data = top.getJSONArray("data");
            JSONObject dt = data.getJSONObject(index);
            int version = dt.optInt("version");
            boolean isCN = dt.optBoolean("isCN");
            boolean enable = dt.optBoolean("enable");
            if (version == 473 && isCN == !PackageUtils.isGmPackage(context) && enable) {
                return dt.getJSONObject("extra");
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    public static TopUmengBean getTopCard(Context ctx, String key) {
        JSONObject extra = getUmengExtra(ctx, key, 0);
        if (extra != null) {
            TopUmengBean bean = new TopUmengBean(extra.optString("title"), null, extra.optInt("action"));
            bean.path = extra.optString("path");
            bean.content = extra.optString("content");
            // The read-state key is the config key plus the app version plus "true" on non-Gm
            // builds or "false" on Gm ones; once that preference is true, the flag is forced off.
            String readKey = key + AppInfoUtil.getAppVersion(ctx) + !PackageUtils.isGmPackage(ctx);
            if (!AlmanacPrefs.getBooleanOr(ctx, readKey, false)) {
                bean.setFlag(extra.optBoolean("flag"));
            } else {
                bean.setFlag(false);
            }
            return bean;
        }
        return null;
    }

    public static boolean isHoudongEnabled(Context context) {
        // The refresh is requested before reading, but the read returns the currently cached
        // value. Only status 1 enables; bad JSON parses as empty, giving 0 and so false.
        updateOnlineConfig(context);
        String data = MobclickAgent.getConfigParams(context, HOUDONG_DATA_KEY);
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = JsonUtils.parseJson(data);
            int status = json.optInt("status");
            if (1 == status) {
                return true;
            }
        }
        return false;
    }

    public static void openHoudongPage(Context context) {
        String data = MobclickAgent.getConfigParams(context, HOUDONG_DATA_KEY);
        if (TextUtils.isEmpty(data)) {
            // Without config the page is not opened; only a refresh is requested.
            updateOnlineConfig(context);
        } else {
            JSONObject json = JsonUtils.parseJson(data);
            String url = json.optString("url");
            String title = json.optString("name");
            String utdid = UTDID.getUtdid(context);
            // Above API 23 the device parameter is AppUtil.getDeviceId, otherwise the UTDID; the
            // channel value is fixed.
            String urlStr = url + "?device=" + (Build.VERSION.SDK_INT > 23 ? AppUtil.getDeviceId(context) : utdid) + "&channel=android_laohuangli";
            AlcWebBrowserActivity.openWithExtra(context, urlStr, title);
        }
    }

    public static ItemGroup getWannianliJd(Context context) {
        String key;
        if (PackageUtils.isGmPackage(context)) {
            key = "alc_wannianli_jd_gm";
        } else {
            key = "alc_wannianli_jd";
        }
        return parseBannerConfig(context, key);
    }

    public static ItemGroup getWeatherTop(Context context) {
        String key;
        if (PackageUtils.isGmPackage(context)) {
            key = "alc_weather_top_gm";
        } else {
            key = "alc_weather_top_cn";
        }
        return parseBannerConfig(context, key);
    }
}
