/*
 * Adapts a BasePagerAdapter to a list-style BaseAdapter. A row is created only when no recycled
 * view is offered, and every row is bound again on each getView call.
 */
package com.velviria.framework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows are made and bound by a BasePagerAdapter. Subclasses give getCount();
 * a recycled row is bound again for its new position.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final BasePagerAdapter<T> creator;

    public CommonListAdapter(LayoutInflater inflater, BasePagerAdapter<T> creator) {
        this.inflater = inflater;
        this.creator = creator;
    }

    @Override
    public T getItem(int position) {
        // Null unless a subclass overrides it, and the creator then receives a null cookie.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids stay stable only while rows do not move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = creator.createView(inflater, position, getItem(position));
        }
        creator.bindView(view, position, getItem(position));
        return view;
    }
}
