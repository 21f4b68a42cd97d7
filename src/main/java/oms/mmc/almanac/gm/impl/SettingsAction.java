package oms.mmc.almanac.gm.impl;

import oms.mmc.util.Logger;
import com.velviria.push.core.util.PushUtil;

import oms.mmc.app.almanac.tags.PushTags;
import oms.mmc.app.almanac.ui.dialog.PushNoticeDialog;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class SettingsAction extends PushNoticeDialog {
	@Override
	public void openPushSettings() {
		AppUtil.goToMarket(getContext());
	}

	@Override
	public void onShowNotice() {
		super.onShowNotice();
		PushUtil.addTags(getContext(), new PushUtil.TagCallback() {
			@Override
			public void onResult(boolean success) {
				if (Logger.DEBUG && success) {
					Logger.log("addTags", success + "");
				}
			}
		}, PushTags.getTags());
	}

	@Override
	public void onDismissNotice() {
		super.onDismissNotice();
		PushUtil.deleteTags(getContext(), new PushUtil.TagCallback() {
			@Override
			public void onResult(boolean success) {
				if (Logger.DEBUG && success) {
					Logger.log("addTags", success + "");
				}
			}
		}, PushTags.ALL_TAGS);
	}

}
