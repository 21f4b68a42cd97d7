/*
 * Top card that runs the base click handling and then opens the sign-in page; its constructor only
 * forwards the text and icon.
 */
package oms.mmc.app.almanac.ui.discovery.bean.topcard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.home.discovery.bean.TopCardBean;

public class QianDaoBean extends TopCardBean {

    public QianDaoBean(String desc, Drawable icon) {
        super(desc, icon);
    }

    @Override
    public void onClick(Context act, boolean isMmc) {
        super.onClick(act, isMmc);
        ActivityLauncher.openSigninPage(act);
    }
}
