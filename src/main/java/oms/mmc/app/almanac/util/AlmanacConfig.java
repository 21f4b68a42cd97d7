package oms.mmc.app.almanac.util;

/**
 * The app's settings. getBaseUrl is the one base URL of every server the app talks to (the
 * content API, subscriptions, weather, the news feed); tests and the start command point it at
 * the local stand-in server (stubs/server).
 */
public class AlmanacConfig {
    private static String baseUrl = "http://127.0.0.1:8866";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
