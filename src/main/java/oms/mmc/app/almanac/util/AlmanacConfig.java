/*
 * Keeps a settable base URL in a static field and decides from it whether a URL is one of the
 * app's own pages. Callers then add the common query parameters with appendParams (or only the
 * language with localize), or fill a template's placeholders with buildUrl. needsParams keeps the
 * parameters from being added twice, since the Uri builder appends rather than replaces. wrapUrl
 * and unwrapUrl shape what a web view loads and shows. The version code, channel, language and
 * utdid are read on every call, not cached.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velviria.core.utdid.UTDID;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.config.AppConfig;

/**
 * The one base-URL setting every server of the app is reached through, and the rules for the
 * app's own pages: a URL under the base URL is an inner page and gets the common parameters
 * (channel, version, lang = the language setting, utdid); a template URL carries them as {channel}, {version}, {lang},
 * {utdid} placeholders.
 */
public class AlmanacConfig {
    /**
     * Every check below reads this field, so a setBaseUrl call changes which URLs count as inner
     * pages from then on.
     */
    private static String baseUrl = "http://127.0.0.1:8866";

    private static final String WEATHER_API_KEY = "alc_weather_key";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getWeatherApiKey() {
        return WEATHER_API_KEY;
    }

    public static boolean isInnerUrl(String url) {
        // The prefix test alone would also accept a URL whose host merely begins with the base
        // host's text, so the parsed scheme, host and port are compared after it; null is never
        // inner.
        if (url == null || !url.startsWith(baseUrl)) {
            return false;
        }
        Uri u = Uri.parse(url);
        Uri b = Uri.parse(baseUrl);
        String host = u.getHost();
        String scheme = u.getScheme();
        // Host and scheme compare case-insensitively; getPort is -1 when no port is written, so a
        // URL with an explicit default port does not match a base without one.
        return host != null && host.equalsIgnoreCase(b.getHost())
                && scheme != null && scheme.equalsIgnoreCase(b.getScheme())
                && u.getPort() == b.getPort();
    }

    /** An inner page that does not carry the common parameters yet (a link gets them once). */
    public static boolean needsParams(String url) {
        // utdid stands for all four parameters: a URL that already has it counts as done, because
        // passing it through appendParams again would add a second copy of each.
        return isInnerUrl(url) && Uri.parse(url).getQueryParameter("utdid") == null;
    }

    public static boolean isSpecialUrl(String url) {
        return needsParams(url);
    }

    public static boolean needsLocalization(String url) {
        return isInnerUrl(url);
    }

    public static boolean isTemplateUrl(String url) {
        return url != null && url.contains("{") && url.contains("}");
    }

    /**
     * url with channel, version, lang and utdid added to its query.
     */
    public static String appendParams(Context context, String url) {
        // appendQueryParameter adds to whatever query is already there; a URL that already has
        // lang gets a second one.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("channel", AppConfig.getChannel(context))
                .appendQueryParameter("version", String.valueOf(getVersionCode(context)))
                .appendQueryParameter("lang", String.valueOf(AlmanacPrefs.getLanguage(context)))
                .appendQueryParameter("utdid", UTDID.getUtdid(context))
                .build().toString();
    }

    public static String buildInnerUrl(Context context, String url) {
        return appendParams(context, url);
    }

    public static String resolveUrl(Context context, String url) {
        return appendParams(context, url);
    }

    /**
     * url with only the language added.
     */
    public static String localize(Context context, String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("lang", String.valueOf(AlmanacPrefs.getLanguage(context)))
                .build().toString();
    }

    /**
     * Fills the placeholders of a template URL.
     */
    public static String buildUrl(Context context, String url) {
        // Only the channel is URL-encoded; the other values go in as returned. A placeholder that
        // is absent is simply skipped, and an unknown one stays in the URL as written.
        return url.replace("{channel}", Uri.encode(AppConfig.getChannel(context)))
                .replace("{version}", String.valueOf(getVersionCode(context)))
                .replace("{lang}", String.valueOf(AlmanacPrefs.getLanguage(context)))
                .replace("{utdid}", UTDID.getUtdid(context));
    }

    /**
     * What the web view loads: a bare host such as "www.example.com/a" gets "http://".
     */
    public static String wrapUrl(String url) {
        if (url != null && !url.contains("://") && !url.startsWith("javascript:") && !url.startsWith("about:")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * The URL of the page shown, "" while there is none.
     */
    public static String unwrapUrl(String url) {
        return url == null ? "" : url;
    }

    private static int getVersionCode(Context context) {
        try {
            // Read from the package manager on every call; 0 stands for the version if the app's
            // own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
