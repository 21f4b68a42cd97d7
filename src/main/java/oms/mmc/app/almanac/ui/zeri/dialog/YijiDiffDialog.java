/*
 * Shows a translucent dialog with a fixed layout whose close area dismisses it, and sizes the
 * window to a share of the screen.
 */
package oms.mmc.app.almanac.ui.zeri.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import oms.mmc.app.almanac.R;

public class YijiDiffDialog extends Dialog {

	Context context;

	public YijiDiffDialog(Context context) {
		super(context, R.style.OMSMMCTRANSLUCENTDialog);
		this.context = context;
		setContentView(R.layout.alc_yiji_diff_dialog_layout);

		// Tapping the close area only dismisses; nothing is reported back to the caller.
		findViewById(R.id.alc_analysis_dialog_close_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		adjustWindowSize();
	}

	public void adjustWindowSize() {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int my_screen_height = displayMetrics.heightPixels;
		int my_screen_width = displayMetrics.widthPixels;
		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// The size comes from the full display in pixels: on a 1920 by 1080 screen the window is
		// 1344 high and 810 wide.
		lp.height = (int) (my_screen_height * 0.7);
		lp.width = (int) (my_screen_width * 0.75);
		win.setAttributes(lp);
	}

}
