/*
 * An ItemDecoration that asks the NoteAdapter for each row's header id; a row whose id differs
 * from the previous row's starts a group. getItemOffsets reserves the header height above those
 * rows, and onDrawOver draws the headers into that gap, plus a pinned copy for the top visible
 * row. Header views are made once per id, cached, and laid out off-screen so they can be drawn
 * without being attached; invalidateHeaders has to run when the data changes, or old text and
 * sizes remain.
 */
package oms.mmc.app.almanac.view.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.app.almanac.ui.note.adapter.NoteAdapter;

/**
 * Date headers of a notes list: room above the first row of each header group, the header drawn
 * there, and the header of the top row kept pinned at the top of the list while it scrolls.
 */
public class NoteHeaderAdapter extends RecyclerView.ItemDecoration {

    private final NoteAdapter<?> adapter;
    /**
     * Maps a header id to its bound and measured holder; the holder is never attached to the list,
     * only drawn.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<Long, RecyclerView.ViewHolder>();

    public NoteHeaderAdapter(NoteAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Drops the made headers, so they are bound again with the new data.
     */
    public void invalidateHeaders() {
        headers.clear();
    }

    public void rebuildHeaders() {
        invalidateHeaders();
    }

    /**
     * True when the row at position is the first of its header group.
     */
    public boolean hasHeader(int position) {
        if (position == 0) {
            return true;
        }
        // Groups are runs of equal consecutive ids, so an id that appears again after another
        // group starts a new header.
        return adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    /**
     * The header of the row's group, made, bound and measured for parent.
     */
    public RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        // One holder per header id, bound with the first position asked for; later rows of the
        // group reuse it unchanged.
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.createHeaderHolder(parent);
            adapter.bindHeaderText(holder, position);
            View header = holder.itemView;
            // Width is fixed to the list's width and height is left unspecified so the header
            // wraps its content; getChildMeasureSpec subtracts the padding.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            header.measure(childWidth, childHeight);
            // Layout gives the detached view its size so it can draw; getItemOffsets reads this
            // height.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            // The first row of each group gets the header's height as its top offset, which makes
            // the gap the header is drawn into.
            top = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousId = RecyclerView.NO_ID;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            // && binds tighter than ||: the top visible row always draws its group's header (the
            // pinned one), and other rows draw one only when they begin a new group.
            if (i == 0 || id != previousId && hasHeader(position)) {
                View header = getHeader(parent, position).itemView;
                int top = headerTop(parent, child, header, position, i);
                canvas.save();
                // Shifted by the left padding only, since the header was laid out at 0,0.
                canvas.translate(parent.getPaddingLeft(), top);
                header.draw(canvas);
                canvas.restore();
            }
            previousId = id;
        }
    }

    /**
     * A group's header sits just above its first row; the top row's header stays at the top of
     * the list until the next group's header pushes it up.
     */
    private int headerTop(RecyclerView parent, View child, View header, int position, int layoutIndex) {
        int height = header.getHeight();
        // Normally the header sits in the gap its row's offset made, right above the row.
        int top = (int) child.getY() - height;
        if (layoutIndex == 0) {
            int count = parent.getChildCount();
            long id = adapter.getHeaderId(position);
            for (int i = 1; i < count; i++) {
                int next = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (next != RecyclerView.NO_POSITION && adapter.getHeaderId(next) != id) {
                    // Example: header height 40 and the next group's first row at y 60: that
                    // group's header is drawn at 20, so the pinned one goes to -20 and ends
                    // exactly where the next begins.
                    int nextTop = (int) parent.getChildAt(i).getY() - height * 2;
                    if (nextTop < 0) {
                        return nextTop;
                    }
                    break;
                }
            }
            // Clamped so a top row scrolled partly off still shows its header at 0, pinned.
            top = Math.max(0, top);
        }
        return top;
    }
}
