package oms.mmc.liba_login.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's profile as the account server sends it. sex: "0" male, "1" female, "2" not given;
 * birthday: epoch seconds as text, "" when not set.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String[] KEYS = {"username", "nickname", "avatar", "sex", "birthday", "area", "address",
            "email", "telphone"};

    public String username;
    public String nickname;
    public String avatar;
    public String sex;
    public String birthday;
    public String area;
    public String address;
    public String email;
    public String telphone;

    /** The user of the JSON text; null when the text is empty or not JSON. */
    public static UserInfo toUser(String json) {
        try {
            JSONObject o = new JSONObject(json);
            UserInfo u = new UserInfo();
            u.username = o.optString("username");
            u.nickname = o.optString("nickname");
            u.avatar = o.optString("avatar");
            u.sex = o.optString("sex");
            u.birthday = o.optString("birthday");
            u.area = o.optString("area");
            u.address = o.optString("address");
            u.email = o.optString("email");
            u.telphone = o.optString("telphone");
            return u;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String toJson(UserInfo u) {
        String[] values = {u.username, u.nickname, u.avatar, u.sex, u.birthday, u.area, u.address, u.email,
                u.telphone};
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                o.put(KEYS[i], values[i] == null ? "" : values[i]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
