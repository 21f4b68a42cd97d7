/*
 * Shows the yi or ji matters as a grouped list whose group headers ignore clicks, laying out three
 * ZeriType entries side by side in each child row. onActivityCreated reads the isYi argument and
 * builds a ZeriDataSource from the matching id groups. getChildrenCount2 turns each group's entry
 * count into a row count, and getChildView2 asks buildRow for one row's entries and binds each to
 * a cell. A tap on a cell reads the ZeriType stored as the text view's tag: the yi entry with id
 * 13 opens its date screen at once, and any other entry opens only when the ZeriDataManager
 * reports access, otherwise access is requested. The manager is created in onCreate and follows
 * the fragment's resume and pause.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.ZeriDataManager;
import oms.mmc.app.almanac.ui.fragment.ExpandableListFragment;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 宜忌列表界面
 */
public class ZeriFragment extends ExpandableListFragment<String, ZeriType> implements View.OnClickListener {
	/**
	 * These arrays mirror the group arrays in ZeriTabBuilder value for value.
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
	 * Text colours for yi and ji entries, read in onViewCreated.
	 */
	private int yiColor, jiColor;
	/**
	 * Set from the arguments in onActivityCreated; it is true when the isYi key is absent.
	 */
	private boolean isYi;

	private ZeriDataManager accessManager;

