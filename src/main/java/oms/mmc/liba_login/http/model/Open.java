package oms.mmc.liba_login.http.model;

import java.util.HashMap;

/**
 * A third-party (open platform) login: the platform's user id, its token and secret, the platform
 * name, and the nickname and avatar the platform reported.
 */
public class Open {
    public String openId;
    public String token;
    public String secret;
    public String openType;
    public String nickname;
    public String avatar;

    /** Reads the nickname and avatar from the user info map of QQ, Wechat or SinaWeibo. */
    public static Open parseOpen(String platform, HashMap<String, Object> userInfo) {
        Open open = new Open();
        open.openType = platform;
        if ("SinaWeibo".equals(platform)) {
            open.nickname = text(userInfo, "screen_name");
            open.avatar = text(userInfo, "avatar_large");
        } else if ("Wechat".equals(platform)) {
            open.nickname = text(userInfo, "nickname");
            open.avatar = text(userInfo, "headimgurl");
        } else {
            open.nickname = text(userInfo, "nickname");
            open.avatar = text(userInfo, "figureurl_qq_2");
        }
        return open;
    }

    private static String text(HashMap<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
