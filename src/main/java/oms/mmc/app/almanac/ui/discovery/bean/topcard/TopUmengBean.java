/*
 * Top card driven by an action code and a content URL, dispatched as a message action when
 * clicked. onClick runs the base handling, expands the URL if it is a template and clears the
 * flag. It then stores a preference keyed by app version and channel and hands a MessageItem to
 * MessageActionDispatcher.
 */
package oms.mmc.app.almanac.ui.discovery.bean.topcard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.home.discovery.bean.TopCardBean;
import oms.mmc.app.almanac.ui.message.action.MessageActionDispatcher;
import oms.mmc.app.almanac.ui.message.bean.MessageItem;
import oms.mmc.util.AppInfoUtil;

public class TopUmengBean extends TopCardBean {

    public int action = 105;
    public String path;
    public String content =    "https://play.google.com/store/apps/details?id=oms.mmc.fortunetelling_gm2&referrer=utm_source%3Dshunlitanchuan%26utm_medium%3Dcpc%26anid%3Dadmob";

    public TopUmengBean(String desc, Drawable icon, int action) {
        super(desc, icon);
        this.action = action;

    }

    /**
     * Returns true only for actions 101 to 110 inclusive with both path and content set; action
     * 111 or a null path gives false.
     */
    public boolean isUsefule() {
        if (action >= 101 && action <= 110 && path != null && content != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(Context act, boolean isMmc) {
        super.onClick(act, isMmc);
        MessageItem item = new MessageItem();
        item.setTitle(getTitle());

        // The expanded URL overwrites the field, so later clicks reuse it.
        if (AlmanacConfig.isTemplateUrl(content))
            content=AlmanacConfig.buildUrl(act,content);
        item.setExtra(new MessageItem.Extra(action, content));

        setFlag(false);
        // The key joins the version code with the negated main-channel flag; version 120 on the
        // main channel gives alc_discover_top_data120false.
        AlmanacPrefs.setBooleanPref(act, "alc_discover_top_data" + AppInfoUtil.getVersionCode(act)
                + !PackageUtils.isMainChannel(act), true);
        MessageActionDispatcher.handleMessage(item, act);
    }

    @Override
    public String toString() {
        return "TopUmengBean{" +
                "action=" + action +
                ", content='" + content + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
