package oms.mmc.app.almanac.ui.zeri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.zeri.fragment.HunjiaAdditionFragment;

/**
 * 黄历 择吉 婚嫁页面
 *
 */
public class HunJiaAdditionalActivity extends AlcBaseAdActivity {

    /**
     * The three longs are stored under ext_data, ext_data_1 and ext_data_2. The fragment receives
     * them under these same keys.
     */
    public static Intent newIntent(Context context, long maleTime, long femaleTime, long dayTime) {
        Intent newIntent = new Intent(context, HunJiaAdditionalActivity.class);
        newIntent.putExtra("ext_data", maleTime);
        newIntent.putExtra("ext_data_1", femaleTime);
        newIntent.putExtra("ext_data_2", dayTime);
        return newIntent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.alc_zeri_title_hunjia_addational);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The intent extras are passed through unchanged, so the keys written in newIntent are
        // exactly what the fragment gets.
        HunjiaAdditionFragment addFragment = HunjiaAdditionFragment.newInstance(getIntent().getExtras());
        transaction.replace(R.id.home, addFragment).commitAllowingStateLoss();

    }
}
