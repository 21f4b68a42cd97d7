/*
 * Rating dialog for this build: openMarket goes through AppLauncher, createDialog builds the
 * pingfen layout with the base dialog style, and getEventName supplies a fixed event name.
 */
package oms.mmc.almanac.gm.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.dialog.RateDialog;
import oms.mmc.app.almanac.util.AppLauncher;

public class PingfenDialogAction extends RateDialog {

	@Override
	protected void openMarket() {
		AppLauncher.launchMarket(getActivity());
	}

	@Override
	protected Dialog createDialog() {
		Activity act = getActivity();
		Dialog dialog = new Dialog(act, R.style.AlcBaseDialogStyle);
		dialog.setContentView(R.layout.alc_pingfen_dialog);
		Window orWindow = dialog.getWindow();
		View dialogDecorView = orWindow.getDecorView();
		// Style and layout come from the base R class, but the view ids come from the gmpay R
		// class; the advice, rate and close views all report clicks to this dialog.
		dialogDecorView.findViewById(oms.mmc.fortunetelling.gmpay.almanac_vip.R.id.alc_pingfen_advice).setOnClickListener(this);
		dialogDecorView.findViewById(oms.mmc.fortunetelling.gmpay.almanac_vip.R.id.alc_pingfen_rate).setOnClickListener(this);
		dialogDecorView.findViewById(oms.mmc.fortunetelling.gmpay.almanac_vip.R.id.alc_pingfen_close).setOnClickListener(this);
		((CheckBox) dialogDecorView.findViewById(oms.mmc.fortunetelling.gmpay.almanac_vip.R.id.alc_pingfen_notips)).setOnCheckedChangeListener(this);
		return dialog;
	}

	@Override
	public String getEventName() {
		return "好评不再提示_GM";
	}
}
