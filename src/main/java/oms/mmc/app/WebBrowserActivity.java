/*
 * Shows one web page in an in-app WebView, taking its URL, title, package name, ad flag and
 * top-bar layout from the launching Intent. onCreate reads the extras, sets the layout, fetches
 * the exit callback and builds extra headers, then calls initBeforeWeb and initWebView in that
 * order. Link clicks go through shouldOverrideUrlLoading, which sends WeChat links, .apk files,
 * wtai links, non-http schemes and Play Store links elsewhere and loads the rest in place. Each
 * way out (close button, back with no history, home item) runs the exit callback before finishing.
 */
package oms.mmc.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import oms.mmc.R;
import oms.mmc.callback.BaseCallback;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.AppUtil;
import oms.mmc.util.CommonUtil;
import oms.mmc.util.Logger;
import oms.mmc.widget.MMCTopBarView;

/**
 * 简单的WebBrowser
 */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class WebBrowserActivity extends BaseMMCActivity {
    /**
     * Built in initWebView and set to null in onDestroy.
     */
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Fetched in onCreate and may be null, so every exit path checks it before calling onExit.
     */
    protected ExitCallback closeCallback;
    protected String packageName;
    protected String title;
    /**
     * Set only when packageName is non-empty; while null, pages load without extra headers.
     */
    protected Map<String, String> extraHeaders;

    @Override
    protected void setupLeftButton(Button closeButton) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from onExit is ignored; the activity finishes either way.
                if (closeCallback != null) {
                    closeCallback.onExit();
                }
                finish();
            }
        });
    }

    @Override
    protected void setupTopTitle(TextView tvTitle) {
        // An empty title leaves the text the layout already gives.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    protected void setupTopBarView(MMCTopBarView topBarView) {
        // -1 marks a missing extra, which keeps the top bar's default layout.
        int layoutId = getIntent().getIntExtra("topbarview_layout", -1);
        if (layoutId != -1) {
            topBarView.setLayout(layoutId);
        }
    }

    @Override
    protected void setupRightButton(Button closeButton) {
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Runs after extras and headers are read but before the WebView exists, so a subclass can
     * change extraHeaders before the first load; webView is still null here.
     */
    protected void initBeforeWeb() {
        // 子类可继承进行预处理
    }

    @SuppressWarnings("deprecation")
    protected void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        FrameLayout webContainer = (FrameLayout) findViewById(R.id.web_container);

        // Made in code with the application context and added at index 0, beneath any views the
        // layout already put in the container.
        webView = new WebView(getApplication());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, 0, params);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);

        // setDisplayZoomControls needs Honeycomb; it hides the on-screen zoom buttons while pinch
        // zoom stays on.
        if (CommonUtil.hasHoneycomb()) {
            settings.setDisplayZoomControls(false);
        }

        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The activity progress scale runs 0 to 10000, so page progress 45 becomes 4500;
                // the bar itself takes 0 to 100.
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://weixin.qq.com/r/")) {
                    // If WeChat cannot be opened, the link loads in the page instead.
                    if (AppUtil.openWeixin(WebBrowserActivity.this, url, false)) {
                        // no op
                    } else {
                        view.loadUrl(url);
                    }

                } else if (url.endsWith(".apk")) {
                    if (AppUtil.downloadApk(WebBrowserActivity.this, url)) {
                        // no op
                    } else {
                        view.loadUrl(url);
                    }

                } else if (url.startsWith("wtai:")) {
                    url = url.replace("wtai://wp/mc;", "tel:");

                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(it);
                    } catch (Exception e) {
                        Logger.error(e.getMessage(), e);
                        view.loadUrl(url);
                    }
                } else if (!url.startsWith("http")) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(url));
                    try {
                        startActivity(it);
                    } catch (Exception e) {
                        Logger.error(e.getMessage(), e);
                    }
                } else {
                    if (url.contains("https://play.google.com") && url.contains("id=")) {
                        // The text after the first "id=" up to the next "&":
                        // ".../details?id=com.a.b&hl=en" gives "com.a.b".
                        String pn = url.split("id=")[1].split("&")[0];
                        // When getPackageInfo returns a value, nothing happens and the link is not
                        // loaded.
                        if (AppInfoUtil.getPackageInfo(WebBrowserActivity.this, pn) == null) {
                            AppUtil.goToMarket(WebBrowserActivity.this, pn);
                        }

                    } else {
                        if (extraHeaders != null) {
                            view.loadUrl(url, extraHeaders);
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
                return true;
            }
        });

        Uri data = getIntent().getData();
        String url = data != null ? data.toString() : "";
        // No Intent data leaves the WebView blank and reports no event.
        if (CommonUtil.isEmpty(url)) {
            return;
        } else {
            if (extraHeaders != null) {
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl(url);
            }

            // Only this first load is reported; links followed later are not.
            onEvent("browser", url);
        }

    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (closeCallback != null) {
                closeCallback.onExit();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before setContentView so they are ready when the views are set up.
        setShowAd(getIntent().getBooleanExtra("isshowad", false));
        packageName = getIntent().getStringExtra("web_pack_name_key");
        title = getIntent().getStringExtra("web_title_key");

        setContentView(R.layout.oms_mmc_webbrowser_no_webview);

        closeCallback = (ExitCallback) getStatsHelper().get(this, "web_version_key");

        if (!TextUtils.isEmpty(packageName)) {
            extraHeaders = AppUtil.getHeaders(getActivity(), packageName);
        }

        // 预先处理Web
        initBeforeWeb();

        // 初始化Web
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden, emptied and destroyed, with any error from destroy ignored, then
        // dropped so the activity no longer holds it.
        super.onDestroy();

        // 预销毁webView
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }

            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // The home item behaves like the close button.
        if (item.getItemId() == android.R.id.home) {
            if (closeCallback != null) {
                closeCallback.onExit();
            }
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Exit hook fetched in onCreate; the boolean from onExit is not used by any caller here.
     */
    public static abstract class ExitCallback extends BaseCallback {
        public abstract boolean onExit();
    }
}
