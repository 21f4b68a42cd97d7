/*
 * Converts a splash ad between its JSON form and a SplashADBean. toBean reads only the "data"
 * object and ignores "status", while toJson always writes status 200. Text produced for the cache
 * therefore has the same shape as a server reply and is parsed back by the same code. Server
 * replies simply lack the local fields, which then come back as 0 or null.
 */
package oms.mmc.app.almanac.module.ad.splash;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.app.almanac.module.bean.IJsonable;

/**
 * 服务器 /splash 的回复与本地缓存同一个格式：{"status":200,"data":{id, title, link, imageUrl, beginTime,
 * expiresTime, showTime, disabled}}；缓存的 data 里另有 imagePath、requestTime、requestCount。
 * 没有 data 时 mAdBean 为 null。
 */
public class SplashADWrapper implements IJsonable<SplashADWrapper> {

    /**
     * Starts non-null, but toBean resets it, so after parsing it may be null.
     */
    public SplashADBean mAdBean = new SplashADBean();

    /**
     * 有一条服务器给过的广告（id 不为 0）。时间、开关和图片由使用者另行检查。
     */
    public boolean isValid() {
        return mAdBean != null && mAdBean.id != 0;
    }

    @Override
    public SplashADWrapper toBean(String json) {
        // Cleared first, so a reply without data, or one that fails to parse, never leaves a
        // previously loaded ad in place.
        mAdBean = null;
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        try {
            // optJSONObject yields null when "data" is missing or not an object; malformed text
            // throws from the constructor and lands in the catch below with mAdBean still null.
            JSONObject data = new JSONObject(json).optJSONObject("data");
            if (data != null) {
                SplashADBean bean = new SplashADBean();
                bean.id = data.optInt("id");
                // The null fallback keeps a missing text field null rather than an empty string;
                // missing numbers read as 0 and a missing flag as false.
                bean.title = data.optString("title", null);
                bean.link = data.optString("link", null);
                bean.imageUrl = data.optString("imageUrl", null);
                bean.beginTime = data.optLong("beginTime");
                bean.expiresTime = data.optLong("expiresTime");
                bean.showTime = data.optInt("showTime");
                bean.disabled = data.optBoolean("disabled");
                bean.imagePath = data.optString("imagePath", null);
                bean.requestTime = data.optLong("requestTime");
                bean.requestCount = data.optInt("requestCount");
                mAdBean = bean;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", 200);
            if (mAdBean != null) {
                JSONObject data = new JSONObject();
                data.put("id", mAdBean.id);
                // putOpt skips null values, so a null text field is left out and reads back as
                // null through toBean's fallback.
                data.putOpt("title", mAdBean.title);
                data.putOpt("link", mAdBean.link);
                data.putOpt("imageUrl", mAdBean.imageUrl);
                data.put("beginTime", mAdBean.beginTime);
                data.put("expiresTime", mAdBean.expiresTime);
                data.put("showTime", mAdBean.showTime);
                data.put("disabled", mAdBean.disabled);
                data.putOpt("imagePath", mAdBean.imagePath);
                data.put("requestTime", mAdBean.requestTime);
                data.put("requestCount", mAdBean.requestCount);
                obj.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
