/*
 * Base activity that wraps every content view in the bar layout built by a BarHelper and passes
 * the create, pause, resume and destroy callbacks on to that helper. Each setContentView overload
 * ends in the two-argument form. That form hands the view to the helper, installs the helper's
 * root view in its place, and then runs initBars, so subclasses get the top bar, bottom bar, title
 * view and right button through empty hook methods. Titles go to the helper first and reach the
 * platform title only when the helper reports it did not take them.
 */
package oms.mmc.app.almanac.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.helper.BarHelper;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

public class AlcBaseActionBarActivity extends oms.mmc.app.BaseActionBarActivity {
    BarHelper actionBarHelper = new BarHelper();

    /**
     * Runs after every setContentView, so the hooks fire again each time the content is replaced;
     * the back button is bound here, and a subclass that wants other back behaviour overrides
     * bindBackButton.
     */
    private void initBars() {
        MMCTopBarView topbar = actionBarHelper.getTopBarView();
        MMCBottomBarView bottombar = actionBarHelper.getBottomBarView();

        onTopBarReady(topbar);
        onBottomBarReady(bottombar);

        //标题回调
        onTitleViewReady(topbar.getTopTextView());
        //返回按钮回调
        bindBackButton(topbar.getLeftButton());

        //右上角按钮回调
        onRightButtonReady(topbar.getRightButton());
    }

    /**
     * 绑定默认back按钮
     *
     * @param button
     */
    protected void bindBackButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onTitleViewReady(TextView title) {

    }

    protected void onBottomBarReady(MMCBottomBarView bottombar) {

    }

    protected void onTopBarReady(MMCTopBarView topbar) {

    }

    protected void onRightButtonReady(Button rightButton) {

    }

    public void setTopBarVisible(boolean isVisible) {
        actionBarHelper.setTopBarVisible(isVisible);
    }

    public void setBottomBarVisible(boolean isVisible) {
        actionBarHelper.setBottomBarVisible(isVisible);
    }

    public void setTitleBarEnabled(boolean isEnabled) {
        actionBarHelper.setTitleBarEnabled(isEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AlmanacApplication)getApplicationContext()).onLaunchFinished();
        // The application is told launching has finished before the helper gets onCreate, so a
        // subclass that calls setContentView after super.onCreate reaches a helper that has
        // already seen onCreate.
        actionBarHelper.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        actionBarHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarHelper.onResume();
    }

    @Override
    public void setContentView(int id) {
        // Inflating with a null parent drops the layout root's own layout params; the overload
        // below then gives the view MATCH_PARENT on both axes.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        actionBarHelper.setContentView(view);
        super.setContentView(actionBarHelper.getRootView(), params);
        initBars();
    }

    @Override
    public void setTitle(int titleId) {
        // The helper returns false when it did not show the title, and only then is the activity's
        // default title set.
        if(!actionBarHelper.setTitle(titleId)) {
            super.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(!actionBarHelper.setTitle(title)){
            super.setTitle(title);
        }
    }

}
