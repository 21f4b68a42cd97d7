/*
 * Shows a guide overlay and, once it is ready, positions its bottom image against bounds taken
 * from the clip view. The image's bottom margin becomes the overlay height minus element 1 of
 * those bounds, and its left margin becomes element 2.
 */
package oms.mmc.app.almanac.ui.luopan.hint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.guide.GuideWindow;

public class LuopanGuideView extends GuideWindow {

    public LuopanGuideView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context, View view, LayoutInflater inflater) {
        return inflater.inflate(R.layout.alc_luopan_guide_layout, null);
    }

    @Override
    protected void onGuideReady(final Context context, final View view) {
        int height = view.getHeight();
        int width = view.getWidth();
        
        int[] beginLocationXY = getClipView().getClipBounds(0);
        
        ImageView bottom = (ImageView) view.findViewById(R.id.alc_luopan_guide_bottom);
        // The cast requires the image to sit directly in a FrameLayout; the changed margins only
        // apply after setLayoutParams below.
        FrameLayout.LayoutParams bflp = (FrameLayout.LayoutParams) bottom.getLayoutParams();
        bflp.bottomMargin = height - beginLocationXY[1];
        bflp.leftMargin = beginLocationXY[2];
        bottom.setLayoutParams(bflp);
    }
}
