/*
 * Adapts ItemListener's view callbacks to a create/update pair: createView reaches createItemView
 * through createItem, bindView reaches updateItem, and rebindView does nothing. Subclasses
 * implement createItemView and usually updateItem.
 */
package com.velviria.framework.adapter;

import android.view.LayoutInflater;
import android.view.View;

import oms.mmc.app.adapter.ItemListener;

/**
 * An ItemListener in create/update form, for oms.mmc.app.adapter.PagerViewAdapter: createView
 * goes to createItemView, bindView to updateItem.
 */
public abstract class PagerViewCreator<T> implements ItemListener<T> {

    public Object createItem(LayoutInflater inflater, int position, T data) {
        return createItemView(inflater, position, data);
    }

    public abstract View createItemView(LayoutInflater inflater, int position, T data);

    /**
     * Fills the page made by createItem. Subclasses bind their views here.
     */
    public void updateItem(Object item, int position, T data) {
    }

    @Override
    public View createView(LayoutInflater inflater, int position, T item) {
        // A subclass that overrides createItem must still return a View, or this cast throws
        // ClassCastException.
        return (View) createItem(inflater, position, item);
    }

    @Override
    public void bindView(View view, int position, T item) {
        updateItem(view, position, item);
    }

    @Override
    public void rebindView(View view, T item) {
    }
}
