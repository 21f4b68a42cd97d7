/*
 * RecyclerView adapter that keeps its own copy of the items and asks the listener for view types
 * and layouts when it implements a provider interface. It inflates each type into a
 * RecyclerViewHolder and passes binding down a chain of overridable steps that ends in the empty
 * convertItem. The public methods that change data, replaceItems/setData and clearItems/clear,
 * each notify the RecyclerView of a full change.
 */
package com.velviria.framework.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list. View types and layouts come from the listener when it is one
 * of the provider interfaces, else every row uses the layout given to the constructor.
 * Binding runs bindViewHolder(holder, position) → bindViewHolder(holder, position, item) →
 * convert → convertItem; a subclass overrides the step it needs.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * Never null; replaceItems copies into it, so later changes to the caller's list are not seen
     * until the next replace.
     */
    protected List<T> dataList = new ArrayList<T>();
    protected OnItemClickListener<T> listener;
    /**
     * Set only by the layoutId constructor; getLayoutId falls back to it when the listener is not
     * a provider.
     */
    private int layoutId;

    public BaseRecyclerAdapter(Context context, OnItemClickListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setData(List<T> list) {
        replaceItems(list);
    }

    public void replaceItems(List<T> list) {
        dataList.clear();
        // A null list leaves the adapter empty instead of throwing.
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        clearItems();
    }

    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order, so a listener implementing several providers is
        // answered by the first match; a MultiItemTypeSupport is an ItemLayoutProvider and takes
        // the first branch. With no provider, every row is type 0.
        T item = dataList.get(position);
        if (listener instanceof ItemLayoutProvider) {
            return ((ItemLayoutProvider<T>) listener).getItemViewType(position, item);
        } else if (listener instanceof ItemTypeProvider) {
            return ((ItemTypeProvider<T>) listener).getViewType(position, item);
        } else if (listener instanceof ItemViewProvider) {
            return ((ItemViewProvider<T>) listener).getItemId(position, item);
        }
        return 0;
    }

    /**
     * Pairs with getItemViewType: the provider that gave a type also gives its layout, e.g. an
     * ItemTypeProvider returning 2 for a row is asked getLayoutId(2) when a holder for that type
     * is created.
     */
    protected int getLayoutId(int viewType) {
        if (listener instanceof ItemLayoutProvider) {
            return ((ItemLayoutProvider<T>) listener).getLayoutId(viewType);
        } else if (listener instanceof ItemTypeProvider) {
            return ((ItemTypeProvider<T>) listener).getLayoutId(viewType);
        } else if (listener instanceof ItemViewProvider) {
            return ((ItemViewProvider<T>) listener).getLayoutId(viewType);
        }
        return layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a RecyclerViewHolder; a subclass
        // that replaces onCreateViewHolder must keep that type.
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    public void bindViewHolder(RecyclerViewHolder holder, int position) {
        // Looks the item up by adapter position, so dataList must match what was last notified.
        bindViewHolder(holder, position, dataList.get(position));
    }

    public void bindViewHolder(RecyclerViewHolder holder, int position, T item) {
        convert(holder, position, item);
    }

    public void convert(RecyclerViewHolder holder, int position, T item) {
        convertItem(holder, position, item);
    }

    public void convertItem(RecyclerViewHolder holder, int position, T item) {
    }
}
