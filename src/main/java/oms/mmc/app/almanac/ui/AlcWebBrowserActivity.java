/*
 * Hosts a WebBrowserFragment on a screen with a close-style up indicator and a menu for refresh,
 * close, share and opening the page in the default browser. The static launchers send Google Play
 * links to AppLauncher and rewrite special URLs through AlmanacConfig. They then pack the URL, the
 * title and the top-bar flag into the extras ext_data, ext_data_1 and ext_data_2, which onCreate
 * reads back. As a WebActionListener it also takes JSON strings from page actions and uses them to
 * dispatch to another screen, share a card or copy text. Every close goes through finishAndGoHome,
 * which starts HomeActivity when AppStatus reports that the app is not alive.
 */
package oms.mmc.app.almanac.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.velviria.share.SocialShare;
import com.velviria.core.share.ShareManager;
import com.velviria.core.share.listener.ShareListener;
import com.velviria.core.share.model.ShareContent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.WebBrowserFragment;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.AppStatus;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.web.WebActionListener;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AlcWebBrowserActivity extends AlcBaseActivity implements View.OnClickListener, CommonData, WebActionListener {
    private boolean backEnabled = true;
    private WebBrowserFragment webFrame;
    private ProgressBar pb;
    /**
     * Read from ext_data_2 in onCreate, and true when that extra is absent.
     */
    private boolean showTopBar = true;
    /**
     * Both animations are loaded in onCreate from the alc_top_in and alc_top_out resources.
     */
    private Animation topInAnimation;
    private Animation topOutAnimation;

    /**
     * Same as openWithExtra with an empty title, so onCreate leaves the action bar title unchanged
     * because TextUtils.isEmpty is true for it.
     */
    public static void open(Context context, String url) {
        openWithExtra(context, url, "");
    }

    public static void openWithExtra(Context context, String url, String title) {
        // A non-null Play id sends the URL to AppLauncher instead, and no browser screen is
        // started.
        String gp = PackageUtils.extractGooglePlayId(context, url);
        if (gp != null) {
            AppLauncher.openUrl(context, url);
            return;
        }
        // Special URLs are resolved before they are packed, so the fragment receives the resolved
        // address rather than the original one.
        if (AlmanacConfig.isSpecialUrl(url)) {
            url = AlmanacConfig.resolveUrl(context, url);
        }
        Intent intent = new Intent();
        intent.setClass(context, AlcWebBrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("ext_data", url);
        intent.putExtra("ext_data_1", title);
        context.startActivity(intent);
    }

    /**
     * Works like openWithExtra, but also stores topBar under ext_data_2; onCreate reads it into
     * showTopBar.
     */
    public static void openWithExtraFlag(Context context, String url, String title, boolean topBar) {

        String gp = PackageUtils.extractGooglePlayId(context, url);
        if (gp != null) {
            AppLauncher.openUrl(context, url);
            return;
        }

        if (AlmanacConfig.isSpecialUrl(url)) {
            url = AlmanacConfig.resolveUrl(context, url);
        }
        Intent intent = new Intent();
        intent.setClass(context, AlcWebBrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("ext_data", url);
        intent.putExtra("ext_data_1", title);
        intent.putExtra("ext_data_2", topBar);
        context.startActivity(intent);
    }


    /**
     * 在新的Task中打开Web
     *
     * @param url
     */
    public static void openInNewTask(Context context, String url, String title) {
        String gp = PackageUtils.extractGooglePlayId(context, url);
        if (gp != null) {
            AppLauncher.openUrl(context, url);
            return;
        }
        if (AlmanacConfig.isSpecialUrl(url)) {
            url = AlmanacConfig.resolveUrl(context, url);
        }

        Intent intent = new Intent();
        intent.setClass(context, AlcWebBrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("ext_data", url);
        intent.putExtra("ext_data_1", title);
        // FLAG_ACTIVITY_NEW_TASK lets a caller whose context is not an Activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds an intent with no target component that holds only the URL under ext_data. onCreate
     * uses it to replace an incoming VIEW intent, so a data URI reaches the fragment the same way
     * a launcher URL does. The title and top-bar extras are not carried over.
     */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("ext_data", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTopBarVisible(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_webbrowser);
        // Action bar setup is wrapped so that any exception is ignored and the page still loads,
        // for example a null action bar or a missing extra.
        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            String data1 = getIntent().getStringExtra("ext_data_1");
            if (!TextUtils.isEmpty(data1)) {
                setActionBarTitle(data1);
            }
        }catch (Exception e){

        }
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // For a VIEW intent that carries a data URI, the URI string replaces the intent and
            // the old extras are dropped. The title has already been read at this point, and the
            // top bar then falls back to shown.
            if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    setIntent(createViewIntent(uri.toString()));
                }
            }
        }

        pb = (ProgressBar) findViewById(R.id.alc_web_top_progress);
        showTopBar  = getIntent().getBooleanExtra("ext_data_2", true);
        // The fragment is built once from the current intent's extras and its ext_data URL, and a
        // later onCreate on the same instance reuses it.
        if(webFrame == null){
            webFrame = WebBrowserFragment.newInstance(getIntent().getExtras(), getIntent().getStringExtra("ext_data"));
        }
        topInAnimation = AnimationUtils.loadAnimation(this, R.anim.alc_top_in);
        topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alc_top_out);
        // commitAllowingStateLoss lets the replace run even after state has been saved; the cost
        // is that the change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, webFrame).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_webview, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first, for example to step back through page history. Only
        // keys it does not consume reach the base activity.
        if (webFrame.handleKeyDown(keyCode, event) || webFrame.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true and unknown ids fall through to the base class. The
        // close item and the home (up) arrow both leave through finishAndGoHome.
        int id = item.getItemId();
        if (id == R.id.alc_menu_refresh) {
            webFrame.getNavigator().reload();
        } else if (id == R.id.alc_menu_colse) {
            finishAndGoHome();
        } else if (id == android.R.id.home) {
            finishAndGoHome();
        } else if (id == R.id.alc_menu_share) {
            shareContent();
        } else if (id == R.id.alc_menu_default_browser) {
            // Opens the fragment's current URL, taken from getUrl2, in the system's default
            // browser.
            AppUtil.openDefaultBrowser(this, webFrame.getUrl2());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * finish runs first. If AppStatus then reports that the app is not alive, HomeActivity is
     * started so that closing this page still lands on an app screen.
     */
    private void finishAndGoHome() {
        finish();
        if(!AppStatus.isAppAlive()){
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onClick(View view) {
        // The back text walks back through page history first, and closes the screen only when the
        // WebView has nothing left to go back to.
        if (view.getId() == R.id.alc_web_top_back_text) {
            if (webFrame.getNavigator().canGoBack()) {
                webFrame.getNavigator().goBack();
            } else {
                finishAndGoHome();
            }
        } else if (view.getId() == R.id.alc_web_top_close_text) {
            finishAndGoHome();
        } else if (view.getId() == R.id.alc_web_top_refresh_text) {
            webFrame.getNavigator().reload();
        }
    }

    /**
     * Shares the page now shown: its URL as the text, the WebView title as both title and
     * description, and the bundled share icon as the image.
     */
    private void shareContent() {
        String link = webFrame.getUrl2();
        String title = webFrame.getWebView().getTitle();
        Bitmap bitmap = null;
        if (null == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alc_img_share_icon);
        // ShareManager is initialised with the activity on every share, before getInstance is
        // used.
        ShareManager.init(getActivity());
        ShareContent shareContent = new ShareContent();
        shareContent.text = link;
        shareContent.bitmap = bitmap;
        shareContent.title = title;
        shareContent.description = title;
        ShareManager.getInstance().share(getActivity(), shareContent, new ShareListener() {
            @Override
            public void onSuccess(Platform platform) {
                ToastUtils.show(getActivity(), R.string.alc_share_success);
            }

            @Override
            public void onCancel(Platform platform) {
                ToastUtils.show(getActivity(), R.string.alc_share_cancel);
            }
        });
    }

    @Override
    public void openYueyun() {
    }

    /**
     * path is a JSON string, and only its integer controller field is used; it becomes 0 when
     * absent. For example, {"controller":3} dispatches action 3 through ActivityLauncher.
     * Malformed JSON is only logged, and value is ignored.
     */
    @Override
    public void openLink(String path, String value) {
        if (!TextUtils.isEmpty(path)) {
            try {
                JSONObject json = new JSONObject(path);
                int controller = json.optInt("controller");
                ActivityLauncher.dispatchAction(this, controller, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * path is a JSON object with the fields thumb, type, shareLink, title and description, and a
     * missing field becomes an empty string. Type "2" shares text only. Any other type first
     * downloads the thumb image behind a wait dialog and shares only once it arrives: type "0"
     * with the link and type "1" without it. value is ignored.
     */
    @Override
    public void shareContent(String path, String value) {
        if (!TextUtils.isEmpty(path)) {
            try {
                JSONObject json = new JSONObject(path);
                String thumb = json.optString("thumb", "");
                final String type = json.optString("type");
                final String link = json.optString("shareLink", "");
                final String title = json.optString("title", "");
                final String description = json.optString("description", "");
                ShareManager.init(getActivity());
                if ("2".equals(type)) {
                    ShareContent shareContent = new ShareContent();
                    // Text sharing folds the link into the description. For example, title "A",
                    // description "B" and link "L" give the title "A:B" and the description "B L".
                    shareContent.title = title + ":" + description;
                    shareContent.description = description + " " + link;
                    ShareManager.getInstance().share(getActivity(), shareContent, new ShareListener() {
                        @Override
                        public void onSuccess(Platform platform) {
                            ToastUtils.show(getActivity(), R.string.alc_share_success);
                        }

                        @Override
                        public void onCancel(Platform platform) {
                            ToastUtils.show(getActivity(), R.string.alc_share_cancel);
                        }
                    });
                    // After the ShareManager panel is shown, the event is logged as an SMS card
                    // and the same title and text are also passed to SocialShare.
                    EventLogger.logSmsCard(this);
                    SocialShare.share(this,title,description+" "+link);
                } else {
                    final Dialog dialog = createWaitDialog();
                    dialog.show();
                    // Dialog and share work inside these callbacks is posted with runOnUiThread,
                    // so it runs on the main thread whichever thread reports the callback.
                    ImageLoader.getInstance().loadImage(thumb, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Logger.info("[image load] Start...");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Logger.info("[image load] Failed...");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // Type "0" puts the link in the text field. Type "1" is logged
                                    // as a post card and sends only the image, title and
                                    // description.
                                    if ("0".equals(type)) {
                                        ShareContent shareContent = new ShareContent();
                                        shareContent.text = link;
                                        shareContent.bitmap = bitmap;
                                        shareContent.title = title;
                                        shareContent.description = description;
                                        ShareManager.getInstance().share(getActivity(), shareContent, new ShareListener() {
                                            @Override
                                            public void onSuccess(Platform platform) {
                                                ToastUtils.show(getActivity(), R.string.alc_share_success);
                                            }

                                            @Override
                                            public void onCancel(Platform platform) {
                                                ToastUtils.show(getActivity(), R.string.alc_share_cancel);
                                            }
                                        });
                                    } else if ("1".equals(type)) {
                                        EventLogger.logPostCard(AlcWebBrowserActivity.this);

                                        ShareContent shareContent = new ShareContent();
                                        shareContent.bitmap = bitmap;
                                        shareContent.title = title;
                                        shareContent.description = description;
                                        ShareManager.getInstance().share(getActivity(), shareContent, new ShareListener() {
                                            @Override
                                            public void onSuccess(Platform platform) {
                                                ToastUtils.show(getActivity(), R.string.alc_share_success);
                                            }

                                            @Override
                                            public void onCancel(Platform platform) {
                                                ToastUtils.show(getActivity(), R.string.alc_share_cancel);
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the title field of the JSON in path to the clipboard and confirms with a toast. A
     * missing title copies an empty string, and malformed JSON is only logged. The copy event is
     * logged before parsing, so it is recorded even when parsing fails.
     */
    @Override
    public void copyText(String path, String value) {
        if (!TextUtils.isEmpty(path)) {
            try {
                EventLogger.logCopyCard(this);
                JSONObject json = new JSONObject(path);
                String copy = json.optString("title");
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copy);
                Toast.makeText(AlcWebBrowserActivity.this, R.string.alc_tips_copy_ok, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
