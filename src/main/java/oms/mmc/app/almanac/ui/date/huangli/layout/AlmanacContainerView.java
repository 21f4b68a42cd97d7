/*
 * Stacks a red and a green almanac panel at full size in one FrameLayout, and both report to the
 * listener given to the constructor. The green panel is added second, so it is drawn over the red
 * one. Callers reach each panel through its getter.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;
import android.widget.FrameLayout;

public class AlmanacContainerView extends FrameLayout {

    private AlmanacView.OnAlmanacListener listener;

    private AlmanacView redView;
    private AlmanacView greenView;

    public AlmanacContainerView(Context context, AlmanacView.OnAlmanacListener languageListener) {
        super(context);
        // This must be stored before initViews runs, because initViews hands it to both panels.
        this.listener = languageListener;
        initViews(context);
    }

    private void initViews(Context context) {
        redView = new RedAlmanacView(context);
        greenView = new GreenAlmanacView(context);
        redView.setOnAlmanacListener(this.listener);
        greenView.setOnAlmanacListener(this.listener);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(redView,layoutParams);
        addView(greenView,layoutParams);
    }

    public AlmanacView getGreenAlmanacView() {
        return greenView;
    }

    public AlmanacView getRedAlmanacView() {
        return redView;
    }



}
