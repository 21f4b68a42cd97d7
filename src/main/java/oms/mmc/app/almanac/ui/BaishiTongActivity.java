/*
 * Shows BaiShiTongFragment in the home container of the base layout, with the life-in title and
 * gray bar tinting. On creation it also asks MobclickAgent to update its online configuration.
 */
package oms.mmc.app.almanac.ui;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.discovery.fragment.BaiShiTongFragment;

public class BaishiTongActivity extends AlcBaseAdActivity{
    private BaiShiTongFragment lifeInFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_base);
        getTintHelper().setBarColorRes(R.color.alc_hl_color_gray_four);

        setTitleRes(R.string.alc_title_lifein);
        // A new fragment is created on every onCreate and replaces whatever sits in R.id.home.
        lifeInFragment = new BaiShiTongFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.home
                , lifeInFragment).commitAllowingStateLoss();

        MobclickAgent.updateOnlineConfig(this);
    }

}
