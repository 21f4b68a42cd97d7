/*
 * A ViewHolderAdapter with nothing added beyond its constructor.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;

public class ListAdapter<T> extends ViewHolderAdapter<T> {

    public ListAdapter(LayoutInflater inflater, ItemListener<T> listener) {
        super(inflater, listener);
    }
}
