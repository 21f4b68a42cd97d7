package oms.mmc.app.almanac.ui.note.listener;

import android.view.View;

public interface NoteItemLongClickListener {

    /**
     * Receives the long-pressed item view and that item's position.
     */
    void onItemLongClick(View itemView, int position);

}
