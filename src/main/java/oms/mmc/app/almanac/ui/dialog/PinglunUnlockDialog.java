/*
 * Unlocks the calendar after the user spends enough time away in the app market. A caller records
 * a start time in seconds through setStartTime before sending the user to the market. On the next
 * resume, if the lock flag read at creation is set, the handler measures the seconds elapsed since
 * that start time. More than 5 seconds disables the lock and shows a success dialog. Otherwise a
 * failure dialog offers another attempt, which records a new start time and opens the market
 * again. The start time is cleared after every check, so each trip is evaluated once.
 */
package oms.mmc.app.almanac.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.lifecycle.LifecycleHandler;
import oms.mmc.app.almanac.util.ActivityUtils;
import oms.mmc.app.almanac.util.LockPrefs;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;
import oms.mmc.util.ViewFinder;

public class PinglunUnlockDialog extends LifecycleHandler {

    private Activity activity;
    /**
     * Holds LockPrefs.isLockEnabled as read at creation and after each successful check; resume
     * runs the time check only while it is true.
     */
    private boolean unlocked;

    protected void openMarket() {
        AppUtil.goToMarket(this.activity);
    }


    /**
     * -1 means no trip to the market is pending; any other value is a time in epoch seconds.
     */
    private long startTime = -1; // 开始评论时间 单位秒

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onCreate(Context context) {
        // Clears any pending start time on creation, so a value left from before does not trigger
        // a check on the first resume.
        startTime = -1;
        unlocked = LockPrefs.isLockEnabled(context);
    }

    @Override
    public void onResume(Context context) {
        // Both conditions must hold: a start time was recorded, and the lock flag was true when
        // last read.
        if (-1 != startTime) {
            if (unlocked) {
                checkPinglunTime();
            }
        }
    }

    /**
     * 检查评论时间
     */
    private void checkPinglunTime() {
        // Example: start 1000 and now 1,007,000 ms gives 1007 - 1000 = 7 seconds, which is more
        // than 5, so the lock is lifted; exactly 5 seconds fails.
        long pinglunTime = (System.currentTimeMillis()) / 1000 - startTime;
        Logger.e("[PingLunUnlockVersion] pinglun time = " + pinglunTime);
        if (pinglunTime > 5) { //关闭月历锁
            LockPrefs.disableLock(getContext());
            // Re-reads the flag after disabling, so later resumes stop running the check once the
            // lock is off.
            unlocked = LockPrefs.isLockEnabled(getContext());
            //显示成功dialog
            showResultDialog(true);
        } else { //评论时间不满足，再弹框显示需要评论时间
            showResultDialog(false);
        }
        // Clears the start time after either branch. The failure dialog's retry button runs later
        // and sets a fresh start time after this reset.
        startTime = -1;
    }

    /**
     * 显示评论结果的dialog
     *
     * @param isSuccess 是否成功
     */
    private void showResultDialog(final boolean isSuccess) {
        // Without a held activity there is no inflater or window size, so the result is only
        // logged and no dialog appears.
        if (activity == null) {
            Logger.e("[PingLunUnlockVersion] mActivity is null");
            return;
        }
        // Builds a new dialog and view tree on every call instead of reusing one.
        final Dialog dialog = new Dialog(getContext(), R.style.alc_yueli_jishi_style);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout mRootView = (LinearLayout) inflater.inflate(R.layout.alc_layout_yueli_exit_dialog, null);
        Button positive = (Button) ViewFinder.findWithClickListener(mRootView, R.id.alc_yueli_exit_waive_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On success the app is restarted through ActivityUtils so it opens with the lock
                // now disabled.
                if(isSuccess){ //解锁成功后，需要进入应用
                    ActivityUtils.restartApp(activity);
                }
            }
        });
        // This button is visible only on failure (see the visibility line below). It starts a new
        // timing before opening the market, so the next resume checks again.
        Button negative = (Button) ViewFinder.findWithClickListener(mRootView, R.id.alc_yueli_exit_cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 设置开始评论时间 单位秒
                setStartTime(System.currentTimeMillis() / 1000);
                //评论
                openMarket();
            }
        });

        TextView dialogTextView = (TextView) ViewFinder.find(mRootView, R.id.alc_yueli_exit_text);
        dialogTextView.setText(isSuccess ? R.string.alc_unlock_success : R.string.alc_unlock_fail);

        positive.setText(isSuccess ? R.string.alc_unlock_sure : R.string.alc_unlock_next);
        negative.setText(R.string.alc_unlock_cancle);
        negative.setVisibility(isSuccess ? View.GONE : View.VISIBLE);

        // The dialog is 80% of the display width, for example 1080 px wide gives 864 px.
        int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.setContentView(mRootView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }


    @Override
    public void onDestroy(Context context) {
    }
}
