/*
 * Holds one payment option shown to the user and builds lists of them either from a JSON array of
 * online parameters or from built-in string resources. parse turns each array element into an
 * option, while getDefaultList supplies the fallback set.
 */
package oms.mmc.pay;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.R;

/**
 * 一种支付方式，来自在线参数（默认键 "payment"）：
 * [{"type":"1","name":"支付宝","description":"…","isRecommend":"1","recommendText":"推荐"}, …]。
 * type "1" 支付宝、"2" 微信支付、"3" 银联；isRecommend "1" 为推荐。
 */
public class MMCPayOnLineParams {
    /**
     * Uses the same codes as MMCPayController's TYPE_ constants.
     */
    public String type;
    public String name;
    public String description;
    public String isRecommend;
    public String recommendText;

    public MMCPayOnLineParams(String type, String name, String description, String isRecommend,
            String recommendText) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.isRecommend = isRecommend;
        this.recommendText = recommendText;
    }

    /** 解析不了时返回空列表 */
    public static List<MMCPayOnLineParams> parse(String json) {
        List<MMCPayOnLineParams> list = new ArrayList<MMCPayOnLineParams>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, which empties the whole
                // list.
                JSONObject item = array.getJSONObject(i);
                // Missing keys become empty strings, except isRecommend, which defaults to "0" so
                // an option is not recommended unless the JSON says so.
                list.add(new MMCPayOnLineParams(item.optString("type"), item.optString("name"),
                        item.optString("description"), item.optString("isRecommend", "0"),
                        item.optString("recommendText")));
            }
        } catch (JSONException e) {
            // All or nothing: a bad element after good ones still yields an empty list, e.g.
            // [{"type":"1"}, 5] gives no options.
            list.clear();
        }
        return list;
    }

    /** 没有在线参数时的三种支付方式，支付宝为推荐 */
    public static List<MMCPayOnLineParams> getDefaultList(Context context) {
        List<MMCPayOnLineParams> list = new ArrayList<MMCPayOnLineParams>();
        // The order here is the display order, Alipay, WeChat, UnionPay, and only Alipay has
        // recommend text.
        list.add(new MMCPayOnLineParams("1", context.getString(R.string.com_velviria_pay_mode_alipay),
                context.getString(R.string.com_velviria_pay_mode_alipay_desc), "1",
                context.getString(R.string.com_velviria_pay_mode_recommend)));
        list.add(new MMCPayOnLineParams("2", context.getString(R.string.com_velviria_pay_mode_wx),
                context.getString(R.string.com_velviria_pay_mode_wx_desc), "0", ""));
        list.add(new MMCPayOnLineParams("3", context.getString(R.string.com_velviria_pay_mode_union),
                context.getString(R.string.com_velviria_pay_mode_union_desc), "0", ""));
        return list;
    }
}
