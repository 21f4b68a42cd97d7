/*
 * Contract a list adapter implements so grouped headers can be drawn: rows are grouped by
 * getHeaderId, header holders come from createHeaderHolder and are filled for a row position by
 * bindHeaderText.
 */
package oms.mmc.app.almanac.view.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into groups under a header. Rows with the same header id share one
 * header, shown above the group's first row.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T createHeaderHolder(ViewGroup parent);

    void bindHeaderText(T holder, int position);
}
