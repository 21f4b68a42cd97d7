/*
 * Review-unlock dialog whose openMarket sends the user to the app market through AppUtil.
 */
package oms.mmc.almanac.gm.impl;

import oms.mmc.app.almanac.ui.dialog.PinglunUnlockDialog;
import oms.mmc.util.AppUtil;

public class RateAction extends PinglunUnlockDialog {
	@Override
	protected void openMarket() {
		AppUtil.goToMarket(getContext());
	}
}
