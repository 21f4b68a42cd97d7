package oms.mmc.app.almanac.listener;

/**
 * 刷新的接口
 */
public interface Refreshable {

	/**
	 * Implementers reload what they show; takes and returns nothing.
	 */
	public void refresh();

}
