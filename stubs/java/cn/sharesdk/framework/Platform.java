// Stands in for ShareSDK's cn.sharesdk.framework.Platform (served by no registry): one share/sign-in
// platform. showUser signs in with the account ShareSDK.setAccount gave (no real sign-in) and share
// records what would be sent; both report to the listener on the calling thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {
    /** Action code of showUser's callbacks. */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of share's callbacks. */
    public static final int SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    /**
     * removeCookie is ignored; only the stored user id and tokens are cleared.
     */
    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null);
    }

    /**
     * The body is empty here, so the flag changes nothing, unlike ShareSDK, where true turns off
     * signing in through the platform's own installed app.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in (if needed) and reports the user's fields; account is ignored (the signed-in user). */
    public void showUser(String account) {
        if (ShareSDK.cancel) {
            if (listener != null) {
                listener.onCancel(this, ACTION_USER_INFOR);
            }
            return;
        }
        ShareSDK.Account signedIn = ShareSDK.accountFor(name);
        db.set(signedIn.userId, signedIn.token, signedIn.tokenSecret);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(signedIn.userInfo));
        }
    }

    /** Records the share in ShareSDK.SHARED and reports it done, or cancelled when ShareSDK.cancel is set. */
    public void share(ShareParams params) {
        params.platform = name;
        ShareSDK.SHARED.add(params);
        if (listener == null) {
            return;
        }
        if (ShareSDK.cancel) {
            listener.onCancel(this, SHARE);
        } else {
            listener.onComplete(this, SHARE, new HashMap<String, Object>());
        }
    }

    /** What a share sends. */
    public static class ShareParams {
        private String platform;
        private String title;
        private String text;
        private String url;
        private String imagePath;
        private String imageUrl;
        private Bitmap imageData;

        /** The platform it was shared to (set by share). */
        public String getPlatform() {
            return platform;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
