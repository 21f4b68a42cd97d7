/*
 * Shows the daily almanac screen. onCreate reads a start time from the launching intent, or uses
 * now if there is none, and reads the saved page-flip animation type. It asks
 * HuangliFragmentFactory for a matching BaseHuangliFragment and installs it under the tag
 * "fragment_home_tag", then sets up the rate dialog. getHomeFragment looks the fragment up by that
 * same tag so date events reach it. onCalendarDateChanged writes the shown year-month and weekday
 * into the toolbar. The share menu item is forwarded to the stored fragment, and reload uses the
 * dialog that onCreate created, so it needs onCreate to have run first.
 */
package oms.mmc.app.almanac.ui.date.huangli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velviria.common.TimeFormatter;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.lifecycle.Reloadable;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.AlcBaseDateActivity;
import oms.mmc.app.almanac.ui.date.DateChangeListener;
import oms.mmc.app.almanac.ui.date.huangli.base.BaseHuangliFragment;
import oms.mmc.app.almanac.ui.date.huangli.base.HuangliFragmentFactory;
import oms.mmc.app.almanac.ui.dialog.RateDialog;

/**
 * 每日运程-黄历
 */
public class HuangliActivity extends AlcBaseDateActivity implements Reloadable {

    /**
     * Fragment created in onCreate and kept here so the share menu item can call it directly, with
     * no tag lookup.
     */
    BaseHuangliFragment huangliFragment;
    private RateDialog rateDialog;

    /**
     * Fetches the object the version manager holds under "alc_key_back" and binds it to this
     * activity. It throws if none is registered, because reload later calls tryShow on it.
     */
    private void showNoteDialog() {
        rateDialog = (RateDialog) getVersionManager().getVersion(this, "alc_key_back");
        if (rateDialog == null) {
            throw new IllegalArgumentException("必须指定KEY为'Version.Key.BACK'的版本控制");
        }
        rateDialog.setActivity(this);
        rateDialog.onCreate(this);
    }

    @Override
    public void onCalendarDateChanged(Calendar calendar) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // for huangli
        View group = mToolbar.findViewById(R.id.alc_home_toolbar_huangli_layout);
        // The date text is looked up inside the huangli toolbar group, while the weekday text is
        // looked up on the whole toolbar.
        TextView yearMonthText = (TextView) group.findViewById(R.id.alc_calendar_toobar_date_text);
        TextView weekItem = (TextView) mToolbar.findViewById(R.id.alc_calendar_toobar_week_text);
        if (yearMonthText != null) {
            // Calendar.MONTH is 0-based, so MONTH 0 is formatted as 1 before it fills the title
            // string.
            yearMonthText.setText(getString(R.string.alc_yueli_title,
                    calendar.get(Calendar.YEAR), TimeFormatter.format(calendar.get(Calendar.MONTH) + 1)));
        }
        if (weekItem != null) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the weekday array
            // from 0, and Sunday picks element 0.
            weekItem.setText(getStringArrayById(this, R.array.almanac_week_cn)[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        }
    }

    @Override
    protected DateChangeListener getHomeFragment() {
        // Uses the same tag as the transaction in onCreate. If that fragment is missing or does
        // not implement DateChangeListener, the base class choice is returned.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_home_tag");
        return (fragment instanceof DateChangeListener)
                ? ((DateChangeListener) fragment)
                : super.getHomeFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestToolbar(false);
        setContentView(R.layout.alc_activity_huangli);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The activity itself is the click listener for the toolbar date text.
        findViewById(R.id.alc_calendar_toobar_date_text).setOnClickListener(this);

        // Reads the day as epoch milliseconds under the same key the fragments use.
        long date = getIntent().getLongExtra(BaseHuangliFragment.KEY_EXT_DATA, System.currentTimeMillis());//传入时间
        int animation = AlmanacPrefs.getAnimation(this);//获取翻页动画类型
        huangliFragment = HuangliFragmentFactory.getInstance().createFragment(date, animation);//根据类型、日期，获取日历日期显示Fragment
        // commitAllowingStateLoss lets the replace go through even after state was saved, but then
        // the change is not part of that saved state.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.home, huangliFragment, "fragment_home_tag")
                .commitAllowingStateLoss();

        showNoteDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_date_huangli_closed, menu);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        MenuItem voiceItem = menu.findItem(R.id.alc_menu_voice);
        if (voiceItem != null) {
            voiceItem.setVisible(false);
        }

        View leftView = mToolbar.findViewById(R.id.alc_home_toolbar_huangli_layout);
        TextView leftTitle = (TextView) leftView.findViewById(R.id.alc_tooblar_zeri_title);
        leftTitle.setText(R.string.alc_title_default); //设置标题

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The share is forwarded only once onCreate has assigned the fragment. super still
        // receives every item.
        if (id == R.id.alc_menu_add && huangliFragment != null) {
            huangliFragment.shareAlmanac();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on each resume.
        setToolbarTitle(R.string.alc_title_default);
    }

    @Override
    public void reload() {
        rateDialog.tryShow();
    }
}
