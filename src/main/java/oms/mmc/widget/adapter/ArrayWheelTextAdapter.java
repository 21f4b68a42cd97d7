/*
 * Shows each element of an array, held by reference, as a wheel item using its toString text. The
 * count is the array length, or zero while the array is null. setItems swaps in a new array and
 * notifies the observers so the wheel rebuilds.
 */
package oms.mmc.widget.adapter;

import android.content.Context;

/**
 * Wheel items from an array; each item shows its toString().
 */
public class ArrayWheelTextAdapter<T> extends BaseWheelTextAdapter {

    private T[] items;

    public ArrayWheelTextAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    public void setItems(T[] items) {
        this.items = items;
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index or a null array gives null, which getItem shows as empty text.
        if (items != null && index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }
}
