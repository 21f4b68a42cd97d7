// Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK (MobTech's SDK, served by no registry): hands
// out one Platform per name. Nothing is sent anywhere: a share is recorded in SHARED and reported as
// done (or cancelled, if a test says so); a third-party sign-in reports the account set here.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    /** Every share asked for, in order. */
    public static final List<Platform.ShareParams> SHARED = Collections.synchronizedList(new ArrayList<Platform.ShareParams>());
    /** When true, shares and sign-ins report "cancelled" instead of done. */
    public static volatile boolean cancel = false;

    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                // An unknown name gets a plain Platform of that name here, where the SDK answers
                // null.
                platform = new Platform(name);
            }
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /**
     * The account a sign-in on this platform reports: its open id, token, token secret and the user
     * fields showUser hands to the listener. Without one, a fixed test account is reported.
     */
    public static synchronized void setAccount(String platform, String userId, String token, String tokenSecret,
                                               HashMap<String, Object> userInfo) {
        ACCOUNTS.put(platform, new Account(userId, token, tokenSecret, userInfo));
    }

    /** Forgets the accounts, the records and the signed-in platforms. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        PLATFORMS.clear();
        SHARED.clear();
        cancel = false;
    }

    static synchronized Account accountFor(String platform) {
        Account account = ACCOUNTS.get(platform);
        if (account == null) {
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("nickname", "测试用户");
            account = new Account("openid_" + platform, "token_" + platform, "", info);
        }
        return account;
    }

    static class Account {
        final String userId;
        final String token;
        final String tokenSecret;
        final HashMap<String, Object> userInfo;

        Account(String userId, String token, String tokenSecret, HashMap<String, Object> userInfo) {
            this.userId = userId;
            this.token = token;
            this.tokenSecret = tokenSecret;
            this.userInfo = userInfo;
        }
    }
}
