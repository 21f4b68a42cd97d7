/*
 * Backs a RecyclerView of JishiMap records and supplies its sticky headers. Subclasses create and
 * bind the item holders, while this class owns the list, the stable ids and a header layout whose
 * text comes from getHeaderText. addAll, removeItem and insertItem change the list and then
 * refresh the whole view with notifyDataSetChanged; clear empties it without a refresh.
 */
package oms.mmc.app.almanac.ui.note.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.view.sticky.StickyHeaderAdapter;

public abstract class NoteAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
    implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
  List<JishiMap> items = new ArrayList<>();

  public NoteAdapter() {
    // Stable ids let RecyclerView match rows across the full refreshes; the ids come from
    // getItemId.
    setHasStableIds(true);
  }

  @Override public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View            view     = inflater.inflate(R.layout.alc_item_note_listview_header, parent, false);
    return new RecyclerView.ViewHolder(view) {};
  }

  @Override
  public void bindHeaderText(RecyclerView.ViewHolder holder, int position) {
    TextView tv = (TextView)holder.itemView.findViewById(R.id.alc_listview_header);
    tv.setText(getHeaderText(position));
  }

  /**
   * Returns an empty string, so headers stay blank unless a subclass overrides this.
   */
  public String getHeaderText(int position) {
    return "";
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The id is the record's hash code, so ids are only as distinct as those hash codes.
    return items.get(position).hashCode();
  }

  public void clear() {
    items.clear();
  }

  public void addAll(Collection<? extends JishiMap> result) {
    // A null collection is ignored and triggers no refresh.
    if (result != null) {
      this.items.addAll(result);
      notifyDataSetChanged();
    }
  }

  public JishiMap getItem(int pos) {
    return items.get(pos);
  }

  public void removeItem(int pos) {
    items.remove(pos);
    notifyDataSetChanged();
  }

  public void insertItem(int pos, JishiMap item) {
    items.add(pos, item);
    notifyDataSetChanged();
  }
}
