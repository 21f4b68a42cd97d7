/*
 * Holds one ad card entry as parsed from the cached server JSON by AdCardCache.parseAds, and is
 * passed to the ad card views through a card bundle, which is why it is Serializable.
 */
package oms.mmc.app.almanac.ui.date.calendar.ad.bean;

import java.io.Serializable;

public class AdCradBean implements Serializable {
    
    /**
     * Selects the card kind in AdCardCache.insertAds: 0 gives an image card, any other value a
     * text card.
     */
    private int show_type;
    private int action_type;
    /**
     * Wanted index in the card list; insertAds uses it only when the list already has more cards
     * than this value.
     */
    private int position;
    private long update_time;
    /**
     * Start of the display window in seconds since the epoch; insertAds compares it, inclusively,
     * with the current time in seconds.
     */
    private long begin_time;
    /**
     * End of the display window, in the same seconds unit and also inclusive.
     */
    private long expires_time;
    private String img;
    private String title;
    private String link;
    private String describe;
    
    public int getShow_type() {
        return show_type;
    }
    
    public int getAction_type() {
        return action_type;
    }
    
    public int getPosition() {
        return position;
    }
    
    public long getUpdate_time() {
        return update_time;
    }
    
    public long getBegin_time() {
        return begin_time;
    }
    
    public long getExpires_time() {
        return expires_time;
    }
    
    public String getImg() {
        return img;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getLink() {
        return link;
    }
    
    public String getDescribe() {
        return describe;
    }
    
    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }
    
    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
    
    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
    
    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }
    
    public void setExpires_time(long expires_time) {
        this.expires_time = expires_time;
    }
    
    public void setImg(String img) {
        this.img = img;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setLink(String link) {
        this.link = link;
    }
    
    public void setDescribe(String describe) {
        this.describe = describe;
    }
    
}
