/*
 * Builds and sends every content request of the app. Each public method fixes a path and lists its
 * query parameters as alternating name and value arguments. get turns them into an ordered map and
 * prefixes the base URL and "/content". send then hands a GET or POST request to the shared HTTP
 * client together with the caller's callback. Nothing is parsed or cached here: the outcome goes
 * straight to the callback.
 */
package oms.mmc.app.almanac.module.api;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.base.http.HttpClient;
import com.velviria.base.http.HttpRequest;
import com.velviria.core.callback.RequestCallback;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiContacts;
import oms.mmc.app.almanac.util.AlmanacConfig;

/**
 * The app's content API (ads, cards, festivals, notices, discovery, 择日, 运势, analytics): one
 * static method per request, all under AlmanacConfig.getBaseUrl() + "/content". The answer's body
 * reaches the callback as text; each caller parses it.
 */
public class ApiClient {

    /**
     * keyValues must alternate a String name and its value; for example path "/jokes" with
     * ("page", 2, "size", 20) becomes the map {page=2, size=20} on base URL + "/content/jokes".
     */
    private static void get(Context context, String path, RequestCallback callback, Object... keyValues) {
        // Values are passed as given. requestFestivals therefore joins its ids beforehand ("3",
        // "7" gives "3,7"), and requestContactFortune turns its two flags into 1 or 0 itself.
        send(context, AlmanacConfig.getBaseUrl() + "/content" + path, HttpRequest.GET, params(keyValues), callback);
    }

    /**
     * A new request is built for each call; the client comes from HttpClient.getInstance with the
     * given context.
     */
    private static void send(Context context, String url, int method, Map<String, Object> params, RequestCallback callback) {
        HttpRequest.Builder builder = new HttpRequest.Builder(url).addParams(params);
        builder.setMethod(method);
        HttpClient.getInstance(context).request(builder.build(), callback);
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // The condition i + 1 < length stops before an unpaired last element, so for ("a", 1, "b")
        // only a=1 is kept.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // The cast requires every even position to hold a String; a repeated name keeps the
            // value given last, in the position of its first appearance.
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Festival texts by local feast id, in the order asked. */
    public static void requestFestivals(Context context, RequestCallback callback, String... ids) {
        get(context, "/festivals", callback, "ids", TextUtils.join(",", ids));
    }

    /** The bottom ads of the huangli pages of one ad type. */
    public static void requestAdvertisement(Context context, String adType, RequestCallback callback) {
        get(context, "/ads", callback, "type", adType);
    }

    /** The ad cards of the calendar's card list. */
    public static void requestMainConfig(Context context, RequestCallback callback) {
        get(context, "/card-ads", callback);
    }

    /** The football matches of one day, "yyyy-MM-dd". */
    public static void requestFootballSchedule(Context context, String date, RequestCallback callback) {
        get(context, "/football/schedule", callback, "date", date);
    }

    /** A page of jokes (pages count from 1). */
    public static void requestDefaultPage(Context context, int page, int pageSize, RequestCallback callback) {
        get(context, "/jokes", callback, "page", page, "size", pageSize);
    }

    /** The latest draw of each lottery game. */
    public static void requestLottery(Context context, RequestCallback callback) {
        get(context, "/lottery", callback);
    }

    /** The recommended upcoming football matches. */
    public static void requestFootball(Context context, RequestCallback callback) {
        get(context, "/football", callback);
    }

    /** Any full URL (the news feed's). */
    public static void requestUrl(Context context, String url, RequestCallback callback) {
        // Uses the URL exactly as given, without the base URL or "/content", and with an empty
        // parameter map.
        send(context, url, HttpRequest.GET, params(), callback);
    }

    /** Hot news. */
    public static void requestTopLaohuangli(Context context, RequestCallback callback) {
        get(context, "/hotnews", callback);
    }

    /** Today in history (XML): the first size events of the day "MMdd". */
    public static void requestDictionary(Context context, String monthDay, int size, RequestCallback callback) {
        get(context, "/history", callback, "date", monthDay, "size", size);
    }

    /** The fortune (运势) of a contact from the day given in epoch seconds. */
    public static void requestContactFortune(Context context, YunshiContacts contacts, long daySeconds, RequestCallback callback) {
        get(context, "/fortune", callback, "name", contacts.name, "sex", contacts.sex ? 1 : 0,
                "birth", contacts.birth, "islunar", contacts.islunar ? 1 : 0, "date", daySeconds);
    }

    /** Food news (XML) of a channel, by page. */
    public static void requestNewsByChannel(Context context, int page, String channel, RequestCallback callback) {
        get(context, "/food", callback, "page", page, "channel", channel);
    }

    /** The book list. */
    public static void requestChannelList(Context context, RequestCallback callback) {
        get(context, "/books", callback);
    }

    /** The message box's notices. */
    public static void requestNotice(Context context, RequestCallback callback) {
        get(context, "/notices", callback);
    }

    /** Good days (择日) of one kind in a range, for a couple's birth times, by page. */
    public static void requestChoice(Context context, String name, int typeId, long startMillis, long endMillis,
                                     long maleMillis, long femaleMillis, int page, RequestCallback callback) {
        get(context, "/zeri", callback, "name", name, "type", typeId, "male", maleMillis, "female", femaleMillis,
                "start", startMillis, "end", endMillis, "page", page);
    }

    /** The home screen's pop-up ad. */
    public static void requestHomeAd(Context context, RequestCallback callback) {
        get(context, "/home-ad", callback);
    }

    /** The caller's IP address as the server sees it. */
    public static void requestPosition(Context context, RequestCallback callback) {
        get(context, "/position", callback);
    }

    /** Sends one usage report (POST form). */
    public static void postAnalytics(Context context, Map<String, Object> params, RequestCallback callback) {
        // The one POST: the caller's map is passed through unchanged as the form, and the path is
        // written out here rather than built by get.
        send(context, AlmanacConfig.getBaseUrl() + "/content/analytics", HttpRequest.POST, params, callback);
    }

    /** The discovery list in the device's language. */
    public static void requestAssistant(Context context, RequestCallback callback) {
        get(context, "/discovery", callback, "lang", Locale.getDefault().toString());
    }

    /** Folk news (民俗资讯). */
    public static void requestNews(Context context, RequestCallback callback) {
        get(context, "/folk-news", callback);
    }

    /** The splash ad. */
    public static void requestGuide(Context context, ApiService.ApiCallback callback) {
        get(context, "/splash", callback);
    }

    /** Weather cities matching a text in a country. */
    public static void requestWeatherSearch(Context context, String query, String countryCode, ApiService.ApiCallback callback) {
        get(context, "/weather/search", callback, "q", query, "country", countryCode);
    }

    /** The hot weather cities. */
    public static void requestHotWeather(Context context, ApiService.ApiCallback callback) {
        get(context, "/weather/hot", callback);
    }
}
