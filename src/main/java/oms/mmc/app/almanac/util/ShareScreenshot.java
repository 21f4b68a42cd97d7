/*
 * Shares a screenshot of the current activity. It takes the decor view's drawing cache, crops off
 * the status bar height at the top, and passes the bitmap to ShareManager with the optional title,
 * text and URL. A toast reports success or cancellation. Empty strings leave the matching
 * ShareContent fields unset. A failure while building the cache prints the error and ends the call
 * without sharing.
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.velviria.core.share.ShareManager;
import com.velviria.core.share.listener.ShareListener;
import com.velviria.core.share.model.ShareContent;

import oms.mmc.app.almanac.R;
import oms.mmc.liba_login.util.ToastUtils;

public class ShareScreenshot {

    /**
     * 当前界面截图之后分享
     */
    public static void shareScreenshot(final Activity activity, String shareTitle, String shareText, String targetUrl) {
        View rootView;
        Bitmap cacheBmp;
        try {

            //获取当前Activity的Bitmap
            rootView = activity.getWindow().getDecorView();
            rootView.setDrawingCacheEnabled(true);//允许当前窗口保存缓存信息
            rootView.buildDrawingCache();
            cacheBmp = rootView.getDrawingCache();

            if (rootView == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //把状态栏过滤掉
        Rect frame = new Rect();
        // frame.top is the top of the visible area, which is the status bar height. For example, a
        // top of 72 on a view 1920 high gives a bitmap of 1848 rows starting at row 72.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Bitmap viewBmp = Bitmap.createBitmap(cacheBmp, 0, statusBarHeight, rootView.getWidth(), rootView.getHeight() - statusBarHeight);

        rootView.destroyDrawingCache();//清除窗口的缓存

        // The manager is initialised with the activity before getInstance() is used for the share.
        ShareManager.init(activity);

        ShareContent content = new ShareContent();
        if (!TextUtils.isEmpty(shareTitle)) {
            content.title = shareTitle;
        }
        if (!TextUtils.isEmpty(shareText)) {
            content.text = shareText;
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            content.url = targetUrl;
        }
        content.bitmap = viewBmp;

        ShareManager.getInstance().share(activity, content, new ShareListener() {
            @Override
            public void onSuccess(Platform platform) {
                ToastUtils.show(activity, R.string.alc_share_success);
            }

            @Override
            public void onCancel(Platform platform) {
                ToastUtils.show(activity, R.string.alc_share_cancel);
            }
        });
    }


}
