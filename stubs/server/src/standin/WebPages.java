/*
 * Answers each accepted path with the same fixed HTML page, titled by the path, whose buttons call
 * lingjiWebApp to copy, navigate or share.
 */
package standin;

/**
 * Stands in for the maker's web pages the app opens in its in-app browser (the sign-in page, the
 * almanac news page, the convenience tools page, the pages a share links to, the solar terms'
 * pages, a channel's shared page): paths under /web/, /share/, /shared/, /h5/ and /download. Each
 * answers a small HTML page named after its path whose buttons call the app's JavaScript object
 * lingjiWebApp (copy, go to a screen, share).
 */
class WebPages {

    static boolean serves(String path) {
        return path.startsWith("/web/") || path.startsWith("/share/") || path.startsWith("/shared/")
                || path.startsWith("/h5/") || path.equals("/download");
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        String title = "老黄历 " + r.path;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>"
                + "<button onclick='lingjiWebApp.MMCCopy(JSON.stringify({title:\"" + title + "\"}),\"\")'>复制</button>"
                + "<button onclick='lingjiWebApp.MMCGoto(JSON.stringify({controller:2}),\"\")'>今日黄历</button>"
                + "<button onclick='lingjiWebApp.MMCShare(JSON.stringify({type:\"2\",title:\"" + title
                + "\",description:\"老黄历\",shareLink:location.href}),\"\")'>分享</button>"
                + "</body></html>";
        return new StandInServer.Reply(200, "text/html", html);
    }
}
