package oms.mmc.app.almanac.ui.user;

import android.os.Bundle;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;

/**
 * Thin host that puts UserCenterFragment into the R.id.home container of the shared base layout.
 */
public class UserCenterActivity extends AlcBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_base);
        UserCenterFragment fragment = new UserCenterFragment();
        // On recreation onCreate runs again, and replace swaps in a fresh fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home, fragment)
                .commitAllowingStateLoss();
    }

}
