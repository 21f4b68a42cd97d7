/*
 * Shows a code-built dialog asking the user to rate the app to unlock the calendar. The unlock
 * timing is delegated to the PinglunUnlockDialog handler registered under
 * "alc_key_pinglun_unlock". This handler fetches that helper at creation and forwards create,
 * resume and destroy to it. Choosing to rate records the start time in the helper before opening
 * the market, so the helper's resume check can judge the trip when the user returns.
 */
package oms.mmc.app.almanac.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.lifecycle.LifecycleHandler;
import oms.mmc.util.AppUtil;

public class UnlockDialog extends LifecycleHandler implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private PinglunUnlockDialog unlockHelper;

    protected void openMarket() {
        AppUtil.goToMarket(activity);
    }

    @Override
    public void onCreate(Context context) {
        // The cast needs the handler registered under this key to be a PinglunUnlockDialog.
        // Otherwise a ClassCastException is thrown here, and resume and destroy would then fail on
        // a null helper.
        unlockHelper = (PinglunUnlockDialog) MMCApplication.getStatsHelper(context).getHandler(context, "alc_key_pinglun_unlock");
        unlockHelper.onCreate(context);
    }

    @Override
    public void onResume(Context context) {
        unlockHelper.onResume(context);
    }

    @Override
    public void onDestroy(Context context) {
        unlockHelper.onDestroy(context);
    }

    /**
     * Asks to unlock the calendar: rate the app (go to the market) or not now. The buttons carry
     * the ids onClick tells apart.
     */
    public void show(Activity activity) {
        this.activity = activity;
        // The activity is updated even when the call returns early, so a dialog already showing is
        // not stacked with a second one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(activity);
        message.setText(R.string.alc_unlock_message);
        layout.addView(message);
        Button rate = new Button(activity);
        rate.setId(R.id.alc_unlock_unlocked);
        rate.setText(R.string.alc_unlock_rate);
        rate.setOnClickListener(this);
        layout.addView(rate);
        Button close = new Button(activity);
        close.setId(R.id.alc_unlock_close);
        close.setText(R.string.alc_pingfen_dialog_text_3);
        close.setOnClickListener(this);
        layout.addView(close);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.alc_unlock_close == id) { // 暂不评分
            dialog.dismiss();
        } else if (R.id.alc_unlock_unlocked == id) { //前往评论
            // The start time, in seconds as the helper expects, is recorded before leaving for the
            // market. The elapsed time therefore covers the whole visit.
            unlockHelper.setStartTime(System.currentTimeMillis() / 1000);
            openMarket();
            dialog.dismiss();
        }
    }
}
