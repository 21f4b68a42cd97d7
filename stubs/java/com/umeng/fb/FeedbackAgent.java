// Stands in for the discontinued Umeng feedback SDK's com.umeng.fb.FeedbackAgent (no registry serves
// it): the contact info and the conversation thread are kept locally in SharedPreferences instead of
// on Umeng's servers.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
    static final String PREFS = "umeng_fb_stand_in";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_CONTACT_AT = "contact_update_at";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The saved user info; before anything is saved, one with no contact entries. */
    public UserInfo getUserInfo() {
        String json = prefs().getString(KEY_CONTACT, "{}");
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    /** When the user info was last saved (ms), 0 when never. */
    public long getUserInfoLastUpdateAt() {
        return prefs().getLong(KEY_CONTACT_AT, 0);
    }

    public void setUserInfo(UserInfo info) {
        Map<String, String> contact = info.getContact();
        JSONObject object = new JSONObject(contact != null ? contact : new HashMap<String, String>());
        prefs().edit().putString(KEY_CONTACT, object.toString())
                .putLong(KEY_CONTACT_AT, System.currentTimeMillis()).commit();
    }

    /** The feedback thread of this install. */
    public Conversation getDefaultConversation() {
        return new Conversation(prefs());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
