/*
 * Shows an image and editable text passed in the intent extras "file" and "content", and offers
 * two ways to share them. The options-menu item sends the edited text through the share manager.
 * That text is truncated, given a title, and has a dated URL appended, and success or cancel is
 * reported with a toast. The right title-bar button instead passes the file and the original
 * intent text plus the URL to a generic file-share helper. When the activity is destroyed, it
 * empties the share directory on external storage.
 */
package oms.mmc.app.almanac.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.velviria.core.share.ShareManager;
import com.velviria.core.share.listener.ShareListener;
import com.velviria.core.share.model.ShareContent;

import java.io.File;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.AppUtil;

public class ShareActivity extends AlcBaseAdActivity {
    /**
     * Every file directly inside this directory is deleted in onDestroy.
     */
    public static final String shareDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "share_huangli";

    private EditText shareContentEdit;

    /**
     * Decodes in two passes with the same Options object: first only the dimensions, then the full
     * bitmap. An OutOfMemoryError during the full decode returns null rather than propagating, so
     * callers see null both for unreadable files and for lack of memory.
     */
    public static Bitmap decodeBitmap(String pathSticker) {
        Bitmap returnBMP;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathSticker, options);//获取bmp信息
        // Without resetting this flag, the second decode would also read only the bounds and
        // return no bitmap.
        options.inJustDecodeBounds = false;
        try {
            returnBMP = BitmapFactory.decodeFile(pathSticker, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            returnBMP = null;
        }

        return returnBMP;
    }

    private void bindShareContent() {
        String shareFilePath = this.getIntent().getStringExtra("file");
        String shareContent = this.getIntent().getStringExtra("content");

        ImageView shareImage = (ImageView) findViewById(R.id.share_imageview);
        shareContentEdit = (EditText) findViewById(R.id.share_content_textview);
        // Every '@' is stripped for display, so the edited text used in shareContent contains an
        // '@' only if the user typed one.
        shareContentEdit.setText(shareContent.replaceAll("@", ""));
        if (shareFilePath != null) {
            Bitmap bmp = decodeBitmap(shareFilePath);
            shareImage.setImageBitmap(bmp);
        }
    }

    private void shareContent() {

        String shareFilePath = getIntent().getStringExtra("file");
        long currDate = getIntent().getLongExtra("date", System.currentTimeMillis());
        String shareContent = shareContentEdit.getText().toString();
        // Text longer than 130 characters is cut to its first 130; for example a 200-character
        // entry keeps 130. The URL is appended afterwards, so the final text can exceed this
        // limit.
        if (shareContent.length() > 130) {
            shareContent = shareContent.substring(0, 130);
        }
        // The title is the text before the first '@' (for example "Lucky day@details" gives "Lucky
        // day"); with no '@' the app name is used.
        String title = shareContent.contains("@") ? shareContent.substring(0, shareContent.indexOf("@")) :
                getString(R.string.almanac_app_name);
        // The "date" extra is in milliseconds and is divided by 1000 before formatting; when it is
        // missing, the current time is used.
        String dateFormation = DateUtils.formatTimestamp(currDate / 1000, "yyyy-MM-dd");
        String url = getString(R.string.alc_base_share_url, dateFormation);

        // The manager is initialised here on every share, before getInstance is used below.
        ShareManager.init(this);

        ShareContent shareData = new ShareContent();
        shareData.url = url;
        shareData.imagePath = shareFilePath;//分享的图片路径
        shareData.title = title;
        shareData.text = shareContent + " " + url;

        ShareManager.getInstance().share(ShareActivity.this, shareData, new ShareListener() {
            @Override
            public void onSuccess(Platform platform) {
                ToastUtils.show(ShareActivity.this.getActivity(), R.string.alc_share_success);
            }

            @Override
            public void onCancel(Platform platform) {
                ToastUtils.show(ShareActivity.this.getActivity(), R.string.alc_share_cancel);
            }
        });

    }

    @Override
    protected void onRightButtonReady(Button button) {
        // This button ignores the edited text: it shares the intent's "content" extra with the URL
        // appended directly, with no separator, and passes that same string three times alongside
        // the file.
        button.setVisibility(View.VISIBLE);
        button.setBackgroundColor(0);
        button.setText(R.string.almanac_share_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                String shareDate = DateUtils.formatTimestamp(getIntent().getLongExtra("date", System.currentTimeMillis()) / 1000
                        , "yyyy-MM-dd");
                String url = getString(R.string.alc_base_share_url, shareDate);
                String shareFilePath = ShareActivity.this.getIntent().getStringExtra("file");
                String shareContent = ShareActivity.this.getIntent().getStringExtra("content") + url;

                File shareFile = new File(shareFilePath);

                AppUtil.shareFile(ShareActivity.this, shareFile, shareContent, shareContent, shareContent);
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_share);
        setTitleText(R.string.alc_title_share);
        bindShareContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alc_share, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        File sharedir = new File(shareDirPath);
        // listFiles returns null when the directory does not exist or cannot be read, which the
        // null check covers.
        File[] files = sharedir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the menu share item is handled here; every other item goes to the superclass.
        if (id == R.id.alc_menu_share) {
            shareContent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
