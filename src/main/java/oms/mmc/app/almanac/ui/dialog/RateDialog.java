/*
 * Decides whether to show the rating prompt on exit, at most once a day, and handles its buttons.
 * State lives in the "alc_back_file" preferences. "alc_back_first" holds the first launch time of
 * the current day. "alc_back_isshow" marks that the prompt was shown today. "alc_back_nomore"
 * suppresses the prompt for good. onCreate resets the daily mark when the day changes. tryShow
 * checks both flags, lazily builds the dialog through the subclass, marks it shown, then shows it.
 * setActivity must be called before onCreate or tryShow, because getPreferences reads the
 * preferences through the held activity.
 */
package oms.mmc.app.almanac.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.lifecycle.LifecycleHandler;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.util.AppUtil;

/**
 * 退出去评分
 */
public abstract class RateDialog extends LifecycleHandler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Null until the first show(); onClick dismisses it, so clicks are expected only after it has
     * been created.
     */
    protected Dialog dialog;
    private Activity activity;

    protected void openMarket() {
        AppUtil.goToMarket(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Context context) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // 0 means no launch time has been stored yet.
        long starttime = prefs.getLong("alc_back_first", 0);
        long endtime = System.currentTimeMillis();
        // 如果为第一次开启或者时当天第一次开启
        if (starttime == 0 || !DateUtils.isSameDayMillis(starttime, endtime)) {
            editor.putLong("alc_back_first", endtime);
            editor.putBoolean("alc_back_isshow", false);// 是否显示，每天只显示一个
        }
        // Commits on every creation, even when the editor holds no changes.
        editor.commit();
    }

    /**
     * The subclass builds the dialog. Its views must report the alc_pingfen ids to this listener
     * for onClick and onCheckedChanged to act.
     */
    protected abstract Dialog createDialog();

    /**
     * ummeng要记录的
     */
    public String getEventName() {
        return "好评不再提示_CN";
    }


    @Override
    public void onResume(Context context) {

    }

    protected SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences("alc_back_file", Context.MODE_PRIVATE);
    }


    @Override
    public void onDestroy(Context context) {
    }


    protected boolean shouldShowDialog() {
        return !isSuppressed();
    }

    protected boolean isSuppressed() {
        SharedPreferences sp = getPreferences();
        // 不再提示
        boolean isFav = sp.getBoolean("alc_back_nomore", false);
        // 今天已显示过
        boolean isShow = sp.getBoolean("alc_back_isshow", false);
        // Either flag alone suppresses the prompt.
        return isFav || isShow;
    }

    public void markShown() {
        getPreferences().edit().putBoolean("alc_back_isshow", true).commit(); // 每天显示一次
    }

    protected Activity getActivity() {
        return activity;
    }

    public boolean tryShow() {
        if (shouldShowDialog()) {
            show();
            return true;
        }

        return false;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        // Marks the day before showing, so another tryShow the same day returns false.
        markShown();
        dialog.show();
    }

    protected void openFeedback() {
        ActivityLauncher.openUmengConversation(activity);
    }

    protected void finishActivity() {
        Activity activity = getActivity();
        // Skips finish() when no activity is held or it is already finishing.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (R.id.alc_pingfen_notips == id) { // 不再提示
            // Stores the checkbox state in both directions. Unchecking clears the never-again
            // flag, and the analytics event is sent on every toggle.
            getPreferences().edit().putBoolean("alc_back_nomore", isChecked).commit();

            // ummeng要记录的
            MobclickAgent.onEvent(getActivity(), getEventName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.alc_pingfen_advice == id) { // 帮助建议
            dialog.dismiss();
            openFeedback();
        } else if (R.id.alc_pingfen_rate == id) { // 我要评分
            dialog.dismiss();
            openMarket();
            // Choosing to rate also sets the never-again flag, so the prompt is not shown after
            // the user goes to rate.
            getPreferences().edit().putBoolean("alc_back_nomore", true).commit();
        } else if (R.id.alc_pingfen_close == id) { // 暂不评分
            dialog.dismiss();
        } else if (R.id.alc_pingfen_exit == id) { // 离开
            dialog.dismiss();
            finishActivity();
        }
    }
}
