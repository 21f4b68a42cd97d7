/*
 * Keeps the signed-in state in three private SharedPreferences files, one each for the username,
 * the token JSON and the user-info JSON, and announces changes with app-wide broadcasts. A single
 * shared instance is created on the first getInstance call; later calls return it and ignore their
 * Context. Login is judged only by whether a token can be read out of the token JSON. Only
 * setToken sends a broadcast by itself; the clearing and updating methods leave the matching
 * broadcast to the caller.
 */
package oms.mmc.liba_login.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户Session信息
 */

@SuppressWarnings("UnnecessaryLocalVariable")
public class UserSession {

    private Context context;

    private static UserSession instance;

    private UserSession(Context context) {
        // Keeps the application Context, so the long-lived singleton does not hold on to whichever
        // Activity first asked for it.
        this.context = context.getApplicationContext();
    }

    public static UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession(context);
        }
        return instance;
    }

    public String getUsername() {
        String username = context.getSharedPreferences("sp_username", Context.MODE_PRIVATE)
                .getString("username", "");
        return username;
    }

    public void setUsername(String username) {
        context.getSharedPreferences("sp_username", Context.MODE_PRIVATE)
                .edit().putString("username", username).apply();
    }

    public String getToken() {
        String json = context.getSharedPreferences("sp_token", Context.MODE_PRIVATE)
                .getString("token", "");
        String token = "";
        // The stored value is a JSON object. An absent or empty value, a malformed one, or a
        // missing mmc_ucenter_token field all give an empty token.
        if (TextUtils.isEmpty(json)) {
            token = "";
        } else {
            try {
                token = new JSONObject(json).optString("mmc_ucenter_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /** The whole sign-in answer setToken stored: the token and the signed-in account's name. */
    public String getTokenJson() {
        return context.getSharedPreferences("sp_token", Context.MODE_PRIVATE).getString("token", "");
    }

    public void setToken(String token) {
        context.getSharedPreferences("sp_token", Context.MODE_PRIVATE)
                .edit().putString("token", token).apply();
        // The broadcast goes out after apply, whose in-memory change is immediate, so receivers
        // that call isLogin already see the new token.
        sendLoginBroadcast();
    }

    public void clearToken() {
        // Empties the whole sp_token file rather than removing a single key.
        context.getSharedPreferences("sp_token", Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    public void setUserInfoJson(String userInfoJson) {
        context.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE)
                .edit().putString("userinfo", userInfoJson).apply();
    }


    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        String json = context.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE)
                .getString("userinfo", "");
        return UserInfo.toUser(json);
    }

    /**
     * 获取用户信息
     */
    public String getUserInfoJson() {
        String json = context.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE)
                .getString("userinfo", "");
        return json;
    }

    public void clearUserInfo() {
        context.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public boolean isLogin() {
        String token = getToken();
        return !TextUtils.isEmpty(token);
    }

    public void sendLoginBroadcast() {
        Intent intent = new Intent("userinfo_login");
        context.sendBroadcast(intent);
    }

    public void sendUpdateBroadcast() {
        Intent intent = new Intent("userinfo_update");
        context.sendBroadcast(intent);
    }

    public void sendLogoutBroadcast() {
        Intent intent = new Intent("userinfo_logout");
        context.sendBroadcast(intent);
    }
}
