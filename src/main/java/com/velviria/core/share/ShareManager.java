/*
 * Offers a platform picker and shares through ShareSDK. init must run once before getInstance,
 * which otherwise returns null; init starts ShareSDK with the application context. The dialog
 * share maps the picked row to a platform name by index and then calls the direct share. The
 * direct share builds the ShareParams from a ShareContent and reports completion or cancelling to
 * the ShareListener.
 */
package com.velviria.core.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velviria.core.share.listener.ShareListener;
import com.velviria.core.share.model.ShareContent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The share panel: asks which platform to share to and hands the content to ShareSDK.
 */
public class ShareManager {
    /** The platforms of the panel, in the order shown. */
    private static final String[] PLATFORMS = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
    /**
     * The labels line up by index with PLATFORMS, so a new platform needs an entry in both arrays
     * at the same position.
     */
    private static final String[] PLATFORM_LABELS = {"微信好友", "QQ", "新浪微博"};

    private static ShareManager instance;

    public static void init(Context context) {
        if (instance == null) {
            // The application context lives as long as the process, so the SDK does not keep the
            // caller's Activity.
            ShareSDK.initSDK(context.getApplicationContext());
            instance = new ShareManager();
        }
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Shows the platform list (on the main thread: pages call in from their script thread); the
     * picked platform gets the content and reports to listener.
     */
    public void share(final Activity activity, final ShareContent content, final ShareListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("分享到")
                        .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's index, which is also the platform's
                                // index in PLATFORMS.
                                share(activity, PLATFORMS[which], content, listener);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shares the content to the platform of that name.
     */
    public void share(final Activity activity, String platformName, ShareContent content, final ShareListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(content.title);
        // text takes priority over description when both are set; either may be null.
        params.setText(content.text != null ? content.text : content.description);
        params.setUrl(content.url);
        params.setImagePath(content.imagePath);
        params.setImageData(content.bitmap);
        // The listener is set on the platform object that ShareSDK returns for this name before
        // share is called, so it receives this share's outcome.
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // listener may be null, and the outcome is then dropped.
                if (listener != null) {
                    listener.onSuccess(platform);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // A failure ends here with a toast; ShareListener has no failure method.
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (listener != null) {
                    listener.onCancel(platform);
                }
            }
        });
        platform.share(params);
    }
}
