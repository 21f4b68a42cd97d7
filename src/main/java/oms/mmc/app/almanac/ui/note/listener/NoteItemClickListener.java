package oms.mmc.app.almanac.ui.note.listener;

import android.view.View;

public interface NoteItemClickListener {
    /**
     * Receives the clicked item view and that item's position.
     */
    void onItemClick(View itemView, int position);
}
