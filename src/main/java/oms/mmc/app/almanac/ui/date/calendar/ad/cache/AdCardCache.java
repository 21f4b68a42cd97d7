/*
 * Keeps the ad card list from the server in shared preferences and splices the ads that are
 * currently live into the calendar card list. requestAds fetches the config and saveCache stores
 * the raw response; insertAds later reads it back through loadCache and parseAds, so ads fetched
 * now show up on the next list build. Each inserted ad bean is also recorded in adBeans under the
 * index given to its card.
 */
package oms.mmc.app.almanac.ui.date.calendar.ad.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.velviria.core.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.date.calendar.ad.bean.AdCradBean;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.model.IndexedCard;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCardCache {
    
    /**
     * Maps an ad card's index to its bean; insertAds adds entries and nothing in this class
     * removes them.
     */
    public static SparseArray<AdCradBean> adBeans = new SparseArray<AdCradBean>();
    
    /**
     * Returns an empty ad list when nothing has been saved yet (the first card list is built before
     * the server answers).
     */
    public static String loadCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alc_card_ad_cache", Context.MODE_PRIVATE);
        String cache = prefs.getString("alc_card_ad_data", "{\"lists\":[]}");
        return cache;
    }
    
    /**
     * Inserts into the given list in place and returns that same list; a null list comes back as
     * null with nothing inserted.
     */
    public static List<IndexedCard> insertAds(Context context, List<IndexedCard> allCardList) {
        // Current time in seconds, the unit of the begin and expires fields.
        long curTime = Calendar.getInstance().getTimeInMillis() / 1000;
        List<IndexedCard> cards = allCardList;
        List<AdCradBean> ads = parseAds(loadCache(context));
        if (cards != null) {
            log(" ad size:" + ads.size());
            for (int p = 0; p < ads.size(); p++) {
                AdCradBean ad = ads.get(p);
                long begin = ad.getBegin_time();
                long end = ad.getExpires_time();
                if (Logger.DEBUG) {
                    log("开始时间：" + AppUtil.formatDateTime(begin * 1000));
                    log("结束时间：" + AppUtil.formatDateTime(end * 1000));
                }
                
                int pos = ad.getPosition();
                int type = ad.getShow_type();
                
                if (begin <= curTime && end >= curTime) {
                    Card card = new Card(type == 0 ? Card.CType.ADIMAGETYPE : Card.CType.ADTEXTTYPE);
                    IndexedCard indexedCard = new IndexedCard(card);
                    // The list size before this insertion becomes the card's index, so ads added
                    // in one pass get rising, distinct indexes.
                    int index = cards.size();
                    indexedCard.index = index;
                    indexedCard.isAd = true;
                    adBeans.put(indexedCard.index, ad);
                    // Uses the ad's position when the list is longer than it, otherwise puts the
                    // ad before the last card: with 5 cards, position 2 gives index 2 and position
                    // 9 gives index 4; an empty list gives -1, which is clamped to 0.
                    int addPos = index > pos ? pos : index - 1;
                    if (addPos < 0) {
                        addPos = 0;
                    }
                    cards.add(addPos, indexedCard);
                } else {
                    log("不符合显示时间！");
                }
            }
        }
        return cards;
    }
    
    /**
     * Missing keys fall back to 0 or an empty string; if the text is not JSON or has no lists
     * array, the exception is printed and the beans read so far are returned, possibly none.
     */
    public static List<AdCradBean> parseAds(String result) {
        List<AdCradBean> list = new ArrayList<AdCradBean>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray lists = object.getJSONArray("lists");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject data = lists.getJSONObject(i);
                AdCradBean bean = new AdCradBean();
                bean.setShow_type(data.optInt("show_type"));
                bean.setAction_type(data.optInt("action_type"));
                bean.setPosition(data.optInt("position"));
                bean.setUpdate_time(data.optLong("update_time"));
                bean.setBegin_time(data.optLong("begin_time"));
                bean.setExpires_time(data.optLong("expires_time"));
                bean.setImg(data.optString("img"));
                bean.setTitle(data.optString("title"));
                bean.setLink(data.optString("link"));
                bean.setDescribe(data.optString("describe"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public static void saveCache(Context context, String cache) {
        SharedPreferences preferences = context.getSharedPreferences("alc_card_ad_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("alc_card_ad_data", cache);
        // commit writes synchronously, so the saved text can be read back as soon as this returns.
        editor.commit();
    }
    
    public static void requestAds(final Context context) {
        ApiClient.requestMainConfig(context, new RequestCallback(context) {
            @Override
            public void onResult(String result) {
                // The raw response is stored without checking it; a body that does not parse makes
                // parseAds yield no ads.
                saveCache(context, result);
                log("card ad data:" + result);
            }
        });
    }
    
    public static void log(String msg) {
        msg = "[Ad] " + msg;
        Logger.info(msg);
    }
    
}
