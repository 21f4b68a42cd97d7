/*
 * Object meant to be added to a WebView as a JavaScript interface: each @JavascriptInterface
 * method forwards its arguments unchanged to the WebActionListener given to the constructor.
 */
package oms.mmc.app.almanac.web;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

public class WebJavascript implements Serializable {
    /**
     * Script calls arrive on WebView's bridge thread, not the UI thread, so implementations must
     * switch threads before touching views.
     */
    private WebActionListener webJavascriptIml;

    public WebJavascript(WebActionListener webJavascriptIml) {
        this.webJavascriptIml = webJavascriptIml;
    }

    @JavascriptInterface
    public void MMCCopy(String text, String callback) {
        webJavascriptIml.copyText(text, callback);
    }

    @JavascriptInterface
    public void MMCGoto(String url, String callback) {
        webJavascriptIml.openLink(url, callback);
    }

    @JavascriptInterface
    public void MMCShare(String url, String callback) {
        webJavascriptIml.shareContent(url, callback);
    }

    @JavascriptInterface
    public void onClickYueyun() {
        webJavascriptIml.openYueyun();
    }


}
