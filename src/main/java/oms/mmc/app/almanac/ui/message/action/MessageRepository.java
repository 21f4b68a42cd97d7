package oms.mmc.app.almanac.ui.message.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.message.bean.MessageItem;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches notices, parses them and stores the unread count.
 */
public class MessageRepository {

    public static void fetchMessages(final Context context) {
        // Only non-GM packages fetch. For GM the cache and the count are left untouched.
        if (!PackageUtils.isGmPackage(context)) {
            ApiClient.requestNotice(context, new RequestCallback(context) {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onError(HttpError response) {
                    super.onError(response);
                }

                @Override
                public void onSuccess(String result) {
                    //存入缓存
                    AlmanacPrefs.setMessageCache(context, result);
                    List<MessageItem> messages = parseMessages(context, result);
                    updateUnreadCount(context, messages);
                }
            });
        }
    }

    /***
     * 接口回来后解析
     * @param context
     * @param result
     */
    public static List<MessageItem> parseMessages(Context context, String result) {
        // Never returns null. On malformed JSON the items parsed before the error are kept,
        // possibly none.
        List<MessageItem> messages = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            JSONObject json = new JSONObject(result);
            String listText = json.optString("list");
            // "list" is read as text and parsed again. A missing "list" yields "", which throws
            // JSONException and leaves the list empty.
            JSONArray array = new JSONArray(listText);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                MessageItem item = new MessageItem();

                int id = itemJson.optInt("id");
                item.setId(id);
                item.setUrl(itemJson.optString("url"));
                item.setTitle(itemJson.optString("title"));
                item.setContent(itemJson.optString("content"));
                item.setCreate_at(itemJson.optLong("create_at"));
                item.setType(itemJson.optInt("type"));

                JSONObject extraJson = itemJson.optJSONObject("extra");
                MessageItem.Extra extra = new MessageItem.Extra();
                extra.setAction(extraJson.optInt("action"));
                extra.setActionContent(extraJson.optString("actioncontent"));
                item.setExtra(extra);

                // Read state is not part of the response. It comes from the key "message_<id>",
                // e.g. "message_42", and is 0 (unread) when absent.
                int is_read = sp.getInt("message_" + String.valueOf(id), 0);
                item.setIs_read(is_read);

                messages.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(" 获取消息模块 jason格式有误！");
        }
        return messages;
    }

    public static void updateUnreadCount(Context context, List<MessageItem> messages) {
        // Only is_read == 0 counts as unread; any other value counts as read. An empty list stores
        // 0.
        int unreadCount = 0; //消息未读总数
        int messageSize = messages.size();
        for (int i = 0; i < messageSize; i++) {
            // 消息未读数量
            if (messages.get(i).getIs_read() == 0) {
                unreadCount++;
            }
        }

        Logger.info("[message] unreadCount:" + unreadCount);
        AlmanacPrefs.setMessageCount(context, unreadCount);
    }


}
