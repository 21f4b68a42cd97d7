/*
 * Shows a string array as a full-screen, focusable popup list placed at the bottom, with one row
 * checked. The constructor builds everything at once: the inflated layout, the adapter, the in and
 * out animations and the PopupWindow. show displays the window, marks the row and plays the in
 * animation. A row tap notifies the listener with this popup and the position before dismiss
 * closes the window, and a tap on the root view dismisses it with no callback.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import oms.mmc.app.almanac.R;

public class OptionPopup implements AdapterView.OnItemClickListener {

	private PopupWindow popupWindow;
	private Animation showAnim;
	private Animation hideAnim;
	private ListView listView;
	private OptionAdapter adapter;
	private OnOptionSelectedListener listener;

	public OptionPopup(Context context, String[] content, OnOptionSelectedListener listener) {
		this.listener = listener;
		adapter = new OptionAdapter(context, content);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alc_setting_popup_layout, null);
		// The root fills the whole window, so a tap on any area the list does not handle closes
		// the popup without a selection.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		listView = (ListView) view.findViewById(R.id.listview);

		showAnim = AnimationUtils.loadAnimation(context,
				R.anim.oms_mmc_popup_in);
		hideAnim = AnimationUtils.loadAnimation(context,
				R.anim.oms_mmc_popup_out);

		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// Both dimensions match the parent, and the final true makes the window focusable, so it
		// covers the screen and takes input while it is open.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
	}

	public void dismiss() {
		popupWindow.dismiss();
		listView.startAnimation(hideAnim);
	}

	protected void notifySelected(int index) {
		if (listener != null) {
			listener.onSelected(this, index);
		}
	}

	public void show(View anchor, int index) {
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		// The checked row is set after the window is shown, and notifyDataSetChanged rebinds the
		// visible rows with the new mark.
		adapter.setSelectedIndex(index);
		listView.startAnimation(showAnim);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener is called before the window closes.
		notifySelected(position);
		dismiss();
	}

	class OptionAdapter extends BaseAdapter {

		int selectedIndex = 0;
		final LayoutInflater inflater;
		/**
		 * There is no null check here, since getCount reads items.length directly, so the array
		 * passed to the constructor must not be null.
		 */
		final String[] items;

		public OptionAdapter(Context context, String[] items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void setSelectedIndex(int i) {
			selectedIndex = i;
			notifyDataSetChanged();
		}

		public String getItemText(int position) {
			return items[position];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.alc_setting_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_item_select_textview);
				holder.checkMark = (ImageView) convertView
						.findViewById(R.id.list_item_select_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(getItemText(position));

			// Every other row has its image cleared, because a recycled view may still carry the
			// mark from the row it showed before.
			if (position == selectedIndex)
				holder.checkMark.setImageResource(R.drawable.almanac_selected);
			else
				holder.checkMark.setImageDrawable(null);

			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		ImageView checkMark;
	}

	public interface OnOptionSelectedListener {
		public void onSelected(OptionPopup option, int index);
	}

}
