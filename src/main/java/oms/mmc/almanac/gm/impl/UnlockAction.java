/*
 * Unlock dialog whose openMarket sends the user to the app market through AppUtil.
 */
package oms.mmc.almanac.gm.impl;

import oms.mmc.app.almanac.ui.dialog.UnlockDialog;
import oms.mmc.util.AppUtil;

public class UnlockAction extends UnlockDialog {

	@Override
	protected void openMarket() {
		AppUtil.goToMarket(getContext());
	}
}
