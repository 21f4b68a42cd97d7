// Stands in for ShareSDK's cn.sharesdk.framework.PlatformDb (served by no registry): the signed-in
// account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;
    private String tokenSecret;

    void set(String userId, String token, String tokenSecret) {
        this.userId = userId;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
