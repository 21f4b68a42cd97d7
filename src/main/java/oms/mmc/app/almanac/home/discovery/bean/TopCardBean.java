/*
 * Base for the cards in the discovery page's top grid, each with a title, an icon drawable and a
 * flag that DiscoverTopHolder shows as a badge. DiscoverTopHolder calls onClick on each grid tap,
 * and the base onClick only logs the tapped title.
 */
package oms.mmc.app.almanac.home.discovery.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velviria.util.StringResources;

import java.io.Serializable;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.EventLogger;

/**
 * 顶部gridview中的card
 */
public abstract class TopCardBean implements Serializable {
    private Drawable icon;
    private String title;
    private boolean flag;

    public TopCardBean(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public TopCardBean(String title, Drawable icon, boolean flag) {
        this.title = title;
        this.icon = icon;
        this.flag = flag;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlag() {
        return flag;
    }

    public void onClick(Context context, boolean isGamgan) {
        EventLogger.logDiscoverTab(context, title);
    }

    /**
     * Ids 0 and -1 both mean no icon, so the default discover icon is used for them; any other id
     * is loaded as given.
     */
    public void setDrawble(int idRes) {
        if (idRes == 0 || idRes == -1) {
            icon = StringResources.getDrawable(R.drawable.alc_discover_default_icon);
        } else {
            icon = StringResources.getDrawable(idRes);
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
