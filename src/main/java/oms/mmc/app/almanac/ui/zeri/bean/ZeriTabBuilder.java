/*
 * Builds one ZeriTabInfo per id group for either the yi or the ji tab set, turning each integer id
 * into a ZeriType whose name is looked up by index in a string array resource. The yi and ji sets
 * share the first, fourth and fifth id arrays and differ only in the second and third. Group i
 * takes its title from index i of the group-names array and its tag from createTabTag(i).
 */
package oms.mmc.app.almanac.ui.zeri.bean;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;

/**
 * 宜忌Tab构造器
 */
public class ZeriTabBuilder {
	/**
	 * Each id is an index into almanac_yiji_list, so every id must stay below that array's length.
	 */
	private final static int[] firstGroupIds = {13, 0, 28, 15};

	private final static int[] secondGroupIds = {6, 5, 11, 16, 55, 52, 18, 56, 36, 49, 70, 42, 50, 51, 48, 4, 8, 17, 26, 29, 43, 37, 1};

	private final static int[] thirdGroupIds = {62, 31, 41, 46, 45, 32, 30, 20, 9, 53};

	private final static int[] fourthGroupIds = {21, 14, 27, 7, 22, 40, 24, 38, 39, 23, 19};

	private final static int[] fifthGroupIds = {12, 25, 33, 2, 44, 35, 34, 10};

	/**
	 * 宜事项
	 */
	private final static int[][] yiGroupLists = {
			firstGroupIds,
			secondGroupIds,
			thirdGroupIds,
			fourthGroupIds,
			fifthGroupIds
	};

	/**
	 * 第二组
	 */
	private final static int[] jiPrimaryGroupIds = {6, 5, 11, 16, 55, 52, 18, 56, 36, 49, 42, 50, 51, 48, 4, 8, 17, 26, 29, 43, 37, 1, 63, 58, 60, 57, 59};

	/**
	 * 第三组
	 */
	private final static int[] jiSecondaryGroupIds = {62, 31, 64, 65, 41, 46, 45, 61, 32, 30, 66, 3, 20, 9, 53, 67, 68};
	/**
	 * 忌事项
	 */
	private final static int[][] jiGroupLists = {
			firstGroupIds,
			jiPrimaryGroupIds,
			jiSecondaryGroupIds,
			fourthGroupIds,
			fifthGroupIds
	};

	/**
	 * 创建Tab的标识
	 *
	 * @param index 位置
	 *
	 * @return Tab的标识
	 */
	private static String createTabTag(int index) {
		// The tag depends only on the index, so tags are unique within one built list but
		// identical between the yi and ji lists.
		return "android:switcher:tab_:" + index;
	}

	/**
	 * 构造属性列表
	 *
	 * @param context 上下文
	 * @param isYi    是否是宜列表
	 *
	 * @return 属性信息
	 */
	public static List<ZeriTabInfo> buildTabInfos(Context context, boolean isYi) {
		int[][] ints = (isYi) ? yiGroupLists : jiGroupLists;

		Resources res = context.getResources();
		// The group-names array needs at least one entry per id group, five here, or tabNames[i]
		// throws.
		String[] tabNames = res.getStringArray(R.array.alc_yiji_group_names);
		String[] yiallnames = res.getStringArray(R.array.almanac_yiji_list);
		List<ZeriTabInfo> yijiTabInfos = new ArrayList<>();
		for (int i = 0; i < ints.length; i++) {
			int[] ids = ints[i];
			List<ZeriType> yijiEntityList = new ArrayList<>();
			for (int id : ids) {
				// Only id 13 is flagged isDouble, and this ignores isYi, so the flag is set on
				// both yi and ji entries.
				yijiEntityList.add(new ZeriType(yiallnames[id], id, isYi, id == 13));
			}
			String tag = createTabTag(i);
			ZeriTabInfo info = new ZeriTabInfo(tag, tabNames[i], yijiEntityList);

			yijiTabInfos.add(info);
		}
		return yijiTabInfos;
	}
}
