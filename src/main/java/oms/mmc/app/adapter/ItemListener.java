package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes and fills the item views of the list and pager adapters in this package.
 */
public interface ItemListener<T> {

    /**
     * Creates the view of the item at position.
     */
    View createView(LayoutInflater inflater, int position, T item);

    /**
     * Fills a view made by createView with the item at position.
     */
    void bindView(View view, int position, T item);

    /**
     * Called with a view that is reused or taken off the screen.
     */
    void rebindView(View view, T item);
}
