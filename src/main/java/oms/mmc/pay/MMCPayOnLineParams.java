package oms.mmc.pay;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种支付方式，来自在线参数（默认键 "payment"）：
 * [{"type":"1","name":"支付宝","description":"…","isRecommend":"1","recommendText":"推荐"}, …]。
 * type "1" 支付宝、"2" 微信支付、"3" 银联；isRecommend "1" 为推荐。
 */
public class MMCPayOnLineParams {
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
                JSONObject item = array.getJSONObject(i);
                list.add(new MMCPayOnLineParams(item.optString("type"), item.optString("name"),
                        item.optString("description"), item.optString("isRecommend", "0"),
                        item.optString("recommendText")));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    /** 没有在线参数时的三种支付方式，支付宝为推荐 */
    public static List<MMCPayOnLineParams> getDefaultList(Context context) {
        List<MMCPayOnLineParams> list = new ArrayList<MMCPayOnLineParams>();
        list.add(new MMCPayOnLineParams("1", "支付宝", "推荐有支付宝账号的用户使用", "1", "推荐"));
        list.add(new MMCPayOnLineParams("2", "微信支付", "推荐安装了微信的用户使用", "0", ""));
        list.add(new MMCPayOnLineParams("3", "银联支付", "支持储蓄卡、信用卡，无需开通网银", "0", ""));
        return list;
    }
}
