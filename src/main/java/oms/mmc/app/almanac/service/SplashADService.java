/*
 * Keeps a cached splash ad and its image up to date. Each command first fetches the home ad, then
 * loads the cached splash. If that splash is valid and was requested today, the command only
 * downloads the image when no local path is stored; otherwise requestNewAds asks the API, subject
 * to a daily request limit. handleResponse replaces the cache with the new ad, carrying over the
 * request counters and, for the same id, the image path. A new enabled id deletes the old image
 * and downloads the new one. The static downloading flag keeps stopSplashService from ending the
 * service mid-download, and a finished download stops the service itself.
 */
package oms.mmc.app.almanac.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velviria.base.http.HttpClient;
import com.velviria.base.http.HttpRequest;

import org.json.JSONObject;

import java.io.File;

import oms.mmc.app.almanac.module.ad.home.HomeAdHelper;
import oms.mmc.app.almanac.module.ad.splash.SplashADBean;
import oms.mmc.app.almanac.module.ad.splash.SplashADCache;
import oms.mmc.app.almanac.module.ad.splash.SplashADWrapper;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.module.api.ApiService;
import oms.mmc.app.almanac.util.CacheDirs;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.util.Logger;

public class SplashADService extends ApiService {

    static void log(Object msg) {
        Logger.debug("[http] [ads] [splash]" + msg);
    }

    private void requestNewAds(final Context ctx, final SplashADWrapper wrapper) {
        log("request new splash ads");

        SplashADBean mBean = wrapper.mAdBean;

        // Counter trace: a new day resets the count to 0, and after the increment below, 1 is
        // saved. The second same-day call goes 1, then 2, and saves 3. The third call reaches 4
        // and returns before saving, so at most two requests go out per day.
        boolean isSameDay = DateUtils.isSameDayMillis(mBean.requestTime, System.currentTimeMillis());
        if (isSameDay) {
            mBean.requestCount++;
        } else {
            mBean.requestCount = 0;
        }

        if (mBean.requestCount > 3) {
            log("request count more than 3 , so break.");

            return;
        }

        mBean.requestTime = System.currentTimeMillis();
        mBean.requestCount++;

        // The counters are saved before the request, so they hold even if no response arrives.
        String json = wrapper.toJson();
        SplashADCache.saveCache(ctx, json);

        ApiClient.requestGuide(ctx, new ApiCallback(0, ctx) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(ctx, wrapper, response);
            }
        });
    }

    final void handleResponse(Context mContext, SplashADWrapper wrapper, String body) {
        log("handle response, json=>>"+body);

        JSONObject obj = JsonUtils.parseJson(body);
        int status = obj.optInt("status");

        if (status != 200) {
            log("handle response, status err, status=" + status);
            return;
        }

        // read from cache
        SplashADBean oldBean = wrapper.mAdBean;

        // generate new splash
        SplashADWrapper newWrapper = new SplashADWrapper();
        newWrapper.toBean(body);
        SplashADBean newBean = newWrapper.mAdBean;

        if (newBean == null) {
            return;
        }
        // The counters come from the cached bean, so a new response does not reset the daily
        // limit. A same id keeps the downloaded image path, so the image is not fetched again.
        newBean.requestTime = oldBean.requestTime;
        newBean.requestCount = oldBean.requestCount;
        if (oldBean.id == newBean.id) { // same id ads
            newBean.imagePath = oldBean.imagePath;
        }

        // save new splash cache
        SplashADCache.saveCache(mContext, newWrapper.toJson());

        // download splash image
        boolean hasNew = !newBean.disabled && (oldBean.id != newBean.id);
        // A disabled ad or an unchanged id triggers no download. For a new id, the old file is
        // deleted and the just-saved cache is reloaded for downloading.
        if (hasNew) {
            log("handle response, has new splash, delete old image.");
            SplashADCache.deleteCacheFile(oldBean.imagePath);// delete current file
            SplashADWrapper newCache = SplashADCache.loadCache(mContext);
            downloadImage(newCache);
        } else {
            log("no response,becuse old image.");
        }
    }

    private void downloadImage(final SplashADWrapper wrapper) {
        log("download splash image");
        final SplashADBean mBean = wrapper.mAdBean;

        final Context mContext = getBaseContext();

        // Downloads only when a URL exists and no path is stored; the file is named after the
        // current millisecond inside the cache dir. On success the path is written back to the
        // cache, the flag is cleared and the service is stopped.
        if (!TextUtils.isEmpty(mBean.imageUrl) && TextUtils.isEmpty(mBean.imagePath)) {
            downloading = true;
            String parentFile = CacheDirs.getCacheDirOrFallback(getBaseContext()).getAbsolutePath() + File.separator;
            final File file = new File(parentFile + System.currentTimeMillis() + ".jpg");
            HttpRequest.Builder builder = new HttpRequest.Builder(mBean.imageUrl);
            HttpClient.getInstance(mContext).download(builder.build(), file.getAbsoluteFile(), new ApiCallback(0, mContext) {
                @Override
                public void onSuccess(String response) {
                    mBean.imagePath = file.getAbsolutePath();
                    log("downloaded splash, filepath=" + file.getAbsolutePath());
                    // cache new path
                    SplashADCache.saveCache(getBaseContext(), wrapper.toJson());
                    downloading = false;
                    stopSelf();
                }
            });
        } else {
            log("splash image or path is null. image=" + mBean.imageUrl + ", path=" + mBean.imagePath);
        }
    }

    /**
     * whether the splash image is being downloaded
     */
    static boolean downloading = false;

    public static void stopSplashService(Context mContext) {
        // While a download is running this is a no-op; the download callback stops the service
        // itself.
        if (!downloading) {
            mContext.stopService(new Intent(mContext, SplashADService.class));
            Logger.debug("[home] splashADService。。stop");
        }
    }

    @Override
    protected void handleCommand(int startId, Intent intent) {
        log("begain splash ads");

        Context mContext = getBaseContext();

        HomeAdHelper.fetchHomeAd(mContext);

        // has valid splash ads?
        SplashADWrapper wrapper = SplashADCache.loadCache(mContext);
        // A valid ad requested today needs no API call: either its image is already stored or only
        // the download is retried.
        if (wrapper.isValid()) {
            log("has valid splash");
            SplashADBean mBean = wrapper.mAdBean;
            // is today request it?
            boolean isSameDay = DateUtils.isSameDayMillis(mBean.requestTime, System.currentTimeMillis());
            if (isSameDay) {
                log(" isSameDay");
                // has download splash image
                boolean hasPath = !TextUtils.isEmpty(mBean.imagePath);
                if (!hasPath) {
                    log("has none complete splash ads, now downloading..");
                    downloadImage(wrapper);
                    return;
                }

                log("splash ads path is ok");
                return;
            }
        }

        // Reached for an invalid cache or for an ad last requested on an earlier day.
        requestNewAds(mContext, wrapper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("destroy");
    }

}
