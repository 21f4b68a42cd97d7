/*
 * Picks a cache directory, preferring the external app cache and falling back to the internal one
 * when the external lookup gives null.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheDirs {

    public static File getCacheDirOrFallback(Context context) {
        File cache = getExternalCacheDir(context);
        if (cache == null) cache = getInternalCacheDir(context);
        return cache;
    }

    private static boolean hasExternalCacheApi() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static File getInternalCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getExternalCacheDir(Context context) {
        File cache;
        if (hasExternalCacheApi())
            cache = context.getExternalCacheDir();
        else {
            // Below API 8 the path is built by hand as external storage plus
            // /Android/data/<package>/cache/; this File is neither checked nor created.
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            cache = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return cache;
    }
}
