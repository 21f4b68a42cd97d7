package oms.mmc.app.almanac.widget.ui.view;

import android.view.View;

/**
 * 用于显示插件的，已经经过布置好的插件视图类
 * 
 */
public interface WidgetContentView {

	/**
	 * 刷新视图
	 */
	void refresh();

	/**
	 * 设置透明
	 * 
	 * @param alpha
	 *            0~100
	 */
	void setAlpha(int alpha);

	/**
	 * 绑定基础视图到 实现类的变量中
	 */
	void bindViews(View baseView);
}
