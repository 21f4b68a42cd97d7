/*
 * Base for single-list screens. The layout must contain a ListView with id alc_base_listview;
 * onViewCreated finds it and adds the optional header and footer returned by the hooks.
 * onActivityCreated then registers the fragment as click listener and installs a ViewHolderAdapter
 * whose view type count and item types come from the overridable getViewTypeCount2 and
 * getItemViewType2. onViewCreated must run first, because onActivityCreated and onItemClick use
 * listView.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import oms.mmc.app.adapter.ItemListener;
import oms.mmc.app.adapter.ViewHolderAdapter;
import oms.mmc.app.almanac.R;

public abstract class BaseListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener, ItemListener<T> {
	private ListView listView;
	private View headerView, footerView;
	/**
	 * The adapter is null until onActivityCreated or initAdapter runs, and every data helper below
	 * dereferences it.
	 */
	public ViewHolderAdapter<T> adapter;
	
	public BaseListFragment() {
		super();
	}
	
	@Override
	public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root's layout_ attributes are not
		// resolved against the container.
		return inflater.inflate(R.layout.alc_base_listview, null);
	}
	
	protected View createHeaderView(ListView listView, LayoutInflater inflater) {
		return null;
	}
	
	protected View createFooterView(ListView listView, LayoutInflater inflater) {
		return null;
	}
	
	public int getViewTypeCount2() {
		return 1;
	}
	
	public int getItemViewType2(int listViewItemType) {
		return 0;
	}
	
	protected void setItems(List<T> items) {
		adapter.addItems(items);
		adapter.notifyDataSetChanged();
	}
	
	protected void addItems(List<T> items) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	protected void invalidateAdapter() {
		adapter.notifyDataSetInvalidated();
	}
	
	protected void notifyAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	protected List<T> getItems() {
		return adapter.getItems();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header rows, so they are shifted by the header count. For
		// example, with one header a tap at position 3 becomes index 2; the header itself gives -1
		// and the footer gives getCount(), and the range check rejects both.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0 && index < adapter.getCount()) {
			onItemViewClick(view, adapter.getItem(index));
		}
	}
	
	/**
	 * A tap on the row of item.
	 */
	public void onItemViewClick(View view, T item) {
	}
	
	/**
	 * The row's view is reused; nothing to undo by default.
	 */
	@Override
	public void rebindView(View view, T item) {
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A layout without this id fails immediately with a message instead of a later
		// NullPointerException.
		listView = (ListView) view.findViewById(R.id.alc_base_listview);
		if (listView == null) {
			throw new IllegalArgumentException("You must define the listview's id = 'R.id.alc_base_listview' in your layout.xml");
		}
		
		// Headers and footers are added here, before the adapter is set in onActivityCreated,
		// which is the order older ListView versions require.
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		headerView = createHeaderView(listView, inflater);
		footerView = createFooterView(listView, inflater);
		if (headerView != null)
			listView.addHeaderView(headerView);
		if (footerView != null)
			listView.addFooterView(footerView);
	}
	
	public ListView getListView() {
		return listView;
	}
	
	protected void initAdapter() {
		// This builds an adapter the same way as onActivityCreated and replaces both the field and
		// the list's adapter with it; it needs listView, so it must run after onViewCreated.
		adapter = new ViewHolderAdapter<T>(getLayoutInflater(getArguments()), this) {
			@Override
			public int getViewTypeCount() {
				// Forwarding to the fragment lets subclasses change row types without subclassing
				// the adapter.
				return getViewTypeCount2();
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItemViewType2(position);
			}
		};
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView was assigned in onViewCreated, which the framework calls before this method.
		listView.setOnItemClickListener(this);
		
		adapter = new ViewHolderAdapter<T>(getLayoutInflater(savedInstanceState), this) {
			@Override
			public int getViewTypeCount() {
				return getViewTypeCount2();
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItemViewType2(position);
			}
		};
		listView.setAdapter(adapter);
	}
}
