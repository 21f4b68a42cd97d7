/*
 * Same role as ItemLayoutProvider, checked second by BaseRecyclerAdapter; getViewType supplies
 * each row's type.
 */
package com.velviria.framework.recyclerview.adapter;

/**
 * View type of each item and layout of each view type.
 */
public interface ItemTypeProvider<T> extends OnItemClickListener<T> {

    int getLayoutId(int viewType);

    int getViewType(int position, T item);
}
