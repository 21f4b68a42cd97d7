/*
 * Callback that hands one ZeriTabInfo to its receiver.
 */
package oms.mmc.app.almanac.ui.zeri.listener;

import oms.mmc.app.almanac.ui.zeri.bean.ZeriTabInfo;

public interface ZeriTabListener {

    void onTabInfo(ZeriTabInfo tabInfo);
}
