/*
 * Shared base for widget configuration screens. onCreate reads the widget id, sets the common
 * layout and calls initViews, which inserts the subclass's content view, binds it through the
 * subclass's WidgetContentView and wires a transparency slider over a wallpaper preview. Slider
 * moves update the preview, the public alpha field and a percentage label that slides with the
 * thumb. The save and cancel buttons hand off to the subclass, which reads alpha and appWidgetId
 * when saving.
 */
package oms.mmc.app.almanac.widget.config;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.velviria.util.StringResources;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.WallpaperHelper;
import oms.mmc.app.almanac.widget.ui.view.TextMoveLayout;
import oms.mmc.app.almanac.widget.ui.view.WidgetContentView;
import oms.mmc.util.Logger;

/**
 * 桌面小插件的基础配置页面
 * 
 */
public abstract class AlcWidgetBaseConfigActivity extends BaseMMCActivity
		implements OnClickListener {

	/**
	 * 插件类型的基础视图接口
	 */
	private WidgetContentView widgetView;

	/**
	 * 拖拽进度条
	 */
	private SeekBar alphaBar;

	/**
	 * 用于模拟的背景图
	 */
	private ImageView bgImage;

	/**
	 * 显示的透明比例文本
	 */
	private TextView percentText;

	/**
	 * 取消和保存按钮
	 */
	private Button cancelButton, saveButton;

	/**
	 * 移动文本的Layout
	 */
	private TextMoveLayout moveLayout;

	/**
	 * 屏幕的宽度
	 */
	private int screenWidth;

	/**
	 * 每个透明百分点对应的像素值 屏幕宽度 / 100 * 0.8
	 */
	private float pixelScale;

	/**
	 * appwidget的 id
	 */
	public int appWidgetId;

	/**
	 * 透明比例
	 */
	public int alpha = 0;

	/**
	 * 创建内容视图的抽象方法，插件类型不同 要填充的默认布局也不同
	 */
	public abstract View createContentView();

	/**
	 * 创建字义的视图接口，比如有的显示农历，有的显示天气
	 */
	public abstract WidgetContentView createWidgetView();

	/**
	 * 保存配置时
	 */
	public abstract void saveConfig();

	/**
	 * 取消配置时
	 */
	public abstract void cancelConfig();

	/**
	 * 获取透明比例保存在本地时使用的键
	 */
	public abstract String getAlphaKey();

	/**
	 * 初始化视图
	 */
	public void initViews() {
		// createContentView runs first because the same view is later handed to bindViews.
		View contentView = createContentView();
		LinearLayout baseView = (LinearLayout) findViewById(R.id.alc_wdt_base_config_view);
		baseView.addView(contentView);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		moveLayout = (TextMoveLayout) findViewById(R.id.alc_wdt_config_move_ll);
		percentText = new TextView(this);
		percentText.setTextColor(StringResources
				.getColor(R.color.alc_wdt_config_save));
		percentText.setTextSize(16f);
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				screenWidth, 40);
		moveLayout.addView(percentText, lParams);

		// Pixels per percent. For example, a 1080-pixel-wide screen gives 10.8 * 0.8 = 8.64, so
		// 50% puts the label's left edge at 432 px, and the label never starts beyond 80% of the
		// width.
		pixelScale = (float) (screenWidth / 100f * 0.8);

		alphaBar = (SeekBar) findViewById(R.id.alc_weth_widget_alpha_bar);
		bgImage = (ImageView) findViewById(R.id.alc_weth_widget_bg_image);
		cancelButton = (Button) findViewById(R.id.alc_weth_cancel_btn);
		saveButton = (Button) findViewById(R.id.alc_weth_save_btn);

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		widgetView = createWidgetView();
		widgetView.bindViews(contentView);
		widgetView.refresh();

		bgImage.setImageDrawable(WallpaperHelper
				.getWallpaperDrawable(AlcWidgetBaseConfigActivity.this));

		alphaBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				widgetView.setAlpha(progress);
				alpha = progress;
				// The label is positioned by hand because TextMoveLayout's onLayout does nothing,
				// so these bounds are kept.
				percentText.layout((int) (pixelScale * progress), 20,
						screenWidth, 80);
				percentText.setText(progress + "%");
			}
		});
		// This is the stored value for this subclass's key. setProgress below fires
		// onProgressChanged only when the value differs from the bar's current one, so the preview
		// alpha is also applied directly.
		int currentAlpha = AlmanacPrefs.getIntPrefDefault20(
				AlcWidgetBaseConfigActivity.this,
				getAlphaKey());
		alphaBar.setProgress(currentAlpha);
		widgetView.setAlpha(currentAlpha);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.alc_weth_save_btn) {
			Logger.log("[weth]  set alpha" + alpha);
			saveConfig();
		} else if (viewId == R.id.alc_weth_cancel_btn) {
			cancelConfig();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarVisible(false);

		Bundle ext = getIntent().getExtras();
		if (ext != null) {
			// Without the extra the id becomes INVALID_APPWIDGET_ID; without any extras it stays
			// at its field default of 0.
			appWidgetId = ext.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// The layout must be set before initViews, because the findViewById calls there look
		// inside it.
		setContentView(R.layout.alc_wdt_base_config);
		initViews();
	}
}
