/*
 * Callback contract between a web page screen and the code that customises its back button, load
 * progress and link navigation.
 */
package oms.mmc.app.fragment.web;

import android.webkit.WebView;

/**
 * What a web page screen asks its listener; each method returns true when the listener handled
 * the event, and the page does its default otherwise.
 */
public interface WebListener {

    boolean onBackPressed();

    boolean onProgressChanged(WebView view, int newProgress);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
