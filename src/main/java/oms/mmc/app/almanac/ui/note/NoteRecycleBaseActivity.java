/*
 * Base class for note list screens. Subclasses provide the adapter and the click callbacks, which
 * do nothing here. onStart finds the list in the subclass's content view and installs a vertical
 * LinearLayoutManager and the adapter. On the first start only, it adds header decorations that
 * group rows, and it rebuilds those headers whenever the adapter reports a full data change.
 */
package oms.mmc.app.almanac.ui.note;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.adapter.NoteAdapter;
import oms.mmc.app.almanac.ui.note.listener.NoteItemClickListener;
import oms.mmc.app.almanac.ui.note.listener.NoteItemLongClickListener;
import oms.mmc.app.almanac.view.decoration.NoteHeaderAdapter;
import oms.mmc.app.almanac.view.decoration.NoteItemDecoration;

public class NoteRecycleBaseActivity extends AlcBaseActivity implements NoteItemClickListener, NoteItemLongClickListener {
    /**
     * This is null until the first onStart.
     */
    public RecyclerView recyclerView;
    /**
     * Without this guard, every return to the screen would add another pair of decorations and
     * another observer, which would stack duplicate headers.
     */
    private boolean headersAttached;

    // Subclasses supply the adapter shown in the list
    public NoteAdapter getNoteAdapter() {
        // onStart calls this three times and registers an observer on the result. An override must
        // therefore return the same non-null adapter each time, already created before onStart.
        return null;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subclass's layout must contain alc_note_recycleview. The list is looked up again on
        // every start.
        recyclerView = (RecyclerView) findViewById(R.id.alc_note_recycleview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        final NoteAdapter noteAdapter = getNoteAdapter();
        // The layout manager and adapter are set on every start. The decorations and observer
        // below are added only once.
        recyclerView.setAdapter(noteAdapter);
        if (headersAttached) {
            return;
        }
        headersAttached = true;
        final NoteHeaderAdapter headerAdapter = new NoteHeaderAdapter(getNoteAdapter());
        recyclerView.addItemDecoration(headerAdapter);
        recyclerView.addItemDecoration(new NoteItemDecoration(getActivity(), false, headerAdapter));
        // Only onChanged is overridden, so range notifications such as item inserts do not rebuild
        // the headers.
        getNoteAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerAdapter.rebuildHeaders();
            }
        });
    }


}
