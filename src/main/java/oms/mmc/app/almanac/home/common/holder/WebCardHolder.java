/*
 * Card that shows a web page inside a WebView, with the loading and error views of
 * LoadingCardHolder. The first bind configures the web view, hooks up the more button and starts
 * loading getUrl; later binds only refresh the state views that were looked up. A page error sets
 * loadFailed, hides the web view and shows the error view. A click on that view calls onRetry,
 * which clears the flag and loads again. Link clicks are handed to the browser activity, and the
 * more button to onMoreClick.
 */
package oms.mmc.app.almanac.home.common.holder;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.AppUtil;

public abstract class WebCardHolder extends LoadingCardHolder {
    private WebView webView;
    private boolean webInitialized;
    /**
     * Set by a load error and cleared at the start of each load, so onPageFinished, which also
     * fires for a failed page, leaves the error view in place.
     */
    private boolean loadFailed;

    public WebCardHolder(Context context) {
        super(context);
    }

    private void loadWebContent() {
        showLoading();
        loadFailed = false;
        webView.loadUrl(getUrl());
    }

    @Override
    public void bind(RecyclerViewHolder recyclerBaseHolder, Object model, int posistion) {
        super.bind(recyclerBaseHolder, model, posistion);
        // Setup and the first load run once per holder instance; later binds stop after super.bind
        // has found the state views again.
        if (!webInitialized) {
            webInitialized = true;
        } else {
            return;
        }
        recyclerBaseHolder.findView(R.id.alc_home_hl_more_btn).setOnClickListener(this);
        webView = (WebView) recyclerBaseHolder.findView(R.id.alc_home_hl_cesuan_webview);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        if (AppUtil.isNetworkAvailable(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Turns on load-with-overview-mode, which together with the wide viewport zooms the page
        // out to fit the view's width.
        if (Build.VERSION.SDK_INT >= 7) {
            new Object() {
                public void setOverviewMode(boolean wide) {
                    settings.setLoadWithOverviewMode(wide);
                }
            }.setOverviewMode(true);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load that did not fail, including a retry, makes the web view visible again.
                if (loadFailed) {
                    return;
                }
                webView.setVisibility(View.VISIBLE);
                showContent();
            }

            // Links open in the in-app browser instead of inside the card
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AlcWebBrowserActivity.open(getContext(), url);
                EventLogger.logWebviewAdH5(getContext(), getEventName() + "_" + url);
                // Returning true keeps the web view from navigating by itself; the logged event
                // name is getEventName() joined to the url with an underscore.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                webView.setVisibility(View.INVISIBLE);
                showError();
            }
        });
        loadWebContent();
    }

    @Override
    public void onRetry() {
        loadWebContent();
    }

    public abstract String getEventName();

    public abstract String getUrl();

    public abstract void onMoreClick();


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.alc_home_hl_more_btn) {
            onMoreClick();
        }
    }
}
