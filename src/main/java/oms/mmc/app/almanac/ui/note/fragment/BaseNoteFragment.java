/*
 * Shared base for note list screens, which wires a vertical RecyclerView to the subclass's adapter
 * and adds two decorations: a sticky-header one built from that adapter and a per-item one that
 * receives the header decoration. A long press can open a popup with edit and delete buttons; each
 * button carries the row position as its tag, and onClick routes it back to the abstract
 * onEditItem or onDeleteItem. The fragment registers with the default EventBus in onAttach and
 * unregisters in onDetach, so subclass onEventMainThread handlers receive NoteTypeEvent only while
 * attached. Subclasses must have getAdapter return a real adapter before super.onViewCreated runs,
 * because that method calls it three times.
 */
package oms.mmc.app.almanac.ui.note.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.IntValueEvent;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.ui.note.adapter.NoteAdapter;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.ui.note.listener.NoteItemClickListener;
import oms.mmc.app.almanac.ui.note.listener.NoteItemLongClickListener;
import oms.mmc.app.almanac.view.decoration.NoteHeaderAdapter;
import oms.mmc.app.almanac.view.decoration.NoteItemDecoration;

public abstract class BaseNoteFragment extends BaseFragment implements View.OnClickListener, NoteItemClickListener, NoteItemLongClickListener {
    public RecyclerView recyclerView;

    /**
     * Rebuilt on every showPopup call, so it refers to the most recent popup; subclasses dismiss
     * it after handling edit or delete.
     */
    public PopupWindow popupWindow;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public abstract void onEditItem(int position);

    @Override
    public void onItemClick(View view, int position) {
    }


    /**
     * When editEnable is false, only the delete button is shown.
     */
    public void showPopup(View anchor, int position, boolean editEnable) {

        popupWindow = new PopupWindow(getActivity());
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable and focusable so that a tap
        // outside the popup, or the back key, dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);


        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) li.inflate(R.layout.alc_layout_yueli_notes_edit_dialog, null);

        TextView editView = (TextView) ll.findViewById(R.id.alc_yueli_notes_edit_text);
        TextView delView = (TextView) ll.findViewById(R.id.alc_yueli_notes_del_text);

        editView.setVisibility(editEnable?View.VISIBLE:View.GONE);
        // The position is stored as a boxed Integer; onClick unboxes it to know which row the
        // action targets.
        editView.setTag(position);
        delView.setTag(position);

        editView.setOnClickListener(this);
        delView.setOnClickListener(this);

        try{
            popupWindow.setContentView(ll);
        }catch(Exception e){
            e.printStackTrace();
        }


        // The popup is shifted right by half the screen width, and up by the anchor's height so
        // its top lines up with the anchor's top instead of its bottom. For example, a 1080-pixel
        // screen and a 120-pixel row give offsets of (540, -120).
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int ancharHeight = anchor.getHeight();
        popupWindow.showAsDropDown(anchor, screenWidth/2, -ancharHeight);


    }



    public abstract boolean isEditMode();

    public abstract NoteAdapter getAdapter();

    public abstract void onDeleteItem(int position);

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with unregistration in onDetach so events are not delivered
        // to a detached fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        // The empty view posts an IntValueEvent with value 3 and has no tag. Any other view that
        // reaches the else branch must carry an Integer tag, or the unboxing fails.
        int id = view.getId();
        if (id == R.id.alc_note_empty_view) {
            EventBus.getDefault().post(new IntValueEvent(3));
        } else {
            int position = (Integer) view.getTag();
            if (id == R.id.alc_yueli_notes_edit_text) {
                onEditItem(position);
            } else if (id == R.id.alc_yueli_notes_del_text) {
                onDeleteItem(position);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    /**
     * This default handler gives every subclass an onEventMainThread method, which EventBus
     * registration in onAttach requires.
     */
    public void onEventMainThread(NoteTypeEvent event) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.alc_note_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getAdapter is called here, so subclasses must create their adapter before calling
        // super.onViewCreated.
        recyclerView.setAdapter(getAdapter());

        // The same header decoration is both added to the list and passed to NoteItemDecoration,
        // so item spacing can take headers into account.
        final NoteHeaderAdapter headerAdapter = new NoteHeaderAdapter(getAdapter());
        recyclerView.addItemDecoration(headerAdapter);
        recyclerView.addItemDecoration(new NoteItemDecoration(getActivity(),isEditMode(),headerAdapter));

        // Cached headers are invalidated only by a full notifyDataSetChanged. The range-specific
        // callbacks are not overridden, so they leave the header cache unchanged.
        getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerAdapter.invalidateHeaders();
            }
        });


    }
}
