/*
 * Callbacks through which ItemPagerAdapter makes, refreshes and releases its pages; that adapter
 * always passes null as data and casts onCreateItem's result to Fragment.
 */
package com.velviria.framework.adapter;

import android.view.LayoutInflater;

/**
 * Makes the pages of an ItemPagerAdapter (fragments) and updates a page that is shown again.
 */
public interface ItemFactory {

    Object onCreateItem(LayoutInflater inflater, int position, Object data);

    void onUpdateItem(Object item, int position, Object data);

    void onDestroyItem(Object item, Object data);
}
