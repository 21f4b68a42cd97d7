/*
 * Base class for the almanac day pagers. Subclasses own the paging view and supply setDate,
 * getSelectedDate and the current page. This class maps a page index to a day counted from
 * HuangLiFactory's base date, loads that day's AlmanacData and binds it to a red or a green
 * AlmanacView. Picks from the calendar popup, a picker result and the today shortcut all go
 * through goToDate, which moves the page and then reports the day to the host activity; onAttach
 * requires the host to implement DateChangeListener. Sharing captures the visible page, writes it
 * as a JPEG in the internal cache on a worker thread and opens ShareActivity. Pause and create set
 * the flags that drive the shake and rotate animations.
 */
package oms.mmc.app.almanac.ui.date.huangli.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.common.TimeFormatter;
import com.velviria.framework.adapter.BasePagerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.io.File;
import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataFactory;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.module.ad.home.HomeAdHelper;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.PrefsUtils;
import oms.mmc.app.almanac.ui.ShareActivity;
import oms.mmc.app.almanac.ui.date.AlcBaseDateActivity;
import oms.mmc.app.almanac.ui.date.DateChangeListener;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.huangli.dialog.HuangliDetailDialog;
import oms.mmc.app.almanac.ui.date.huangli.guide.GuideV502Page;
import oms.mmc.app.almanac.ui.date.huangli.layout.AlmanacContainerView;
import oms.mmc.app.almanac.ui.date.huangli.layout.AlmanacView;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.ui.guide.GuideWindow;
import oms.mmc.app.almanac.ui.popup.CalendarPopup;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.BitmapUtils;
import oms.mmc.app.almanac.util.CacheDirs;
import oms.mmc.app.almanac.util.LuopanPrefs;
import oms.mmc.app.almanac.view.DatePickerView;
import oms.mmc.hash.HashUtils;
import oms.mmc.util.ImageUtils;
import oms.mmc.util.Logger;

/**
 * 黄历Fragment的基类
 * 包括切换的ViewPager、分享、黄历详情等公共逻辑
 */

