/*
 * Base activity for the date screens: it keeps the selected date and sends toolbar clicks and menu
 * picks to the home fragment, found by the tag "fragment_home_tag" and used as a
 * DateChangeListener. onCreate builds the card dialog from the version factory, and pause, resume
 * and destroy are passed on to it, so getCards, findCard and those lifecycle calls depend on
 * onCreate having run first. Menu items are cached in onCreateOptionsMenu and
 * onPrepareOptionsMenu. updateMenuVisibility and FlagEvent then toggle or retitle those cached
 * items, and they do nothing until the menu exists.
 */
package oms.mmc.app.almanac.ui.date;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velviria.common.TimeFormatter;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.FlagEvent;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardProvider;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.PlaceholderCardView;
import oms.mmc.app.almanac.ui.date.calendar.fragment.CalendarFragment;
import oms.mmc.app.almanac.ui.dialog.BaseDialog;
import oms.mmc.app.almanac.ui.note.dialog.AddNoteDialog;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventStats;
import oms.mmc.app.almanac.util.UmengConfig;

/**
 * 主界面父类
 */
public abstract class AlcBaseDateActivity extends AlcBaseAdActivity implements View.OnClickListener, DateChangeListener, CalendarFragment.CalendarCallback {
    /**
     * Stored as given, not copied, so later changes to the caller's Calendar show here;
     * getSelectedDate fills it with the current time when unset.
     */
    private Calendar mSelectedCalendar;

    /**
     * Null until onCreateOptionsMenu runs, or when the menu has no today item; every user checks
     * for null first.
     */
    private MenuItem mMenuToday;
    /**
     * Created in onCreate and set to null in onDestroy; getCards, onPause and onResume read it
     * without a null check.
     */
    private BaseDialog mCardDialog;
    /**
     * Looked up again on every onPrepareOptionsMenu; a FlagEvent with count 2 retitles it.
     */
    private MenuItem mGanzhiMenuItem;
    private AddNoteDialog mAddNoteDialog;

    /**
     * True between onResume and onPause; onOptionsItemSelected ignores items while it is false.
     */
    private boolean mIsResumed;

    /**
     * Caches the first non-null lookup, so a lookup that finds nothing is tried again on the next
     * call.
     */
    private DateChangeListener mHomeFragment;

    /**
     * 打开添加备注的窗口
     */
    private void showAddNoteDialog() {
        // Built once on first use and reused on later calls.
        if (mAddNoteDialog == null) {
            mAddNoteDialog = new AddNoteDialog(getActivity());
        }
        mAddNoteDialog.show();
    }

    public View getViewById(int viewId) {
        return findViewById(viewId);
    }

    /**
     * Scans the dialog's cards for the first one that implements CardProvider and whose card type
     * has the same enum ordinal as the given card's. Returns null when no card matches.
     */
    public BaseCard findCard(Card card) {
        List<PlaceholderCardView> list = getCards();
        BaseCard view;
        for (BaseCard item : list) {
            if (item instanceof CardProvider) {
                if (((CardProvider) item).getCard().type.ordinal() == card.type.ordinal()) {
                    view = item;
                    return view;
                }
            }
        }
        view = null;
        return view;
    }