	/**
	 * 将宜忌信息绑定到View上
	 *
	 * @param view   视图
	 * @param zeriType 信息
	 */
	private void bindTypeView(View view, ZeriType zeriType) {
		// A null entry fills the empty cells of a short last row; INVISIBLE keeps the cell's
		// space, so the row's other cells stay in place.
		if (zeriType == null) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			final TextView textView = (TextView) view.findViewById(R.id.alc_zeri_item_child_text);
			ImageView tagImage = (ImageView) view.findViewById(R.id.alc_zeri_item_child_tag);
			// The extra tag shows only for id 13 on a yi list, the same rule onClick uses to skip
			// the access check.
			boolean showTag = zeriType.id == 13 && isYi;
			textView.setText(zeriType.name);// 标题
			textView.setTextColor(zeriType.isYi ? yiColor : jiColor);// 宜忌样式
			Drawable tag = showTag ? getResources().getDrawable(R.drawable.alc_base_icon_zhuan) : null;// 宜忌标签背景

			if (tag != null) {
				// 24dp converted to pixels and rounded: at density 2.0 this gives 48.5, which
				// truncates to 48.
				int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()) + 0.5f);
				tag.setBounds(0, 0, size, size);
			}
			// Passing a null drawable clears any icon a reused view still carries from an earlier
			// entry.
			textView.setCompoundDrawables(tag, null, null, null);
			tagImage.setVisibility(showTag ? View.VISIBLE : View.GONE);
			// The tag carries the entry to onClick, which casts it back to ZeriType.
			textView.setTag(zeriType);// 关联的数据
			textView.setOnClickListener(this);// 点击监听
		}
	}

	/**
	 * 获取子视图
	 * 这里返回的是{@link ZeriTypeRow}行
	 *
	 * @param groupPosition 组的位置
	 * @param childPosition 行的位置
	 *
	 * @return 一行三个宜忌项的视图
	 */
	@Override protected View getChildView2(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflating only when convertView is null lets the list reuse row views; a reused view is
		// fully rebound below.
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.alc_zeri_type_child_layout, null);
		}

		// getChildAt reads the three cells at positions 0, 1 and 2 of the inflated row layout.
		ViewGroup viewGroup = (ViewGroup) convertView;
		ZeriTypeRow row = buildRow(groupPosition, childPosition);

		View one = viewGroup.getChildAt(0);
		bindTypeView(one, row.first);

		View two = viewGroup.getChildAt(1);
		bindTypeView(two, row.second);

		View three = viewGroup.getChildAt(2);
		bindTypeView(three, row.third);

		return convertView;
	}

	/**
	 * 获取组的视图
	 *
	 * @param groupPosition 组的位置
	 *
	 * @return 组的视图
	 */
	@Override protected View getGroupView2(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 自定义加载视图
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.alc_zeri_group_item, null);
		}

		Drawable ms = getResources().getDrawable(isYi ? R.drawable.alc_shape_base_solid_red : R.drawable.alc_shape_base_solid_red);
		// 10dp converted to pixels and rounded the same way as in bindTypeView.
		int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) + 0.5f);
		if (ms != null) {
			ms.setBounds(0, 0, size, size);
		}

		TextView text = (TextView) convertView.findViewById(R.id.alc_zeri_group_text);
		text.setCompoundDrawables(ms, null, null, null);
		String name = getGroup2(groupPosition);
		text.setText(name);

		return convertView;
	}

	/**
	 * 获取组内的行数
	 *
	 * @param groupPosition 组别
	 *
	 * @return 每行三项时的行数
	 */
	@Override public int getChildrenCount2(int groupPosition) {
		ExpandableDataSource<String, ZeriType> dataSource = getDataSource();
		// Rounds the count up to whole rows of three: 23 entries give 7.67 against 7, so 8 rows,
		// and 27 entries give exactly 9.
		float num = dataSource.getChildCount(groupPosition) / 3f;
		int num2 = dataSource.getChildCount(groupPosition) / 3;
		return (num > num2) ? (num2 + 1) : num2;
	}

	@Override protected View createFooterView(ListView listView, LayoutInflater inflater) {
		String declare = getString(R.string.alc_yiji_declare_title);
		// The footer is inflated only when the declaration string is non-empty; otherwise the base
		// class decides.
		if (!TextUtils.isEmpty(declare)) {
			return inflater.inflate(R.layout.alc_zeri_footview, null);
		}
		return super.createFooterView(listView, inflater);
	}

	/**
	 * 构建Row
	 *
	 * @param groupPosition 上层的组位置
	 * @param row           当前返回哪一级的Row
	 *
	 * @return 返回{@link ZeriTypeRow}
	 */
	protected ZeriTypeRow buildRow(int groupPosition, int row) {
		ExpandableDataSource<String, ZeriType> dataSource = getDataSource();
		// Only the last row can be short, and its size is the count modulo three, where 0 means
		// the row is full. Example: 23 entries make 8 rows, so row 7 holds 23 % 3 = 2 entries.
		int dataSize = (getChildrenCount2(groupPosition) == (row + 1)) ? (dataSource.getChildCount(groupPosition) % 3) : 3;

		ZeriTypeRow zeriTypeRow = new ZeriTypeRow();
		// index is the position of this row's first entry in the group's flat list.
		int index = row * 3;
		// The cases fall through from the highest filled cell downward: size 3 (taken as 0) sets
		// all three cells, 2 sets second and first, and 1 sets only first; unset cells stay null.
		// For row 7 of 23 entries, index is 21, so entries 21 and 22 fill first and second.
		switch (dataSize % 3) {
			case 0:
				zeriTypeRow.third = super.getChild2(groupPosition, index + 2);
			case 2:
				zeriTypeRow.second = super.getChild2(groupPosition, index + 1);
			case 1:
				zeriTypeRow.first = super.getChild2(groupPosition, index);
			default:
				break;
		}
		return zeriTypeRow;
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isYi = getArguments().getBoolean("isYi", true);
		// isYi must be read before the data source is built, because ZeriDataSource copies it into
		// every ZeriType it creates.
		setDataSource(new ZeriDataSource((isYi ? yiGroupLists : jiGroupLists)));
	}

	/**
	 * 拦截组的点击，组不可收起
	 */
	@Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the click, so a group header tap never collapses or expands its
		// group.
		return true;
	}

	@Override public void onClick(View v) {
		ZeriType zeriType = (ZeriType) v.getTag();
		// The yi entry with id 13 opens without an access check; both opening paths pass the entry
		// name to onEvent under zeri_type.
		if (zeriType.id == 13 && zeriType.isYi) {// 无需权限的项目
			ActivityLauncher.openZeriDate(getActivity(), zeriType);
			onEvent("zeri_type", zeriType.name);
		} else {
			if (accessManager.hasAccess()) {// 已有权限
				ActivityLauncher.openZeriDate(getActivity(), zeriType);
				onEvent("zeri_type", zeriType.name);
			} else {
				// Without access nothing opens; the tap only starts the manager's access request.
				accessManager.requestAccess();
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Activity context = getActivity();
		AlmanacApplication app = (AlmanacApplication) context.getApplication();
		accessManager = app.createDataHelper(context);
		if (accessManager != null) {
			//  监听
			accessManager.setListener(new ZeriDataManager.ZeriDataListener() {
			});
		}
		// The manager's lifecycle begins here and is continued by onResume and onPause below.
		accessManager.onCreate(getActivity());
	}

	@Override public void onPause() {
		super.onPause();
		accessManager.onPause(getActivity());
	}

	@Override public void onResume() {
		super.onResume();
		accessManager.onResume(getActivity());
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Resources resources = getResources();
		yiColor = resources.getColor(R.color.almanac_red);
		jiColor = resources.getColor(R.color.almanac_grey);
		// Groups start expanded and rows are selectable; onGroupClick keeps the groups from being
		// toggled.
		setExpandAll(true);
		setSelectable(true);
	}

	/**
	 * Serializable holder for a purchase flag; the fixed serialVersionUID keeps saved instances
	 * readable as long as the fields stay compatible.
	 */
	public static class SaveKey implements Serializable {
		private static final long serialVersionUID = 1925911782705000788L;
		/*是否购买*/
		boolean isBuy = false;

		public SaveKey(boolean isBuy) {
			this.isBuy = isBuy;
		}

		public boolean isBuy() {
			return isBuy;
		}
	}

	/**
	 * Builds the group and child lists once from string resources. Group names come from the whole
	 * names array, while children come from the id groups passed in, so the names array should
	 * hold one title per id group.
	 */
	private class ZeriDataSource implements ExpandableDataSource<String, ZeriType> {
		private List<String> groupNames;
		private List<List<ZeriType>> childTypes;

		public ZeriDataSource(int[][] group) {
			String[] tabNames = getStringArray(R.array.alc_yiji_group_names);
			String[] yiallnames = getStringArray(R.array.almanac_yiji_list);

			groupNames = Arrays.asList(tabNames);
			childTypes = new ArrayList<>();
			for (int[] ints : group) {
				List<ZeriType> yijiEntityList = new ArrayList<>();
				for (int id : ints) {
					// The fragment's isYi is copied into each entry and later decides its text
					// colour in bindTypeView.
					yijiEntityList.add(new ZeriType(yiallnames[id], id, isYi, id == 13));
				}
				childTypes.add(yijiEntityList);
			}
		}

		@Override
		public int getGroupCount3() {
			return groupNames == null ? 0 : groupNames.size();
		}
		@Override
		public int getChildCount(int group) {
			// A group index at or past the end gives 0 instead of throwing.
			return childTypes != null && group < childTypes.size() ? childTypes.get(group).size() : 0;
		}

		@Override public List<String> getGroups() {
			return groupNames;
		}

		@Override public List<ZeriType> getChildren(int pos) {
			// Uses the same bounds rule as getChildCount, but gives null instead of 0.
			return childTypes != null && pos < childTypes.size() ? childTypes.get(pos) : null;
		}
	}

	/**
	 * One display row of up to three entries; missing cells stay null and bindTypeView hides them.
	 */
	public static class ZeriTypeRow {
		ZeriType first;
		ZeriType second;
		ZeriType third;
	}
}