public abstract class BaseHuangliFragment extends BaseFragment
        implements View.OnClickListener, DateChangeListener, AlmanacView.OnAlmanacListener, CalendarPopup.CalendarPopupListener {

    private int pendingIndex = -1;
    private TextView animatedView = null;
    /**
     * isLeadOnShown suppresses the title rotation. isAnimationStopped ends the repeating shake
     * loop after its current run.
     */
    private boolean isLeadOnShown = false, isAnimationStopped = false;
    public boolean isEnabled = true;
    public int currentPosition = 0;

    /**
     * Key for a day in epoch milliseconds, used in intents and in fragment arguments.
     */
    public static final String KEY_EXT_DATA = "ext_data";

    private CalendarPopup datePicker;
    protected abstract View getCurrentView();
    protected abstract Calendar getSelectedCalendar();

    /** Shows the day of date. */
    public abstract void setDate(Calendar date);

    /** The day shown. */
    public abstract Calendar getSelectedDate();
    /**
     * Host activity set in onAttach; onCalendarDateChanged forwards to it.
     */
    private DateChangeListener dateCallback;

    /**
     * Detail dialog created lazily by getDataManager. Permission results are forwarded to it.
     */
    private HuangliDetailDialog huangliDataManager;
    /**
     * Set when a share starts and cleared after ShareActivity is launched, so further share calls
     * during a capture are ignored.
     */
    private boolean isSharing;

    /**
     * Pager adapter with no per-page cookie. Each index is one day after the base date, and each
     * page is an AlmanacContainerView that stacks a red and a green AlmanacView.
     */
    protected class HuangliPagerAdapter extends BasePagerAdapter<Void> {
        /**
         * Scratch calendar overwritten by each getAlmanacDataAt call, so a result must not be held
         * across calls or shared between threads.
         */
        private Calendar calendarCursor = Calendar.getInstance();

        @Override
        public View createView(LayoutInflater layoutInflater, int index, Void cookie) {
            return new AlmanacContainerView(getActivity(), BaseHuangliFragment.this); //view本身即活的一天的view，另外作为回调传入
        }

        public AlmanacData getAlmanacDataAt(int index) {
            // Index 0 is the base date and index 31 is 31 days later. Setting the base in
            // milliseconds also carries over its time of day.
            calendarCursor.setTimeInMillis(HuangLiFactory.BASE_MILLIS);
            calendarCursor.add(Calendar.DATE, index);
            return AlmanacDataLoader.load(getActivity(), calendarCursor); //获取每日历日黄历数据
        }

        @Override
        public void bindView(Object object, int index, Void cookie) {
            AlmanacData data = getAlmanacDataAt(index);
            AlmanacContainerView container = (AlmanacContainerView) object;
            Log.i("AlmanacDataLog", data.jieQiStr); //黄历数据日志

            AlmanacView showAlmanac;
            // && binds before ||. Red is chosen for a holiday that is not a make-up workday, for a
            // public holiday, or for a caiTuId that isSpecialDay accepts. Every other day is
            // green.
            if (data.isHoliday && !data.isTiaoXiu || data.isPublicHoliday || AlmanacDataFactory.isSpecialDay(data.caiTuId)) {
                showAlmanac = container.getRedAlmanacView();
                // Only one of the two stacked views stays visible, and shareText relies on this to
                // pick the view to capture.
                container.getGreenAlmanacView().setVisibility(View.INVISIBLE);
            } else {
                showAlmanac = container.getGreenAlmanacView(); //绿色主题
                container.getRedAlmanacView().setVisibility(View.INVISIBLE);
            }

            showAlmanac.setVisibility(View.VISIBLE);
            showAlmanac.setHuangLi(data); //黄历数据 --> AlmanacView
        }
    }

    /**
     * Counts days from the base calendar to calendar. This gives the pager index that the adapter
     * and getCalendarOffset turn back into a day.
     */
    protected int getLunarDayIndex(Calendar calendar) {
        return (int) LunarUtils.daysBetween(HuangLiFactory.BASE_CALENDAR, calendar);
    }

    /**
     * Draws the home content area when the host is HomeActivity. Any exception from the cast or
     * the lookup falls back to this fragment's own view.
     */
    private Bitmap captureView(AlmanacView view) {
        View target;
        try {
            target = ((HomeActivity) getActivity()).findViewById(R.id.alc_home_content);
        } catch (Exception e) {
            target = getView();
        }
        Bitmap bitmap = null;
        if (target != null) {
            // RGB_565 takes 2 bytes per pixel, so a 1080x1920 area needs about 4 MB. A zero width
            // or height makes createBitmap throw.
            bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            target.draw(canvas);
            target.destroyDrawingCache();
        }
        return bitmap;
    }

    static Bundle buildArguments(long l) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_EXT_DATA, l);
        return bundle;
    }

    private ObjectAnimator createShakeAnimator(final View view) {
        // The keyframes swing translationX between -10 and +10 px six times and end at 0, so each
        // run leaves the view where it started.
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofKeyframe("translationX",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -10f),
                Keyframe.ofFloat(0.26f, 10f),
                Keyframe.ofFloat(0.42f, -10f),
                Keyframe.ofFloat(0.58f, 10f),
                Keyframe.ofFloat(0.74f, -10f),
                Keyframe.ofFloat(0.9f, 10f),
                Keyframe.ofFloat(1f, 0f)));

        // Each start waits 400 ms, then plays the 500 ms shake 4 times (1 run plus 3 repeats).
        // onAnimationEnd restarts it until isAnimationStopped is set.
        animator.setDuration(500).setStartDelay(400);
        animator.setRepeatCount(3);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 未停止时重新开始抖动
                if (!isAnimationStopped) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    @Override
    public void onCalendarDateChanged(Calendar calendar) {
        // Needs onAttach to have stored the host callback.
        getDateCallback().onCalendarDateChanged(calendar);
    }

    public void refresh() {
    }

    @Override
    public void onClick(View v) {
    }

    protected boolean shouldShowLeadOn() {
        // True when home mode is 1 or when onDateConfirmed has already stored the
        // "key_huangli_leadon" tip flag.
        boolean isHomeCustomMode1 = 1 == AlmanacPrefs.getHomeMode(getActivity());
        boolean isNotFirstRun = PrefsUtils.getPrefs(getActivity(), "tips").getBoolean("key_huangli_leadon", false);
        return isHomeCustomMode1 || isNotFirstRun;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setToolbarEnabled(false);
        setMenuEnabled(false);
        // Set before super.onCreate so the flag is ready when onResume posts the title rotation.
        isLeadOnShown = LuopanPrefs.isLuopanRotateDue(getActivity());
        super.onCreate(savedInstanceState);
    }

    /**
     * In home mode 1 the day is returned to the caller as RESULT_OK and this screen finishes; in
     * any other mode a date screen is opened for that day. Both paths then store the tip flag that
     * shouldShowLeadOn reads.
     */
    public void onDateConfirmed(Calendar calendar) {
        FragmentActivity activity = getActivity();
        int homeMode = AlmanacPrefs.getHomeMode(getActivity());
        long timeInMillis = calendar.getTimeInMillis();
        if (1 == homeMode) {
            Intent intent = new Intent();
            intent.putExtra(KEY_EXT_DATA, timeInMillis);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ActivityLauncher.openDate(activity, timeInMillis);
        }
        PrefsUtils.getPrefs(getActivity(), "tips").edit().putBoolean("key_huangli_leadon", true).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pager moves only for request code 768 with RESULT_OK. A result with no extra falls
        // back to now.
        if (Activity.RESULT_OK == resultCode && requestCode == 768) {
            long l = data.getLongExtra(KEY_EXT_DATA, System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(l);
            goToDate(calendar);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Dialog createWaitDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alc_dialog_wait_layout, null);
        Dialog waitDialog = new Dialog(getActivity(), R.style.OMSMMCTRANSLUCENTDialog);
        waitDialog.setContentView(view);
        waitDialog.setCancelable(false);
        return waitDialog;
    }

    @Override
    public void onNoteListRequested() {
    }

    @Override
    public void onGanzhiToggled() {
    }

    @Override
    public void onSettingsRequested() {
    }

    @Override
    public void onCardManageRequested() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DateChangeListener, because every date change is forwarded to
        // it.
        if (!(activity instanceof DateChangeListener)) {
            throw new IllegalArgumentException("activity must implements IDateCallback");
        }

        this.dateCallback = (DateChangeListener) activity;
    }

    protected DateChangeListener getDateCallback() {
        return this.dateCallback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    public void onResume() {
        // Posts the rotation before super.onResume; it runs 1200 ms later.
        startTitleAnimation();
        super.onResume();
    }

    public void markPaused() {
        isAnimationStopped = true;
    }

    public void shareAlmanac() {
        shareText(buildShareText(getAlmanacData()));
    }

    protected String buildShareText(AlmanacData data) {
        // solarMonth is shown with +1, so it is 0-based like Calendar.MONTH.
        String text = getString(R.string.almanac_share_content,
                data.solarYear,
                (data.solarMonth + 1),
                data.solarDay, data.lunarDateStr);

        // Entries in the yi and ji text are separated by "#", and each "#" becomes a space. An
        // empty text leaves its clause out.
        if (!"".equals(data.yidata.toString())) {
            text += "，" + getString(R.string.almanac_share_yi, data.yidata.toString().replaceAll("#", " "));
        }

        if (!"".equals(data.jidata.toString())) {
            text += "，" + getString(R.string.almanac_share_ji, data.jidata.toString().replaceAll("#", " "));
        }

        text += " " + getString(R.string.almanac_share_url);

        return text;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (huangliDataManager != null) {
            huangliDataManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads the data for the selected day again on each call, instead of reusing the data already
     * bound to a page.
     */
    protected AlmanacData getAlmanacData() {
        return AlmanacDataLoader.load(getActivity(), getCurrentCalendar());
    }

    @Override
    public void onHuangliAction(int index) {
        AlmanacData data = getAlmanacData();
        updateDetailDialog(data, index);
    }

    protected void showLeadOnTip(final View anchor) {
        // On the first run for this key, waits 100 ms and then shows the guide, clipping the
        // alc_home_tab_zeri view if the host has one. Otherwise it marks the home ad as shown and
        // posts the ad dialog event.
        if (oms.mmc.app.almanac.util.AlmanacPrefs.isFirstRun(getActivity(), "key_huangli_material_new3V502")) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (anchor != null) {
                        AlcBaseDateActivity act = (AlcBaseDateActivity) getActivity();
                        GuideWindow guide = new GuideV502Page(getActivity());
                        View v = act.getViewById(R.id.alc_home_tab_zeri);
                        if (v != null) {
                            guide.addClipItem(v, 2);
                            guide.show(anchor, Gravity.NO_GRAVITY, false);
                        }
                    }
                }
            }, 100);
        } else {
            AlmanacPrefs.setHomeAdShown(getActivity(), true);
            HomeAdHelper.postShowDialogEvent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns a day offset from the base calendar. For example, offset 10 gives the base date plus
     * 10 days, at the base time of day.
     */
    protected Calendar getCalendarOffset(int offset) {
        Calendar calendar = Calendar.getInstance(); //默认时区
        calendar.clear();
        calendar.setTimeInMillis(HuangLiFactory.BASE_CALENDAR.getTimeInMillis());
        calendar.add(Calendar.DATE, offset);
        return calendar;
    }

    public void onTipsClicked() {
        showTipsDialog();
    }

    public void onLeadClicked() {
        goToToday();
    }

    public void showTipsDialog() {
        // The popup is created once and reused. Each time it is anchored to this fragment's view
        // and opened on the current day.
        if (datePicker == null) {
            datePicker = new CalendarPopup(getActivity(), this);
        }

        Calendar calendar = getCurrentCalendar(); //当前选取的时间
        datePicker.showWithCalendar(getView(), 0, calendar);
    }

    public void shareText(String content) {
        // Expects the current page to be an AlmanacContainerView created by HuangliPagerAdapter.
        AlmanacContainerView target = (AlmanacContainerView) getCurrentView();
        AlmanacView shareView;
        // 获取当前page显示的view，红色或者绿色
        if (target.getRedAlmanacView().getVisibility() == View.VISIBLE) {
            shareView = target.getRedAlmanacView();
        } else {
            shareView = target.getGreenAlmanacView();
        }
        shareCapturedView(shareView, content);
    }

    protected HuangliDetailDialog getDataManager() {
        // Created on first use so that no dialog exists until details or permissions need one.
        if (huangliDataManager == null) {
            huangliDataManager = new HuangliDetailDialog(getActivity());
        }

        return huangliDataManager;
    }

    protected void goToToday() {
        Calendar ret = Calendar.getInstance();
        // Today at 01:00:00, the same hour onDatePicked sets, so both paths give the same time of
        // day. Milliseconds are left as they are.
        ret.set(Calendar.HOUR_OF_DAY, 1);
        ret.set(Calendar.MINUTE, 0);
        ret.set(Calendar.SECOND, 0);
        goToDate(ret);
    }


    public void updateDetailDialog(AlmanacData data, int index) {
        HuangliDetailDialog manager = getDataManager();
        manager.update(data, index);
        // Refreshes the single shared dialog with the new data and index before showing it.
        manager.show2();
    }

    private void startTitleAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when lead-on is due or when there is no view to animate.
                if (animatedView != null && !isLeadOnShown) {
                    animatedView.startAnimation(createRotateAnimation());
                }
            }
        }, 1200);

    }

    private AnimationSet createRotateAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Two full turns (720°) about the view's centre, lasting 3 seconds.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        animationSet.addAnimation(rotateAnimation);
        return animationSet;
    }

    protected void delayedOpenMenu(final View anchor) {
        // Clears the stop flag so the new shake loop keeps repeating until the next pause.
        isAnimationStopped = false;
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The menu view is looked up 500 ms after the call. Any exception during
                    // lookup or animation is only printed.
                    View v = getActivity().findViewById(R.id.alc_menu_calendar);
                    if (v != null) {
                        ObjectAnimator animator = createShakeAnimator(v);
                        animator.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    protected void shareCapturedView(final AlmanacView view, final String content) {
        if (!isSharing) {
            isSharing = true;
            final Dialog waitDialog = createWaitDialog();
            waitDialog.show();

            // The capture runs 200 ms after the wait dialog is shown, on the main thread.
            // Compression and file writes run on a new thread.
            postDelayed(new Runnable() {
                public void run() {
                    final Bitmap bitmap = captureView(view);

                    if (bitmap != null) {
                        new Thread(new Runnable() {
                            public void run() {
                                // The file name is built from a fixed string, so every share
                                // writes to the same file and replaces the last image.
                                String fileName = CacheDirs.getInternalCacheDir(getActivity()) + File.separator + HashUtils.hash("daily_share") + ".jpg";
                                File file = new File(fileName);
                                // Saves at JPEG quality 50, frees the full bitmap, then decodes a
                                // scaled copy and saves it again over the same file.
                                ImageUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 50);
                                bitmap.recycle();

                                // 缩放后重新保存
                                Bitmap scaledBitmap = BitmapUtils.decodeScaledDefault(file.getAbsolutePath());
                                ImageUtils.saveBitmap(scaledBitmap, file, Bitmap.CompressFormat.JPEG, 50);
                                scaledBitmap.recycle();

                                if (waitDialog != null && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }

                                // Builds the ShareActivity intent with the file path, the share
                                // text and the host's selected day. This happens only while the
                                // fragment is still attached.
                                if (isAdded()) {
                                    AlcBaseDateActivity home = (AlcBaseDateActivity) getActivity();
                                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                                    intent.putExtra("file", file.getAbsolutePath());
                                    intent.putExtra("content", content);
                                    intent.putExtra("date", home.getSelectedDate().getTimeInMillis());
                                    startActivity(intent);

                                    isSharing = false;
                                }
                            }
                        }).start();
                    }
                }
            }, 200);
        }
    }

    protected Calendar getCurrentCalendar() {
        return getSelectedDate();
    }

    /** Moves the view to the day of calendar. */
    protected void goToDate(Calendar calendar) {
        // setDate moves the pager first, then the day it actually shows is reported through
        // onDateSelected.
        setDate(calendar);
        onDateSelected(getSelectedDate());
    }

    /**
     * A day was chosen (by this view's paging, or by the host): the view moves there if it shows
     * another day, and the host puts it in its title.
     */
    @Override
    public void onDateSelected(Calendar date) {
        // setDate is skipped when the view is gone or already shows that day, so a report from the
        // pager's own paging does not set the same day twice. The host is told about the day in
        // both cases.
        if (getView() != null && !TimeFormatter.isSameDay(date, getSelectedDate())) {
            setDate(date);
        }
        onCalendarDateChanged(date);
    }

    @Override
    public void onDateChanging(Calendar calendar) {
        showTipsDialog();
    }

    @Override
    public Calendar getCurrentDate() {
        return getSelectedDate();
    }

    @Override
    public void onDateTitleClick() {
        showTipsDialog();
    }

    @Override
    public void onTodaySelected() {
        goToToday();
    }

    @Override
    public void onDatePicked(DatePickerView datePickerView, int dateType, int year, int month, int day, int hour, int minute, String hh) {
        // Only years from 1901 to 2048 are handled; any other year is only logged.
        if (year <= 2048 && year >= 1901) {

            if (Logger.DEBUG) {
                Logger.e("选择日期:" + year + ":" + month + ":" + day);
            }

            Calendar ret;
            // For a lunar pick (type 2), the picker lists the leap month as its own slot right
            // after the normal month. With leap month 4, picks 1–4 stay as they are, pick 5
            // becomes 4+12=16, and pick 6 becomes 5. The month after this step, with +12 for the
            // leap slot, is what lunarToSolar receives.
            if (dateType == 2) { //农历时间转成阳历
                int leapMonth = LunarUtils.getLeapMonth(year);
                boolean isLeap = (leapMonth > 0) && (month == (leapMonth + 1));
                if (leapMonth != 0 && month > leapMonth) { //闰月情况处理
                    month--;
                }

                if (isLeap) {
                    month += 12;
                }

                ret = LunarUtils.lunarToSolar(year, month, day);
            } else {
                ret = Calendar.getInstance();
                ret.clear();
                ret.set(Calendar.YEAR, year);
                // Solar months arrive 1-based, so subtracting 1 gives Calendar's 0-based month.
                ret.set(Calendar.MONTH, month - 1);
                ret.set(Calendar.DAY_OF_MONTH, day);
            }
            // Hour 1 matches the time of day goToToday uses.
            ret.set(Calendar.HOUR_OF_DAY, 1);
            goToDate(ret);
        } else {
            Logger.e("年份越界了!");
        }
    }

}
