// Stands in for the Umeng feedback SDK's conversation thread (com.umeng.fb.model.Conversation; no
// registry serves it): the user's messages and any answers, kept locally as a JSON array.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private static final String KEY_THREAD = "thread";

    private final SharedPreferences prefs;

    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The thread, oldest first. */
    public List<Reply> getReplyList() {
        List<Reply> replies = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_THREAD, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.getString("content"), item.getString("type"), item.getLong("created_at")));
            }
        } catch (JSONException e) {
            // an unreadable thread reads as empty
        }
        return replies;
    }

    /** Adds the user's message to the end of the thread. */
    public void addUserReply(String content) {
        add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis()));
    }

    /** Adds an answer from the developer (tests use it to stand in for Umeng's side). */
    public void addDevReply(String content) {
        add(new Reply(content, Reply.TYPE_DEV_REPLY, System.currentTimeMillis()));
    }

    private void add(Reply reply) {
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_THREAD, "[]"));
            JSONObject item = new JSONObject();
            item.put("content", reply.content);
            item.put("type", reply.type);
            item.put("created_at", reply.created_at);
            array.put(item);
            prefs.edit().putString(KEY_THREAD, array.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
