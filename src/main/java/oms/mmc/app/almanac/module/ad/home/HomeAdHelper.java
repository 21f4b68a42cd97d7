/*
 * Fetches, caches and gates the home pop-up ad. fetchHomeAd requests the ad JSON and parses it.
 * When the ad is inside its display window and not yet shown, it stores the raw JSON in
 * preferences under cacheKey and downloads the image, saving it as a PNG named by the ad key.
 * HomeAdDialog.showHomeAd later reads both back through loadCachedBean and getImagePath.
 * postShowDialogEvent posts a SHOW_HOME_DIALOG_INFO event on the default EventBus.
 */
package oms.mmc.app.almanac.module.ad.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.velviria.core.callback.RequestCallback;
import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.Calendar;

import oms.mmc.app.almanac.busevent.BusEventType;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.BitmapUtils;
import oms.mmc.app.almanac.util.CacheDirs;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdHelper {

    /**
     * Preference key under which the raw ad JSON is stored.
     */
    public static String cacheKey = "ad_home_cache";

    public static HomeAdBean parseBean(String data) {

        HomeAdBean bean = null;

        try {
            bean = new HomeAdBean();
            // Missing fields take the optInt/optLong default 0 and the optString default ""; only
            // input that is not a valid JSON object makes this method return null.
            JSONObject json = new JSONObject(data);
            int action_type = json.optInt("action_type");
            bean.setAction_type(action_type);

            long begin_time = json.optLong("begin_time");
            bean.setBegin_time(begin_time);

            long expires_time = json.optLong("expires_time");
            bean.setExpires_time(expires_time);

            long show_time = json.optLong("show_time");
            bean.setShow_time(show_time);

            bean.setImg(json.optString("img"));

            bean.setLink(json.optString("link"));

            bean.setTitle(json.optString("title"));

            bean.setUpdate_time(json.optLong("update_time"));

            // For example, begin 1000 and expires 2000 give "1000_2000_"; ads with the same window
            // share this key, and with it the shown flag and the image file.
            String key = begin_time + "_" + expires_time + "_";

            bean.setKey(key);

        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    public static void postShowDialogEvent() {
        BusEventType busType = new BusEventType(BusEventType.EventType.SHOW_HOME_DIALOG_INFO);
        EventBus.getDefault().post(busType);
    }

    //http请求 获取弹窗信息，先保存，再下载图片
    public static void fetchHomeAd(final Context context) {

        ApiClient.requestHomeAd(context, new RequestCallback(context) {
            @Override
            public void onSuccess(String data) {

                log(" home data:" + data);
                HomeAdBean adBean = parseBean(data);
                if (adBean != null) {
                    // The response is stored only if it is displayable now; otherwise the
                    // previously cached ad stays in place.
                    if (canShow(context, adBean)) {
                        saveString(context, cacheKey, data);
                        preloadImage(context, adBean);
                    }
                }

            }
        });
    }

    public static void saveString(Context context, String key, String data) {
        AlmanacPrefs.getDefaultPrefs(context).edit().putString(key, data).commit();
    }

    //判断是否可以显示
    public static boolean canShow(Context context, HomeAdBean bean) {
        boolean bool = false;
        //判断当前时间，时候在显示时间段内
        long current = Calendar.getInstance().getTimeInMillis() / 1000;

        long bt = bean.getBegin_time();
        long et = bean.getExpires_time();

        if (current >= bt && et >= current) {
            //判断是否已经显示过
            boolean shown = AlmanacPrefs.getDefaultPrefs(context).getBoolean(bean.getKey(), false);
            if (shown) {
                log("已经显示过");
            } else {
                //没显示过，可以显示，返回 TRUE.
                bool = true;
            }
        }else
        {
            log("不在显示时间内");
        }
        return bool;
    }

    //图片地址
    public static String getImagePath(Context context, HomeAdBean bean) {
        // Cache directory, or its fallback, plus the ad key and ".png", for example
        // ".../1000_2000_.png".
        String path = CacheDirs.getCacheDirOrFallback(context).getAbsolutePath() + File.separator;
        File f = new File(path + bean.getKey() + ".png");
        return f.getAbsolutePath();
    }


    public static HomeAdBean loadCachedBean(Context context) {
        // Returns null when nothing is cached, and also when the stored text fails to parse.
        String str = AlmanacPrefs.getDefaultPrefs(context).getString(cacheKey, null);
        if (str != null) {
            HomeAdBean bean = HomeAdHelper.parseBean(str);
            return bean;
        }
        return null;
    }

    public static void log(String value) {
        L.i("[Ad] "+value);
    }

    //加载图片
    public static void preloadImage(final Context context,final HomeAdBean bean) {

        // Loads asynchronously; failures and cancellations are ignored, so no file is written and
        // showHomeAd then finds no bitmap and skips the dialog.
        ImageLoader.getInstance().loadImage(bean.getImg(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // Stored under the ad key so that getImagePath can locate the file later.
                BitmapUtils.saveAsPng(context, bitmap, bean.getKey());

                boolean shown = AlmanacPrefs.isHomeAdShown(context);
                if (!shown) {
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

}
