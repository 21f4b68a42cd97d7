/*
 * Actions a page's script can request from the app, most with a callback string.
 */
package oms.mmc.app.almanac.web;

public interface WebActionListener {
    void copyText(String text, String callback);
    void openLink(String url, String callback);
    void shareContent(String content, String callback);
    void openYueyun();
}
