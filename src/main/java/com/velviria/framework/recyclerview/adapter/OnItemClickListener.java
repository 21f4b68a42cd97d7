package com.velviria.framework.recyclerview.adapter;

/**
 * The listener a BaseRecyclerAdapter is built with. The provider interfaces extending it
 * (ItemLayoutProvider, MultiItemTypeSupport, ItemTypeProvider, ItemViewProvider) give the
 * adapter its view types and item layouts.
 */
public interface OnItemClickListener<T> {
}
