/*
 * Checked last by BaseRecyclerAdapter, which uses getItemId as the row's view type, not as a
 * stable id.
 */
package com.velviria.framework.recyclerview.adapter;

/**
 * getItemId gives the view type of an item, getLayoutId the layout of a view type.
 */
public interface ItemViewProvider<T> extends OnItemClickListener<T> {

    int getLayoutId(int viewType);

    int getItemId(int position, T item);
}
