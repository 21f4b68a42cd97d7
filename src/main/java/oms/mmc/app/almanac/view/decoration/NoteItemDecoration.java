/*
 * Draws a line under each row whose next row is in the same group, using the header adapter's
 * hasHeader to find where groups start; it needs the NoteHeaderAdapter built on the same adapter
 * as the list.
 */
package oms.mmc.app.almanac.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hairline between the rows of one header group of a notes list (none above a group's header).
 * In edit mode the line runs the full width; otherwise it starts 16dp in.
 */
public class NoteItemDecoration extends RecyclerView.ItemDecoration {

    private final NoteHeaderAdapter headerAdapter;
    private final Paint paint = new Paint();
    private final int inset;

    public NoteItemDecoration(Context context, boolean editMode, NoteHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.parseColor("#e5e5e5"));
        // Half a dp but at least 1px: density 3 gives 1.5px, density 1 gives 1px.
        paint.setStrokeWidth(Math.max(1, density / 2));
        // 16dp in pixels: density 2 gives 32px.
        inset = editMode ? 0 : (int) (16 * density);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips the last item and any row followed by a group start, whose header would
            // otherwise get a line across its top.
            if (position == RecyclerView.NO_POSITION || position + 1 >= itemCount || headerAdapter.hasHeader(position + 1)) {
                continue;
            }
            // Adding translationY makes the line follow rows while they animate.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(left, y, right, y, paint);
        }
    }
}
