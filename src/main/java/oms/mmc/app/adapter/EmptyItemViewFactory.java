/*
 * An ItemListener that does nothing: createView returns null and both bind methods are empty.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 空View
 */
public class EmptyItemViewFactory<T> implements ItemListener<T> {
    @Override
    public View createView(LayoutInflater inflater, int position, T item) {
        return null;
    }

    @Override
    public void bindView(View view, int position, T item) {

    }

    @Override
    public void rebindView(View view, T item) {

    }
}
