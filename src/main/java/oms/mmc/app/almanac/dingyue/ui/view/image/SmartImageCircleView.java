/*
 * Rebuilds a circular clip path on every draw and lets SmartImageView draw inside it.
 */
package oms.mmc.app.almanac.dingyue.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import oms.mmc.liba_login.widget.image.SmartImageView;

/**
 * SmartImageView cut to the largest circle that fits the view (avatars).
 */
public class SmartImageCircleView extends SmartImageView {

    private final Path clip = new Path();

    public SmartImageCircleView(Context context) {
        super(context);
    }

    public SmartImageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The path is built from the current size each time, so a resize is followed; a 100 x 60
        // view gets radius 30 centred at (50, 30).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip to this draw only.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
