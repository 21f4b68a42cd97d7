/*
 * Builds the text item views a wheel shows and tells registered observers when the items change.
 * Subclasses supply getItemsCount and getItemText. getItem creates a view only when none is
 * reused: it inflates itemResource, or builds a plain TextView when that is 0. On every call, for
 * a new or a reused view, it finds the TextView and sets the item's text. Changes flow from a
 * subclass's notifyDataChangedEvent to each registered DataSetObserver.
 */
package oms.mmc.widget.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text items of a WheelView. Each item is the layout set with setItemResource, its text shown in
 * the TextView setItemTextResource names; without a layout, a centred TextView made in code.
 */
public abstract class BaseWheelTextAdapter {

    private final Context context;
    private final DataSetObservable observable = new DataSetObservable();
    /**
     * 0 means there is no layout, and getItem then builds a TextView in code.
     */
    private int itemResource;
    /**
     * 0 means the item view itself is the TextView; otherwise the TextView is looked up inside the
     * inflated layout.
     */
    private int itemTextResource;

    protected BaseWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * The view of item index, reusing convertView when given.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            if (itemResource != 0) {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // 8 dp in pixels, truncated toward zero; for example, density 2.0 gives 16 px.
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                text.setPadding(0, pad, 0, pad);
                view = text;
            }
        }
        // Without a text id the view is cast directly, so a layout set without setItemTextResource
        // must have a TextView as its root. A reused convertView must have the same shape.
        TextView textView = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource) : (TextView) view;
        CharSequence text = getItemText(index);
        // Out-of-range items come back null and show as empty text, which also clears the old text
        // of a reused view.
        textView.setText(text == null ? "" : text);
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Tells the wheels showing this adapter that the items changed.
     */
    protected void notifyDataChangedEvent() {
        observable.notifyChanged();
    }
}
