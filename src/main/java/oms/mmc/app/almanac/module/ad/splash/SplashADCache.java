/*
 * Keeps the splash ad between launches. loadCache parses the stored JSON through SplashADWrapper,
 * saveCache stores JSON text as given, and deleteCacheFile removes a local image file. One key in
 * one private preferences file holds the whole ad, so each save replaces the previous one.
 */
package oms.mmc.app.almanac.module.ad.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

/**
 * 启动页广告缓存：SplashADWrapper 的 JSON 存在 SharedPreferences "alc_splash_ad" 里。
 */
public class SplashADCache {

    private static final String PREFS = "alc_splash_ad";
    private static final String KEY = "splash_ad";

    /**
     * 从不返回 null，mAdBean 也不为 null：没有缓存时是一条空广告（isValid 为 false）。
     */
    public static SplashADWrapper loadCache(Context context) {
        String json = getPrefs(context).getString(KEY, "");
        // toBean leaves mAdBean null for an empty string, for text without "data" and for text
        // that fails to parse, hence the fallback below.
        SplashADWrapper wrapper = new SplashADWrapper().toBean(json);
        if (wrapper.mAdBean == null) {
            wrapper.mAdBean = new SplashADBean();
        }
        return wrapper;
    }

    public static void saveCache(Context context, String json) {
        // commit writes synchronously on the calling thread; the returned success flag is not
        // looked at.
        getPrefs(context).edit().putString(KEY, json).commit();
    }

    /**
     * An empty or null path, or a file that is already gone, is skipped without error.
     */
    public static void deleteCacheFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
