/*
 * Builds a parameter map for each subscription-channel endpoint and sends it through request,
 * which prefixes the shared baseUrl and hands the call to HttpClient with the caller's
 * RequestCallback. Responses are not parsed here; they reach the callback as they are. When a map
 * contains a token key and that token is empty, request shows a login toast and sends nothing. The
 * static block must run before any call, because every URL is built from baseUrl, which it reads
 * once from AlmanacConfig.
 */
package oms.mmc.app.almanac.dingyue.data;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.base.http.HttpClient;
import com.velviria.base.http.HttpRequest;
import com.velviria.core.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.Logger;

/**
 * 订阅频道数据交互管理器
 */
public class DyApiManager {
    
    /** 订阅频道主页 */
    public static final String tagSubscriptionUrl;
    
    /**
     * 频道首页接口
     */
    public static void getRecommendList(Context context,String type,int page,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("type", type);
        // page is sent as an int. DyDataManager caches this response only when page is 1.
        params.put("page", page); //page:页码
        request(context, "/api/v2/shares/recommend.json", params, callBack);
    }
    
    /**
     * 订阅频道历日接口
     */
    public static void getAgendas(Context context,String sid,long start,long end,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        // start and end are sent as long values, and DyDataManager also joins them with sid to
        // form its cache key.
        params.put("start", start); //start:开始时间戳
        params.put("end", end); //end:结束时间戳
        request(context, "/api/v2/agendas.json", params, callBack);
    }
    
    /**
     * 获取频道的作者信息
     */
    public static void getAuthor(Context context,String sid,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        request(context, "/api/v2/author.json", params, callBack);
    }
    
    /**
     * 删除频道接口
     */
    public static void deleteShare(Context context,String token,String sid,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        // Because a token key is present, an empty token makes request show the login toast and
        // skip the call.
        params.put("token", token); //token:用户唯一标识, sid:频道id
        params.put("sid", sid); //sid:频道sid
        request(context, "/api/v2/shares/del.json", params, callBack);
    }
    
    /**
     * 修改频道订阅信息
     */
    public static void modifySubscribe(Context context,String sid,String token, String type,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //token:用户唯一标识, sid:频道id
        params.put("token", token);
        // type is sent exactly as given, and an empty string is not filtered out here.
        params.put("type", type); //type:状态
        request(context, "/api/v2/subscribe/modify.json", params, callBack);
    }
    
    /**
     * 创建频道日程接口
     * @param title 日程标题
     * @param desc 日程内容
     * @param img 日程头图
     * @param rTime  r_time:时间戳
     * @param rType r_type: 执行类型
     */
    public static void createAgenda(Context context,String sid,String title,String desc,String img,long rTime,int rType,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        params.put("title", title); //title:标题
        // Optional fields are left out of the map, rather than sent empty, when desc or img is
        // null or empty. sid, title, r_time and r_type are always put.
        if(!TextUtils.isEmpty(desc)){
            params.put("desc", desc); //desc:内容
        }
        if(!TextUtils.isEmpty(img)){
            params.put("img", img); //img:头图
        }
        params.put("r_time", rTime); //r_time:时间戳
        params.put("r_type", rType); //r_type: 执行类型
        request(context, "/api/v2/agendas/create.json", params, callBack);
    }
    
    /**
     * 创建订阅频道作者接口
     * @param name 作者昵称
     * @param desc 作者个人简介
     * @param img 作者头像
     */
    public static void createAuthor(Context context,String sid,String name,String desc,String img,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        params.put("name", name); //name:作者昵称
        if(!TextUtils.isEmpty(desc)){
            params.put("desc", desc); //desc:作者简介
        }
        if(!TextUtils.isEmpty(img)){
            params.put("img", img); //img:作者头像
        }
        request(context, "/api/v2/authors/create.json", params, callBack);
    }

    /**
     * 编辑频道历日接口
     */
    public static void editAgenda(Context context,String aid,String sid,String title,String desc,String img,long rTime,int rType,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        // aid names the entry to change. The rest of the body matches createAgenda.
        params.put("aid", aid); //aid:频道历日唯一标识
        params.put("sid", sid); //sid:频道sid
        params.put("title", title); //title:标题
        if(!TextUtils.isEmpty(desc)){
            params.put("desc", desc); //desc:内容
        }
        if(!TextUtils.isEmpty(img)){
            params.put("img", img); //img:头图
        }
        params.put("r_time", rTime); //r_time:时间戳
        params.put("r_type", rType); //r_type: 执行类型
        request(context, "/api/v2/agendas/edit.json", params, callBack);
    }
    
    /**
     * 创建频道接口
     * @param token 用户唯一标识
     * @param title 频道标题
     * @param desc 频道简介
     * @param img 频道头图
     * @param type 频道类型
     * @param pass 频道密码
     */
    public static void createShare(Context context,String token,String title,String desc,String img,String type,String pass,RequestCallback callBack){
        // Passing null for sid makes postShare omit the sid key, which is what tells a create
        // apart from an edit sent through the same builder.
        postShare(context, "/api/v2/shares/create.json",token, null,title, desc, img, type, pass, callBack);
    }
    
    /**
     * 编辑频道
     * @param sid 频道sid
     * @param type 频道类型
     */
    public static void editShare(Context context,String token,String sid,String title,String desc,String img,String type,String pass,RequestCallback callBack){
        // If sid is empty here, postShare drops it and the edit request carries no channel id.
        postShare(context, "/api/v2/shares/edit.json",token, sid,title, desc, img, type,pass, callBack);
    }
    
