/*
 * Row holder that forwards taps and long presses on the whole item view to optional listeners,
 * passing the row's layout position.
 */
package oms.mmc.app.almanac.ui.note.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import oms.mmc.app.almanac.ui.note.listener.NoteItemClickListener;
import oms.mmc.app.almanac.ui.note.listener.NoteItemLongClickListener;

public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  NoteItemClickListener clickListener;
  NoteItemLongClickListener longClickListener;

  public NoteViewHolder(View itemView, NoteItemClickListener listener, NoteItemLongClickListener longClickListener) {
    super(itemView);
    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
    this.clickListener = listener;
    this.longClickListener = longClickListener;
  }

  @Override
  public void onClick(View v) {
    // A null click listener makes taps do nothing.
    if (clickListener != null) {
      clickListener.onItemClick(v, getLayoutPosition());
    }
  }

  @Override
  public boolean onLongClick(View v) {
    if (longClickListener != null) {
      longClickListener.onItemLongClick(v, getLayoutPosition());
    }
    // Returns true even with no listener, so every long press is consumed and the view does not
    // also report a click.
    return true;
  }
}
