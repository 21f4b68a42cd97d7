/*
 * Keeps a list of items for a list view and leaves view building to an ItemListener passed in by
 * the caller, with getView left to subclasses. The list starts null, which counts as zero rows.
 * None of the changing methods call notifyDataSetChanged, so callers must do so.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 简单的 Adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items = null;
    protected LayoutInflater inflater = null;
    protected ItemListener<T> factory = null;

    public BaseListAdapter(LayoutInflater inflater, ItemListener<T> factory) {
        this.inflater = inflater;
        this.factory = factory;
    }

    public List<T> getItems() {
        return this.items;
    }

    public void removeItem(int position) {
        if (this.items != null) {
            // An index outside the list makes the list throw.
            this.items.remove(position);
        }
    }

    public void setItems(List<T> items) {
        // Keeps the caller's list itself, so later changes to it show in the adapter.
        this.items = items;
    }

    public void addItems(List<T> items) {
        // Null or empty input is ignored; the first non-empty list becomes the backing list and
        // later lists are appended to it, changing the caller's first list too.
        if (items != null && items.size() != 0) {
            if (this.items == null) {
                setItems(items);
            } else {
                this.items.addAll(items);
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes.
        return position;
    }
}
