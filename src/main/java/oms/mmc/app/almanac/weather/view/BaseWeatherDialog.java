/*
 * Builds a dialog with a translucent style whose content comes from the subclass's createView, and
 * sizes its window to 80% of the screen width and 70% of the screen height.
 */
package oms.mmc.app.almanac.weather.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import oms.mmc.app.almanac.R;

public abstract class BaseWeatherDialog extends Dialog {

    public BaseWeatherDialog(Context context) {
        super(context, R.style.OMSMMCTRANSLUCENTDialog);
        View view = createView(context);
        setContentView(view);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = (int) (display.widthPixels * 0.8);
        params.height = (int) (display.heightPixels * 0.7);
        params.width = width;
        window.setAttributes(params);
    }

    /**
     * Runs inside the base constructor, before the subclass's field initializers and constructor
     * body, so any field it assigns must have no initializer or that value is overwritten.
     */
    public abstract View createView(Context context);
}
