/*
 * Wraps a stored CollectEntity with two view flags, isOpen and isSelect, which both start false;
 * the class is visible only inside the fragment package.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import com.velviria.almanac.db.zeri.entity.CollectEntity;

/**
 * 收藏扩展到的属性
 */
class CollectItemBean {
	/** 是否已打开 */
	public boolean isOpen = false;
	/** 是否已选择 */
	public boolean isSelect = false;

	public CollectEntity data;

	@Override public String toString() {
		return "CollectItemBean{" +
				"isOpen=" + isOpen +
				", isSelect=" + isSelect +
				", data=" + data +
				'}';
	}
}
