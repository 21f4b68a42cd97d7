/*
 * Holds request parameters with fixed defaults and formats them into a query string, which is also
 * logged.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import oms.mmc.util.Logger;

public class UrlParams {
    
    public String cn = "shunliwannianli";
    public String ccode = "YOUR_CHANNEL_CODE";
    public String bkeyid = "0";
    public String dtype = "";
    public String uid = "";
    public String size = "";
    public String lon = "";
    public String lat = "";
    public String anchor = "";
    public String pno = ""; // 页数
    public String qb = ""; // 查询关键字

    @Override
    public String toString() {
        // Values go in unencoded and in this fixed order, with qb before pno.
        String format = String.format("cn=%s&ccode=%s&dtype=%s&uid=%s&bkeyid=%s&size=%s&lon=%s&lat=%s&anchor=%s&qb=%s&pno=%s",
                cn, ccode, dtype, uid, bkeyid, size, lon, lat, anchor, qb, pno);
        Logger.info("[card] url: " + format);
        return format;
    }
    
}
