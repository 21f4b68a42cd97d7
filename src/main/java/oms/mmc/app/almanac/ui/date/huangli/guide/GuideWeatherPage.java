/*
 * Guide overlay page that inflates the weather guide layout. Once the window is ready, it sets the
 * position of the layout's bottom image from bounds reported by the guide's clip view.
 */
package oms.mmc.app.almanac.ui.date.huangli.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.guide.GuideWindow;

public class GuideWeatherPage extends GuideWindow {

    public GuideWeatherPage(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context mContext, View parentView, LayoutInflater inflater) {
        return inflater.inflate(R.layout.alc_huangli_guide_weather, null);
    }

    @Override
    protected void onGuideReady(Context mContext, View window) {
        int clipHeight = window.getHeight();
        // Bounds are requested for clip index 0, and only element 3 of the returned array is read.
        int[] size = getClipView().getClipBounds(0);
        // 设置底部引导图位置
        ImageView bottom = (ImageView) window.findViewById(R.id.alc_huangli_guide_bottom);
        FrameLayout.LayoutParams babyParams = (FrameLayout.LayoutParams) bottom.getLayoutParams();
        // The top margin becomes element 3 plus 20 pixels. Setting the params back makes the image
        // lay out again with the new margin.
        babyParams.topMargin = size[3] + 20;
        bottom.setLayoutParams(babyParams);

    }
}
