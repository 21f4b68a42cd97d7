/*
 * Guide overlay page that shows the 5.0.2 huangli guide layout as its content and takes no further
 * action once the guide is ready.
 */
package oms.mmc.app.almanac.ui.date.huangli.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.guide.GuideWindow;

/**
 *
 * 5.0.2引导页
 */
public class GuideV502Page extends GuideWindow {
	
	public GuideV502Page(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(Context mContext, View parentView, LayoutInflater inflater) {
		// Inflated with no parent, so any layout params set on the layout's root are not applied.
		return inflater.inflate(R.layout.alc_huangli_v502_guide, null);
	}
	
	@Override
	protected void onGuideReady(Context mContext, View window) {
		
	}
}
