/*
 * Shows one line of text at the bottom of the huangli page. For today's date it shows a daily
 * saying that advances once per calendar day. For any other date it shows a randomly chosen ad
 * title fetched from the ad API. The ad list, loading flags and retry count are static, so every
 * instance shares one list and one request state. Before parsing, each ad response is stored in
 * default preferences under btm_ads.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.velviria.core.callback.RequestCallback;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 *
 */
public class BottomAdLayout extends AlmanacFrameLayout {

    /**
     * Target view for both the daily saying and the ad title.
     */
    private TextView textView;
    String currentText;
    /**
     * Link of the ad currently shown; it is set to null whenever a daily saying is displayed.
     */
    String adLinkUrl;

    /**
     * Shared by all instances and replaced as a whole by each successful response. It becomes null
     * if a response is not valid JSON.
     */
    private static List<AdsBean> adsList = new ArrayList<>();

    /**
     * Guards the loaded, loading and retry check in loadAds; the request callbacks change these
     * flags without taking it.
     */
    private static Object lock = new Object();
    private static boolean loading = false;
    private static boolean loaded = false;
    /**
     * Counts started requests. Once it reaches 3 while loaded is false, loadAds stops requesting
     * and only shows from the current list.
     */
    private static int retryCount = 0;


    /**
     * ads 缓存
     *
     * @param res
     */
    private void saveCache(String res) {
        // An empty or null response is not stored, so the previously cached text survives.
        if (TextUtils.isEmpty(res)) {
            return;
        }
        Context mContext = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("btm_ads", res);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /***
     * 判断是否同一天
     *
     * @param date
     * @return
     */
    private boolean isSameDay(Calendar date) {
        // Only year, month and day are compared, in the default time zone. For example, 10:00 and
        // 22:00 on one date match, while 23:59 and 00:01 of the next day do not.
        Calendar todayDate = Calendar.getInstance();
        int toYear = date.get(Calendar.YEAR);
        int toMonth = date.get(Calendar.MONTH);
        int toDay = date.get(Calendar.DAY_OF_MONTH);

        int todayYear = todayDate.get(Calendar.YEAR);
        int todayMonth = todayDate.get(Calendar.MONTH);
        int todayDay = todayDate.get(Calendar.DAY_OF_MONTH);

        return todayYear == toYear && todayMonth == toMonth && todayDay == toDay;
    }

    /**
     * 解析ads
     *
     * @param res
     * @return
     */
    private List<AdsBean> parseAds(String res) {
        // The list stays null if the text is not valid JSON, so callers can get null rather than
        // an empty list.
        List<AdsBean> list = null;
        try {
            JSONObject json = new JSONObject(res);
            list = new ArrayList<>();
            int status = json.optInt("status");
            // Any status other than 1 yields an empty list, including a missing status, for which
            // optInt gives 0.
            if (status == 1) {
                JSONArray array = json.optJSONArray("content");
                if (array != null) {
                    JSONObject item;
                    for (int i = 0; i < array.length(); i++) {
                        item = array.optJSONObject(i);
                        AdsBean bean = new AdsBean();
                        // Each array entry becomes one bean. A non-object entry reaches toJson as
                        // null, and that bean keeps null fields.
                        bean.toJson(item);
                        list.add(bean);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    private void showDailyWord() {
        Context mContext = getContext();
        SharedPreferences zhengyanSharedPreferences = mContext.getSharedPreferences("zhengyan", Context.MODE_PRIVATE);
        long lastrun = System.currentTimeMillis();
        // A value of -1 means no saying has been shown yet.
        long lastShowDate = zhengyanSharedPreferences.getLong("last_show_zhengyan_date_key", -1);
        int p = zhengyanSharedPreferences.getInt("last_show_zhengyan_position_key", 0);
        String[] words = mContext.getResources().getStringArray(R.array.almanac_daily_words);
        // On the first run a random starting saying is picked and stored with the current time, so
        // the check below sees the same day and keeps it. The words array must be non-empty,
        // because nextInt(0) throws.
        if (lastShowDate == -1) {
            p = new Random().nextInt(words.length);
            SharedPreferences.Editor editor = zhengyanSharedPreferences.edit();
            editor.putLong("last_show_zhengyan_date_key", lastrun);
            editor.putInt("last_show_zhengyan_position_key", p);
            editor.commit();
            lastShowDate = lastrun;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(lastShowDate);
        // On a new day the index advances by one and wraps; with 30 sayings, index 29 becomes 0.
        // Several missed days still advance only one step.
        if (!isSameDay(mCalendar)) {
            p++;
            if (p >= words.length) {
                p = 0;
            }
            mCalendar.setTimeInMillis(lastrun);
            SharedPreferences.Editor editor = zhengyanSharedPreferences.edit();
            editor.putLong("last_show_zhengyan_date_key", lastrun);
            editor.putInt("last_show_zhengyan_position_key", p);
            editor.commit();
        }
        // The stored index p must be smaller than the current size of the words array.
        currentText = words[p];
        adLinkUrl = null;
        textView.setText(currentText);
    }

    private String getCacheAds() {
        Context mContext = getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String res = pref.getString("btm_ads", "");
        if (TextUtils.isEmpty(res)) {
            // A fallback one-ad response in the shape parseAds accepts, returned when nothing is
            // cached.
            res = "{\"status\":1,\"content\":[{\"adid\":\"60\",\"title\":\"\\u4f5b\\u5149\\u5e87\\u4f51\\u0020\\u62a4\\u8eab\\u4fdd\\u5e73\\u5b89\\u0020\\u65fa\\u8fd0\\u672c\\u547d\\u4f5b\\u540a\\u5760\"" +
                    ",\"linkurl\":\"http://m.shop.example/Shop/goods_info/id/176?channel=laohuangli\",\"picpath" +
                    "\":\"\",\"adtype\":\"0\",\"apptype\":\"0\",\"isshow\":\"1\",\"sort\":\"1\"}]}";
        }
        return res;
    }

    // 显示ads 中随机一个
    public void showRandomAd() {
        // When the list is null or empty this does nothing, and the text already shown stays.
        if (adsList != null && adsList.size() != 0) {
            // A uniform pick on every call, so the same ad can appear twice in a row.
            int position = new Random().nextInt(adsList.size());
            AdsBean bean = adsList.get(position);
            textView.setText(bean.title);
            adLinkUrl = bean.linkurl;
            Logger.e("[adsdata] show ads=>>" + bean);
        }

    }

    protected void showContent(boolean isToday) {
        if (isToday) {
            showDailyWord();
        } else {
            loadAds();
        }
    }

    protected void loadAds() {
        // If a load has succeeded or three attempts have started, an ad is shown from the list. If
        // a request is in flight, the method returns and that request's onFinish shows the ad.
        // Otherwise it falls through and starts a new request.
        synchronized (lock) {
            if (!loaded && retryCount < 3) {
                if (loading) {
                    return;
                }
            } else {
                showRandomAd();
                return;
            }
        }
        // Each started request counts toward the limit of three, whether or not it succeeds.
        retryCount++;
        loading = true;
        Context context = getContext();
        // The ad type sent with the request is read from string resources.
        String adType = getResources().getString(R.string.alc_btm_ads_type);
        ApiClient.requestAdvertisement(context, adType, new RequestCallback(context) {
            @Override
            public void onFinish() {
                // Clears loading so that a later loadAds can start another request while fewer
                // than three have been made. It then shows an ad if the list has entries.
                super.onFinish();
                loading = false;
                if (adsList != null && adsList.size() != 0) {
                    showRandomAd();
                }
            }

            @Override
            public void onSuccess(String result) {
                Logger.e("[adsdata] resutl=>>" + result);
                // The raw text is cached before parsing, so a response that fails to parse is
                // still stored.
                saveCache(result);
                adsList = parseAds(result);
                Logger.e("[adsdata] list=>>" + adsList);
                loading = false;
                // Any response that reaches this point counts as loaded, including one that parses
                // to an empty list, so no further requests are made.
                loaded = true;
            }
        });
    }

    @Override
    public void setAlmanacData(AlmanacData data) {
        int year = data.solarYear;
        int month = data.solarMonth;
        int day = data.solarDay;
        Calendar myCalendar = Calendar.getInstance();
        // clear() drops the current time and other fields, so the calendar holds only the date set
        // below.
        myCalendar.clear();
        myCalendar.set(Calendar.YEAR, year);
        // solarMonth is Calendar's 0-based month.
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);

        showContent(isSameDay(myCalendar));

    }

    /**
     * Holds one ad entry. Fields are kept as the strings optString returns, which are empty when a
     * key is missing.
     */
    private class AdsBean implements Serializable {
        String adid;        // 广告ID
        String title;   // 广告标题
        String linkurl; // 链接
        String picpath; // 图片
        String adtype;  // 广告类型
        String apptype; // 应用类型
        String isshow;  // 广告是否显示
        String sort;    // 排序顺序

        /**
         * Copies the fields from the given object into this bean and returns this. A null object
         * leaves every field null.
         */
        public AdsBean toJson(JSONObject json) {
            if (json != null) {
                adid = json.optString("adid");
                title = json.optString("title");
                linkurl = json.optString("linkurl");
                adtype = json.optString("adtype");
                apptype = json.optString("apptype");
                isshow = json.optString("isshow");
                sort = json.optString("sort");
            }
            return this;
        }

        @Override
        public String toString() {
            // Used in the ad log messages.
            return "AdsBean{" +
                    "adid=" + adid +
                    ", title='" + title + '\'' +
                    ", linkurl='" + linkurl + '\'' +
                    ", picpath='" + picpath + '\'' +
                    ", adtype=" + adtype +
                    ", apptype=" + apptype +
                    ", isshow=" + isshow +
                    ", sort=" + sort +
                    '}';
        }
    }
}
