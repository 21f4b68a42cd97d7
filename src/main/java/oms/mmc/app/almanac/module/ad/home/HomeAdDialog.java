/*
 * Shows the cached home ad image in a dialog with a close button. Tapping the image dismisses the
 * dialog, logs the click and dispatches the ad's action. Every dismissal sets a preference flag
 * named by the ad key, which canShow then reads to reject that ad. The static showHomeAd is the
 * entry point: it loads the cached bean, checks the display window and that the image decodes,
 * shows the dialog and schedules an automatic dismissal.
 */
package oms.mmc.app.almanac.module.ad.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.BitmapUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class HomeAdDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private Context context;
	private HomeAdBean adBean;
	
	public HomeAdDialog(final Context context, HomeAdBean adBean) {
		super(context, R.style.OMSMMCDialog);
		this.context = context;
		setContentView(R.layout.alc_dialog_home_ad);
		ImageView imageView = (ImageView) findViewById(R.id.alc_home_dialog_ad_img);
		ImageButton colseBtn = (ImageButton) findViewById(R.id.alc_home_dialog_ad_colse_btn);
		this.adBean = adBean;
		String imagPath = HomeAdHelper.getImagePath(getContext(), this.adBean);
		Logger.info("[HomeAd] imagPath:"+imagPath);
		// The image comes from the disk path derived from the ad key, where
		// HomeAdHelper.preloadImage stores the downloaded bitmap.
		imageView.setImageBitmap(BitmapUtils.loadBitmap(imagPath));
		imageView.setOnClickListener(this);
		colseBtn.setOnClickListener(this);
		setOnDismissListener(this);
	}

	/**
	 * 检测是否需要弹窗
	 */
	public static void showHomeAd(final Activity host) {
		final HomeAdBean bean = HomeAdHelper.loadCachedBean(host);

		if (bean == null) {
			Logger.warn("[home ad] HomeAdBean is null!");
			return;
		}

		//判断是否可以显示
		boolean canShow = HomeAdHelper.canShow(host, bean);

		//判断文件是否存在
		final Bitmap b = BitmapUtils.loadBitmap(HomeAdHelper.getImagePath(host, bean));

		if (canShow && b != null) {

			final HomeAdDialog dialog = new HomeAdDialog(host, bean);
			if (!dialog.isShowing()) {
				dialog.show();
				EventLogger.logYunyinCard(host); //添加统计
			}

			long showTime = bean.getShow_time();
			// A missing show_time parses as 0 and is replaced by 10 seconds.
			if (showTime == 0) {
				showTime = 10;
			}

			// Each call creates its own Timer; the delay is 1000 * showTime ms, so a show_time of
			// 5 dismisses after 5000 ms.
			Timer timer = new Timer();

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's background thread, so the dismissal is posted
					// to the UI thread, and it is skipped when the activity is finishing.
					if (host == null || host.isFinishing()) {
						return;
					}
					host.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}

						}
					});

				}
			}, 1000 * showTime);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alc_home_dialog_ad_colse_btn) {
			dismiss();

		} else if (v.getId() == R.id.alc_home_dialog_ad_img) {
			if(adBean !=null)
			{
				// Dismissing first triggers onDismiss, which marks the ad shown before the action
				// is launched.
				dismiss();
				EventLogger.logYunyinCardClicked(context , adBean.getTitle());
				ActivityLauncher.dispatchAction(context, adBean.getAction_type(),adBean.getTitle(), adBean.getLink());
			}

		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(adBean !=null)
		{
			// commit writes synchronously; the true flag under the ad key makes later canShow
			// calls return false.
			AlmanacPrefs.getDefaultPrefs(getContext()).edit().putBoolean(adBean.getKey(), true).commit();
		}
	}
}