    @Override
    public void runDelayed(final Runnable runnable, long delayTime) {
        // Each call starts its own Timer, which fires once on a background thread after delayTime
        // milliseconds. The runnable is then posted to the UI thread only if the activity still
        // exists and is not finishing; otherwise it is dropped.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = AlcBaseDateActivity.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(runnable);
                }
            }
        }, delayTime);
    }

    public void setSelectedDate(Calendar date) {
        mSelectedCalendar = date;
    }

    public void onCalendarTag(Calendar day, String tag) {

    }

    /**
     * 更新菜单列表的可见性
     *
     * @param date 当前查看的日期，如果是今天则不显示回到今天菜单
     */
    protected void updateMenuVisibility(Calendar date) {
        // The date is stored before the menu check, so the selection is kept even when the menu is
        // not built yet.
        mSelectedCalendar = date;
        if (mMenuToday != null) {
            boolean equalsToday = DateUtils.isSameDay(date, Calendar.getInstance());
            // Off the almanac page the two items swap: today shows for other days and voice shows
            // only on today. On the almanac page only the today item is toggled, and the voice
            // item stays hidden as set in onCreateOptionsMenu.
            if (!isAlmanacPage() && mMenuToday != null && mVoiceMenuItem != null) {
                mMenuToday.setVisible(!equalsToday); //该日期是否是今天，决定是否显示到今天
                mVoiceMenuItem.setVisible(equalsToday);
            } else {
                mMenuToday.setVisible(!equalsToday);
            }
        }
    }

    /**
     * 获取当前的卡片列表
     *
     * @return 卡片列表
     */
    public List<PlaceholderCardView> getCards() {
        // Raw cast of whatever list the dialog returns for this activity.
        return (List) mCardDialog.getCards(this);
    }

    @Override
    public void onCalendarDateChanged(Calendar calendar) {
        // The title uses the year and a 1-based month: Calendar.MONTH counts from 0, so March (2)
        // is shown as "3".
        TextView tv = (TextView) findViewById(R.id.alc_calendar_toobar_date_text);
        Log.i("CalenFragmentLog", "viewpager的mSelectedCalendar= " + TimeFormatter.format(calendar));
        if (tv != null) {
            tv.setText(getString(R.string.alc_yueli_title, calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + ""));
        }
    }

    public Calendar getSelectedDate() {
        if (mSelectedCalendar == null) {
            mSelectedCalendar = Calendar.getInstance();
        }
        return mSelectedCalendar;
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        // Needs the home fragment to be attached under its tag; getHomeFragment returns whatever
        // the lookup found, with no null check here.
        getHomeFragment().onDateSelected(calendar);
    }

    @Override
    public void onDateChanging(Calendar calendar) {

    }

    /**
     * 得到主界面的fragment，如果没有查找一下。
     * 仅仅用集成DateChangeListener来进行调用日期相关的接口。
     */
    protected DateChangeListener getHomeFragment() {
        if (mHomeFragment == null) {
            mHomeFragment = (DateChangeListener) getSupportFragmentManager().findFragmentByTag("fragment_home_tag");
        }
        return mHomeFragment;
    }

    @Override
    public Calendar getCurrentDate() {
        return getHomeFragment().getCurrentDate();
    }

    @Override
    public void onDateTitleClick() {

    }

    @Override
    public void onTodaySelected() {

    }

    public void openNoteDialog() {
        showAddNoteDialog();
    }

    @Override
    public void onClick(View v) {
        // These three toolbar views all open the date title action on the home fragment; other ids
        // are ignored.
        int id = v.getId();
        DateChangeListener listener = getHomeFragment();
        if (R.id.alc_calendar_toobar_date_text == id
                ||R.id.alc_home_toolbar_calendar_date_layout==id
                ||R.id.alc_calendar_toobar_date_close_lly == id) {
            listener.onDateTitleClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleAd(false);
        // The card dialog comes from the version factory under the key "version_key_gm_card" and
        // is initialised with the application context.
        mCardDialog = (BaseDialog) getVersionFactory().create(this, "version_key_gm_card");
        mCardDialog.init(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenuToday = menu.findItem(R.id.alc_menu_today);
        mVoiceMenuItem = menu.findItem(R.id.alc_menu_voice);
        // On the almanac page the voice item gets the today icon, but the else branch below then
        // hides it.
        int voiceIcon = isAlmanacPage() ? R.drawable.alc_menu_ic_today_white : R.drawable.alc_menu_ic_voice;
        if (mVoiceMenuItem != null) {
            mVoiceMenuItem.setIcon(voiceIcon);
        }
        if (!isAlmanacPage()) {
            //初始根据选中的日期设置
            updateMenuVisibility(getSelectedDate());
        } else {//黄历
            if (mVoiceMenuItem  != null) {
                mVoiceMenuItem.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cleared after super.onDestroy and then dropped.
        mCardDialog.onCleared();
        mCardDialog = null;
    }

    public void onEventMainThread(FlagEvent event) {
        // count 0 sets the today item's visibility from enabled. count 2 retitles the ganzhi item:
        // an enabled event gives the open title and a disabled one the close title. Any other
        // count, or a missing item, does nothing.
        if (event.count == 0 && mMenuToday != null) {
            boolean visible = event.enabled;
            mMenuToday.setVisible(visible);
        } else if (event.count == 2 && mGanzhiMenuItem != null) {
            boolean isShow = event.enabled;
            String title = !isShow ? getString(R.string.alc_calendar_menu_ganzhi_close) : getString(R.string.alc_calendar_menu_ganzhi_open);
            mGanzhiMenuItem.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are passed to the home fragment only while resumed; the super result is returned
        // in every case.
        if (mIsResumed) {
            DateChangeListener listener = getHomeFragment();
            int itemId = item.getItemId();
            if (itemId == R.id.alc_menu_today) {
                listener.onTodaySelected();
            } else if (itemId == R.id.alc_menu_voice) {//切换到语音界面
                if (!isAlmanacPage()) {
                    // The voice item acts only off the almanac page, where it is visible.
                    ActivityLauncher.applyTheme(this, true);
                }
            } else if (itemId == R.id.alc_menu_note_list) {//笔记
                listener.onNoteListRequested();
            } else if (itemId == R.id.alc_menu_calendar) {//弹出日期选择
                EventStats.logYueli(this);
                // Logs the stat, then asks the home fragment to start a date change from its own
                // current date.
                listener.onDateChanging(listener.getCurrentDate());
            } else if (itemId == R.id.alc_menu_ganzhi) {//天干地支开关
                listener.onGanzhiToggled();
            } else if (itemId == R.id.alc_menu_card_manage) {//卡片管理
                listener.onCardManageRequested();
            } else if (itemId == R.id.alc_menu_settings) {//设置
                listener.onSettingsRequested();
            } else if (itemId == R.id.alc_menu_popdatepicker) {//弹出月历的
                listener.onDateTitleClick();
            } else if (itemId == R.id.alc_menu_huodong_enter) {
                UmengConfig.openHoudongPage(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        mCardDialog.onPause(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mGanzhiMenuItem = menu.findItem(R.id.alc_menu_ganzhi);
        if (mGanzhiMenuItem != null) {
            // The title follows the stored preference: shown gives the close text, hidden gives
            // the open text.
            boolean isShow = AlmanacPrefs.isShowGanzhi(this);
            mGanzhiMenuItem.setTitle(isShow ? getString(R.string.alc_calendar_menu_ganzhi_close) : getString(R.string.alc_calendar_menu_ganzhi_open));
        }
        MenuItem enterItem = menu.findItem(R.id.alc_menu_huodong_enter);
        if (enterItem != null) {
            // The activity entry is visible only while UmengConfig reports it enabled.
            enterItem.setVisible(UmengConfig.isHoudongEnabled(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        mCardDialog.onResume(this);
    }

    /**
     * Set in onCreateOptionsMenu and read by updateMenuVisibility; null when the menu has no voice
     * item.
     */
    private MenuItem mVoiceMenuItem;

    /**
     * Note, ganzhi and settings requests are empty here; the menu sends those to the home fragment
     * rather than to these methods.
     */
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
        // Card management is the only request this base class handles itself, by opening the
        // manage screen.
        ActivityLauncher.openCardsManage(this);
    }
}
