package oms.mmc.app.almanac.ui.user;

import android.os.Bundle;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;

/**
 * 用户积分任务界面
 */
public class UserScoreTaskActivity extends AlcBaseActivity {

    /**
     * Thin host for UserScoreTaskFragment, using the same base layout and R.id.home container as
     * the user center.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_base);
        UserScoreTaskFragment fragment = new UserScoreTaskFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home, fragment)
                .commitAllowingStateLoss();
    }

}
