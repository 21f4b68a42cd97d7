/*
 * Shows a list of BaseSelectionItem titles in a popup and reports which row was tapped. The
 * constructor only stores the items and the listener. The base-class hooks createContentView and
 * initViews build the view and the adapter, and show opens the popup for an anchor and checks one
 * row. A row tap passes the anchor and position to the listener and then closes the popup, while a
 * tap on the root view closes it with no callback.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.BaseSelectionItem;
import oms.mmc.app.almanac.ui.popup.BasePopup;
import oms.mmc.app.almanac.util.ActivityUtils;

public class BeanPopup extends BasePopup implements AdapterView.OnItemClickListener {

	private ListView listView;
	private BeanAdapter adapter;
	private List<BaseSelectionItem> items;
	private OnBeanSelectedListener listener;
	/**
	 * Set on each show call and handed back with the tapped position, so the listener learns which
	 * anchor opened the list.
	 */
	private View anchorView;

	public BeanPopup(Context context, List<BaseSelectionItem> items,
			OnBeanSelectedListener listener) {
		super(context);

		this.items = items;
		this.listener = listener;
	}

	@Override
	protected void initViews(Context context, View view) {
		adapter = new BeanAdapter(context, items);
		listView = (ListView) view.findViewById(R.id.listview);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAnimated();
			}
		});

		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected View createContentView(Context context, View view, LayoutInflater inflater) {
		return inflater.inflate(R.layout.alc_setting_popup_layout, null);
	}

	/**
	 * The adapter is assigned only in initViews, so that must have run before this is called. The
	 * same index both goes to the base offset display and marks the checked row.
	 */
	public void show(View anchor, int index) {
		ActivityUtils.hideKeyboard(getContext());
		
		anchorView = anchor;
		super.showAtOffset(anchor, index);
		adapter.setSelectedIndex(index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			listener.onSelected(anchorView, position);
		}
		dismissAnimated();
	}

	class BeanAdapter extends BaseAdapter {

		/**
		 * Starts at 0, so the first row shows the check mark until setSelectedIndex is called.
		 */
		int selectedIndex = 0;
		final LayoutInflater inflater;
		List<BaseSelectionItem> items;

		public BeanAdapter(Context context, List<BaseSelectionItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void setSelectedIndex(int i) {
			selectedIndex = i;
			notifyDataSetChanged();
		}

		public BaseSelectionItem getItemBean(int position) {
			// A null list yields null here, but getCount then returns 0, so the list asks for no
			// rows.
			return items == null ? null : items.get(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemBean(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BeanViewHolder holder = null;
			if (convertView == null) {
				holder = new BeanViewHolder();
				convertView = inflater.inflate(R.layout.alc_setting_list_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_item_select_textview);
				holder.checkMark = (ImageView) convertView
						.findViewById(R.id.list_item_select_imageview);
				convertView.setTag(holder);
			} else {
				holder = (BeanViewHolder) convertView.getTag();
			}

			BaseSelectionItem bean = getItemBean(position);
			holder.title.setText(bean.title);

			// Recycled rows keep their old image, so the mark is cleared on every other row. After
			// setSelectedIndex(2), a reused view that showed row 2 loses its mark when it is bound
			// to row 9.
			if (position == selectedIndex)
				holder.checkMark.setImageResource(R.drawable.almanac_selected);
			else
				holder.checkMark.setImageDrawable(null);

			return convertView;
		}
	}

	class BeanViewHolder {
		TextView title;
		ImageView checkMark;
	}

	public interface OnBeanSelectedListener {
		public void onSelected(View anchor, int index);
	}

}
