/*
 * Calendar guide overlay that inflates a layout with two arrow images. Once the guide is ready, it
 * positions the images just above and just below the first clipped item, 12 dp away from its
 * edges.
 */
package oms.mmc.app.almanac.ui.date.calendar.guide;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.guide.GuideWindow;

public class CalendarGuideWindow extends GuideWindow {
    
    public CalendarGuideWindow(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context, View anchor, LayoutInflater inflater) {
        return inflater.inflate(R.layout.alc_calendar_guide_card_layout, null);
    }

    @Override
    protected void onGuideReady(Context context, View guideView) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int clipHeight = getClipView().getHeight();

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, metrics);
        // Elements 1 and 3 are used as the item's top and bottom edges within the clip view.
        int[] itemBounds = getClipView().getClipBounds(0);


        ImageView topIv = (ImageView) guideView.findViewById(R.id.alc_calendar_guide_card_up_image);
        FrameLayout.LayoutParams topLp = (FrameLayout.LayoutParams) topIv.getLayoutParams();
        // A bottom margin measured from the clip view's bottom puts the image's lower edge 12 dp
        // above the item. For example, a clip height of 1000, an item top of 300 and a margin of
        // 36 px (12 dp at 3x density) give 736.
        topLp.bottomMargin = clipHeight - itemBounds[1] + margin;
        topIv.setLayoutParams(topLp);

        ImageView bIv = (ImageView) guideView.findViewById(R.id.alc_calendar_guide_card_down_image);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bIv.getLayoutParams();
        // The down image starts 12 dp below the item's bottom edge, e.g. a bottom of 500 with a 36
        // px margin gives 536.
        lp.topMargin = itemBounds[3] + margin;
        bIv.setLayoutParams(lp);

    }
}
