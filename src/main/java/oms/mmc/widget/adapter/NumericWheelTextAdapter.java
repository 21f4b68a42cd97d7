/*
 * Lists the integers from minValue to maxValue in order, with item index i showing minValue + i.
 * Only the upper bound can change afterwards, and changing it notifies the wheel.
 */
package oms.mmc.widget.adapter;

import android.content.Context;

/**
 * Wheel items for the numbers minValue..maxValue.
 */
public class NumericWheelTextAdapter extends BaseWheelTextAdapter {

    private final int minValue;
    private int maxValue;

    public NumericWheelTextAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1..31 gives 31 items, and maxValue = minValue - 1 gives 0.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }
}
