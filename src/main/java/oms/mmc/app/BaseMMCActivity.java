/*
 * Plain-Activity base that wraps content in a BarHelper root with top and bottom bars. Each
 * setContentView overload leads to the params form, which gives the view to BarHelper, installs
 * BarHelper's root and calls the setup hooks. The hooks run in order: top bar, bottom bar, then
 * the top bar's title, left and right buttons. setTitle prefers BarHelper and falls back to the
 * window title when it returns false. Bar visibility and lifecycle calls are forwarded to
 * BarHelper.
 */
package oms.mmc.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.helper.BarHelper;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

public class BaseMMCActivity extends BaseActivity {
	BarHelper barHelper = new BarHelper();
	private boolean showAd = false;

	/** Whether the screen may show an ad (the base library shows none). */
	public void setShowAd(boolean show) {
		showAd = show;
	}

	protected void setupTopBarView(MMCTopBarView topbar) {
	}

	protected void setupBottomBarView(MMCBottomBarView bottombar) {
	}

	protected void setupTopTitle(TextView topTitleTextView) {
	}

	protected void setupLeftButton(Button leftButton) {
		// The default left button closes the screen with finish.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setBarsVisible(boolean visible) {
		barHelper.setBarsVisible(visible);
	}

	protected void setupRightButton(Button rightButton) {
	}

	public void setTopBarVisible(boolean visible) {
		barHelper.setTopBarVisible(visible);
	}

	public void setBottomBarVisible(boolean visible) {
		barHelper.setBottomBarVisible(visible);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barHelper.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		barHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		barHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		barHelper.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		// A null parent means the layout root's layout_ attributes are dropped.
		View view = getLayoutInflater().inflate(layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		barHelper.setContentView(view);
		// The params size BarHelper's root, not the view passed in.
		super.setContentView(barHelper.getRootView(), params);
		initBarViews();
	}

	@Override
	public void setTitle(int title) {
		// The window title is set only when BarHelper reports false.
		if (!barHelper.setTitle(title)) {
			super.setTitle(title);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (!barHelper.setTitle(title)) {
			super.setTitle(title);
		}
	}

	private void initBarViews() {
		MMCTopBarView mMCTopBarView = barHelper.getTopBarView();
		MMCBottomBarView bb = barHelper.getBottomBarView();

		setupTopBarView(mMCTopBarView);
		setupBottomBarView(bb);

		setupTopTitle(mMCTopBarView.getTopTextView());
		setupLeftButton(mMCTopBarView.getLeftButton());
		setupRightButton(mMCTopBarView.getRightButton());
	}
}
