/*
 * Base for two-level list screens. onViewCreated finds the ExpandableListView, forwards group
 * clicks to the overridable onGroupClick, adds the optional header and footer, and installs an
 * inner adapter. The adapter pulls groups and children from an ExpandableDataSource and leaves row
 * views to the abstract getGroupView2 and getChildView2. setDataSource swaps the source, refreshes
 * the adapter and can expand every group; it uses adapter and listView, so it needs onViewCreated
 * to have run. While no source is set, the counts are 0 and the list is empty.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.List;

import oms.mmc.app.almanac.R;

public abstract class ExpandableListFragment<G, C> extends BaseFragment implements ExpandableListView.OnGroupClickListener {
	/**
	 * The field is raw, so its element types are not tied to the fragment's G and C, and the
	 * getters below cast.
	 */
	private ExpandableAdapter adapter;
	private ExpandableListView listView;
	private ExpandableDataSource dataSource;
	/**
	 * This one flag answers isChildSelectable for every child.
	 */
	private boolean selectable;
	private boolean expandAll;
	
	public ExpandableListFragment() {
		super();
	}
	
	/**
	 * The flag is read only inside setDataSource, so it must be set before that call to take
	 * effect.
	 */
	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}
	
	protected abstract View getChildView2(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
	
	protected abstract View getGroupView2(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
	
	@Override
	public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alc_base_expandablelistview, null);
	}
	
	protected View createFooterView(ListView listView, LayoutInflater inflater) {
		return null;
	}
	
	protected View createHeaderView(ListView listView, LayoutInflater inflater) {
		return null;
	}
	
	public int getChildrenCount2(int groupPosition) {
		// A null source gives 0 children, so the adapter can be queried before setDataSource.
		return dataSource == null ? 0 : dataSource.getChildCount(groupPosition);
	}
	
	public int getGroupCount2() {
		return dataSource == null ? 0 : dataSource.getGroupCount3();
	}
	
	protected C getChild2(int groupPosition, int childPosition) {
		// The cast is unchecked; a wrong type surfaces as ClassCastException where the caller uses
		// the result.
		return (C) adapter.getChild(groupPosition, childPosition);
	}
	
	protected G getGroup2(int groupPosition) {
		return (G) adapter.getGroup(groupPosition);
	}
	
	protected ExpandableDataSource<G, C> getDataSource() {
		return dataSource;
	}
	
	public void setDataSource(ExpandableDataSource dataSource) {
		this.dataSource = dataSource;
		// adapter is assigned in onViewCreated, so calling this earlier throws
		// NullPointerException.
		adapter.notifyDataSetChanged();
		
		if (expandAll) {
			// Each group index from 0 to the new source's count minus 1 is expanded.
			for (int i = 0; i < this.dataSource.getGroupCount3(); i++) {
				listView.expandGroup(i);
			}
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false lets the list toggle the group as usual; an override returning true
		// consumes the click and stops the toggle.
		return false;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ExpandableListView) view.findViewById(R.id.alc_base_expandable_listview);
		// Clicks are forwarded through this wrapper to the overridable onGroupClick, so subclasses
		// only override that method.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return ExpandableListFragment.this.onGroupClick(parent, v, groupPosition, id);
			}
		});
		
		adapter = new ExpandableAdapter();
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		
		View headerView = createHeaderView(listView, inflater);
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		
		View footerView = createFooterView(listView, inflater);
		if (footerView != null) {
			listView.addFooterView(footerView);
		}
		
		// The adapter is set after the header and footer are added.
		listView.setAdapter(adapter);
	}
	

	/**
	 * The type parameters G and C here are the class's own and shadow the fragment's.
	 */
	private class ExpandableAdapter<G, C> extends BaseExpandableListAdapter {
		@Override
		public C getChild(int groupPosition, int childPosition) {
			List<C> children = dataSource.getChildren(groupPosition);
			// A null or empty child list gives null, but an out-of-range position on a non-empty
			// list still throws.
			return children == null || children.size() == 0 ? null : children.get(childPosition);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which fits hasStableIds returning false.
			return childPosition;
		}
		
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getChildView2(groupPosition, childPosition, isLastChild, convertView, parent);
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return getChildrenCount2(groupPosition);
		}

		@Override
		public G getGroup(int groupPosition) {
			List<G> groups = dataSource.getGroups();
			return groups == null || groups.size() == 0 ? null : groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return getGroupCount2();
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return getGroupView2(groupPosition, isExpanded, convertView, parent);
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return selectable;
		}
	}
	
	public interface ExpandableDataSource<G, C> {
		int getGroupCount3();
		
		List<G> getGroups();
		
		int getChildCount(int groupPosition);
		
		List<C> getChildren(int groupPosition);
	}
}
