/*
 * Lets a BaseRecyclerAdapter listener choose each row's view type and the layout inflated for it.
 */
package com.velviria.framework.recyclerview.adapter;

/**
 * View type of each item and layout of each view type.
 */
public interface ItemLayoutProvider<T> extends OnItemClickListener<T> {

    int getLayoutId(int viewType);

    int getItemViewType(int position, T item);
}
