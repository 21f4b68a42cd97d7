/*
 * Wraps a styled Dialog with two buttons and reports the user's choice through Callback. The
 * constructor builds, binds and sizes the dialog, so show can be called right after construction.
 * onClick maps the quit button to QUIT and the cancel button to CANCLE.
 */
package oms.mmc.app.almanac.ui.date.calendar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import oms.mmc.app.almanac.R;
import oms.mmc.util.ViewFinder;

public class ExitDialog implements View.OnClickListener {
    private Context context = null;
    private Dialog dialog = null;
    private LayoutInflater inflater = null;
    private Callback callback = null;

    public enum ClickType {QUIT, CANCLE}

    public interface Callback {
        void choose(ClickType type);
    }

    public ExitDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog = new Dialog(context, R.style.alc_yueli_jishi_style);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.alc_layout_yueli_exit_dialog, null);
        ViewFinder.bindClick(dialogView, R.id.alc_yueli_exit_waive_btn, this);
        ViewFinder.bindClick(dialogView, R.id.alc_yueli_exit_cancel_btn, this);

        // The dialog width is 80% of the display width, e.g. 1080 px gives 864 px. The context
        // must be an Activity for this cast.
        int w = (int) (0.8D * ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // QUIT leaves the dialog showing and only notifies the callback, while cancel dismisses it
        // first and then notifies.
        if (v.getId() == R.id.alc_yueli_exit_waive_btn) {
            if (callback != null) {
                callback.choose(ClickType.QUIT);
            }
        } else if (v.getId() == R.id.alc_yueli_exit_cancel_btn) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (callback != null) {
                callback.choose(ClickType.CANCLE);
            }
        }
    }
}
