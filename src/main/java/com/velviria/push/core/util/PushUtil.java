/*
 * Keeps push registration and tags entirely on the device in a private SharedPreferences file.
 * register creates a token once and returns the stored one after that. The tag methods read the
 * saved set, change a copy, write it back and report the write's result to an optional callback.
 * Every access goes through the application context, so all callers share one file.
 */
package com.velviria.push.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 推送客户端的注册与标签。没有推送服务器：注册时在本地生成一个 token 并保存，标签也保存在本地，
 * 都在 SharedPreferences "velviria_push" 里。
 */
public class PushUtil {

    private static final String PREFS = "velviria_push";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TAGS = "tags";

    public interface TagCallback {
        void onResult(boolean success);
    }

    /**
     * 应用启动时调用：尚未注册则注册。
     */
    public static void onAppStart(Context context) {
        register(context);
    }

    /**
     * 注册推送：第一次生成 token，之后沿用。返回 token。
     */
    public static String register(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // A random UUID without its dashes, so 32 hex characters.
            token = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the token is stored before it is returned and later
            // calls reuse it.
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * @return 注册前为 null
     */
    public static String getToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    private static Set<String> getTags(Context context) {
        // Copied because the set returned by getStringSet must not be modified in place; callers
        // change the copy and save it.
        return new HashSet<String>(getPrefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public static void addTags(Context context, TagCallback callback, String... tags) {
        Set<String> saved = getTags(context);
        // A set, so duplicate tags collapse to one.
        saved.addAll(Arrays.asList(tags));
        saveTags(context, saved, callback);
    }

    public static void deleteTags(Context context, TagCallback callback, String[] tags) {
        Set<String> saved = getTags(context);
        // Tags that were not saved are ignored; the set is still written and the callback still
        // called.
        saved.removeAll(Arrays.asList(tags));
        saveTags(context, saved, callback);
    }

    private static void saveTags(Context context, Set<String> tags, TagCallback callback) {
        boolean success = getPrefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
        if (callback != null) {
            // Called on the caller's thread with commit's result, before the method returns.
            callback.onResult(success);
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
