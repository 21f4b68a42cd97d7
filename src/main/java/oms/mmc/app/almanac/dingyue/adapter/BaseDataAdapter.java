/*
 * Base list adapter that keeps the context, an inflater built from it and the caller's item list,
 * stored by reference, and leaves getView to subclasses.
 */
package oms.mmc.app.almanac.dingyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseDataAdapter<T> extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<T> items;


    public BaseDataAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An empty list yields null instead of an exception.
        return items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so an item's id changes when it moves.
        return position;
    }
}