    /**
     * 创建或编辑频道接口
     * @param token 用户唯一标识
     * @param sid 频道sid
     * @param title 频道标题
     * @param desc 频道简介
     * @param img 频道头图
     * @param type 频道类型
     * @param pass 频道密码
     */
    private static void postShare(Context context,String url,String token,String sid,String title,String desc,String img,String type,String pass,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        // token and title are always put, even when null. Every other field is added only when
        // TextUtils.isEmpty reports it non-empty.
        params.put("token", token); //token:用户唯一标识
        params.put("title", title); //title:标题
        if(!TextUtils.isEmpty(desc)){
            params.put("desc", desc); //desc:简介
        }
        if(!TextUtils.isEmpty(sid)){
            // Omitting sid is what turns this shared builder into a create call.
            params.put("sid", sid); //sid:频道sid , 如果sid为空 创建频道
        }
        if(!TextUtils.isEmpty(img)){
            params.put("img", img); //img:头图
        }
        if(!TextUtils.isEmpty(type)){
            params.put("type", type); //type:频道类型
        }
        if(!TextUtils.isEmpty(pass)){
            params.put("pass", pass); //pass:密码
        }
        request(context, url, params, callBack);
    }

    /**
     * 根据令牌查询其创建的所有频道
     * @param token 用户唯一标识
     */
    public static void getShareUid(Context context,String token,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        // Unlike most calls here, only the token is sent, so an empty token means no request at
        // all.
        params.put("token", token); //token:用户唯一标识
        request(context, "/api/v2/shares/uid.json", params, callBack);
    }
    /**
     * 删除频道历日
     */
    public static void deleteAgenda(Context context,String aid,String sid,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("aid", aid); //aid:频道历日唯一标识
        params.put("sid", sid); //sid:频道sid
        request(context, "/api/v2/agendas/del.json", params, callBack);
    }
    
    /**
     * 根据sid, token, 验证此 token 是否订阅此频道
     */
    public static void getSubscribe(Context context,String sid,String token,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        // An empty token stops this check in request before it reaches the network.
        params.put("token", token); //token:用户唯一标识
        request(context, "/api/v2/subscribe.json", params, callBack);
    }
    
    /**
     * 查询用户已经订阅的频道
     */
    public static void getSubscribedShares(Context context,String token,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("token", token); //token:用户唯一标识
        request(context, "/api/v2/shares/subscribe.json", params, callBack);
    }
    
    /**
     * 获取频道信息
     */
    public static void getShare(Context context,String sid,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        request(context, "/api/v2/share.json", params, callBack);
    }
    
    /**
     * 按月获取频道每日历日
     */
    public static void getEverydayAgendas(Context context,String sid,String month,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        // month is passed through as a string, and its format is left to the caller.
        params.put("month", month); //month:月
        request(context, "/api/v2/agendas/everyday.json", params, callBack);
    }
    
    /**
     * 验证频道是否为该用户所创建
     */
    public static void checkBelongTo(Context context,String sid,String token,RequestCallback callBack){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sid", sid); //sid:频道sid
        params.put("token", token); //token:用户唯一标识
        request(context, "/api/v2/shares/isBelongTo.json", params, callBack);
    }
    
    /**
     * Assigned once in the static block below, and every endpoint path is appended to it.
     */
    public static final String baseUrl;
    static{
        // baseUrl must be set before tagSubscriptionUrl, which is concatenated from it. Both blank
        // final fields have to be assigned in this block.
        baseUrl = AlmanacConfig.getBaseUrl();
        // A String.format template with positional slots. Formatting it with "abc", 100, 200 gives
        // baseUrl followed by /shared/tagSubscription/index.html?sid=abc&start=100&end=200.
        tagSubscriptionUrl = baseUrl + "/shared/tagSubscription/index.html?sid=%1$s&start=%2$s&end=%3$s";
    }

    /**
     * 统一请求接口
     */
    public static void request(Context context, String url, Map<String, Object> beanMap, RequestCallback callBack) {
        // Only maps that carry a token key are checked, so endpoints without a token are always
        // sent.
        if (beanMap.containsKey("token")) {
            // The cast expects a String value, and every caller in this class puts a String token.
            String token = (String) beanMap.get("token");
            if (TextUtils.isEmpty(token)) {
                ToastUtils.show(context,R.string.alc_dy_toast_login);

                // Returning here calls no method of callBack, so code waiting on onFinish or
                // onError gets neither.
                return;
            }
        }
        Logger.log("DyApiManager==>", "url=>" + url);
        // url is a path such as /api/v2/share.json appended directly to baseUrl, so each path
        // starts with a slash.
        HttpRequest.Builder builder = new HttpRequest.Builder(baseUrl + url);
        builder.setParams(beanMap);
        builder.setMethod(1);
        // The response, or the failure, is delivered only through callBack. This method returns
        // nothing.
        HttpClient.getInstance(context).request(builder.build(), callBack);
    }

    /**
     * 上传图片接口
     */
    public static void uploadImage(Context context, Map<String, String> paramMap, RequestCallback callBack) {
        // Unlike request, this skips the token check and passes paramMap to HttpClient.upload
        // instead of setting it as request params.
        HttpRequest.Builder builder = new HttpRequest.Builder(baseUrl + "/api/v1/image");
        builder.setMethod(1);
        HttpClient.getInstance(context).upload(builder.build(), paramMap, callBack);
    }

}
