/*
 * No-op WebListener: every method returns false, so the page keeps its default back, progress and
 * link handling; a subclass overrides only the events it needs.
 */
package oms.mmc.app.fragment.web;

import android.webkit.WebView;

/**
 * Handles nothing: back, progress and links all take the page's default.
 */
public class DefaultWebListener implements WebListener {

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onProgressChanged(WebView view, int newProgress) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
