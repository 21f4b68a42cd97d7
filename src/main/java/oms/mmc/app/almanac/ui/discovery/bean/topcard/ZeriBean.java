/*
 * Top card whose click runs the base handling, records in preferences that the zeri entry was
 * shown, and then opens the zeri main screen; the second constructor also passes an isNew flag.
 */
package oms.mmc.app.almanac.ui.discovery.bean.topcard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.home.discovery.bean.TopCardBean;

public class ZeriBean extends TopCardBean {

    public ZeriBean(String desc, Drawable icon) {
        super(desc, icon);
    }

    public ZeriBean(String desc, Drawable icon, boolean isNew) {
        super(desc, icon, isNew);
    }

    @Override
    public void onClick(Context act, boolean isMmc) {
        super.onClick(act, isMmc);
        AlmanacPrefs.markZeriShown(act);
        ActivityLauncher.openZeRiMain(act);
    }
}
