/*
 * Hosts the add-schedule and add-birthday forms as two fragments in one container, switched by a
 * radio group in the toolbar. currentTag names the fragment on screen. showFragment creates a
 * fragment on first use and only shows it later, while the other one is hidden, so each form keeps
 * its input. The menu's add item hands saving to the visible fragment through NoteCallback, and
 * leaving opens the home calendar first when it is not already open.
 */
package oms.mmc.app.almanac.ui.note;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.callback.NoteCallback;
import oms.mmc.app.almanac.ui.note.fragment.AddBirthdayFragment;
import oms.mmc.app.almanac.ui.note.fragment.AddScheduleFragment;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.AppStatus;

/**
 * 添加日程和添加生日界面
 */
public class RichengAddActivity extends AlcBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Tag of the visible fragment; it starts on the schedule form, which onCreate shows first.
     */
    private String currentTag = "tag_richeng";

    private void openHomeAndFinish() {
        if (!AppStatus.isHomeOpened()) {
            ActivityLauncher.openHomeCalendarTab(this, System.currentTimeMillis());
        }
        finish();
    }

    /**
     * Returns false after hiding the keyboard for the visible fragment's text box, and true when
     * there is no such fragment or its view is gone.
     */
    private boolean hideKeyboard() {
        Fragment curFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (null != curFragment && null != curFragment.getView()) {
            View v = null;
            if (curFragment instanceof AddScheduleFragment) {
                v = curFragment.getView().findViewById(R.id.alc_note_rc_content_edit);
            } else if (curFragment instanceof AddBirthdayFragment) {
                v = curFragment.getView().findViewById(R.id.alc_note_birth_content_edit);
            }
            AppLauncher.hideKeyboard(this, (EditText) v);
            return false;
        }
        return true;
    }

    /**
     * 根据tag隐藏Fragment的逻辑
     */
    public void hideFragment(String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            // commitAllowingStateLoss lets the switch happen even after state is saved, at the
            // cost of the change being lost if the activity is then restored.
            transaction.hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 根据tag显示Fragment的逻辑
     */
    public void showFragment(String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        // Looking the fragment up by tag means a fragment the FragmentManager restored after
        // recreation is shown again rather than added a second time.
        if (fragment != null) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            if (fragmentTag.equals("tag_richeng")) {
                fragment = new AddScheduleFragment();
            } else if (fragmentTag.equals("tag_birthday")) {
                fragment = new AddBirthdayFragment();
            }

            transaction.add(R.id.home, fragment, fragmentTag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if (!AppStatus.isHomeOpened()) {
            openHomeAndFinish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 实现radiogroup的改变切换相对应的Fragment
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // currentTag changes before the switch, so the menu actions and hideKeyboard act on the
        // fragment now shown.
        if (checkedId == R.id.alc_note_richeng) {
            currentTag = "tag_richeng";
            hideFragment("tag_birthday");
            showFragment("tag_richeng");
        }

        if (checkedId == R.id.alc_note_birth) {
            currentTag = "tag_birthday";
            hideFragment("tag_richeng");
            showFragment("tag_birthday");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_note_richeng_main);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        RadioGroup radioGroup = (RadioGroup) toolBar.findViewById(R.id.alc_note_add_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        showFragment(currentTag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_note_bianqian_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both fragments must implement NoteCallback, because the cast is not checked.
        if (item.getItemId() == R.id.alc_note_menu_add) {
            Fragment curFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
            if (null != curFragment) {
                ((NoteCallback) curFragment).onComplete();
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (hideKeyboard())
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
