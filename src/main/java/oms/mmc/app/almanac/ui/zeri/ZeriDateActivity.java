package oms.mmc.app.almanac.ui.zeri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriDateFragment;

/**
 * 根据喜忌的事项 查询吉期
 *
 */
public class ZeriDateActivity extends AlcBaseActivity {



    /**
     * The type is stored as a Serializable under ext_data, which is the key onCreate reads.
     */
    public static Intent newIntent(Context context, ZeriType type) {
        Intent newIntent = new Intent(context, ZeriDateActivity.class);
        newIntent.putExtra("ext_data", type);
        return newIntent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing this is null, and null is passed to the fragment as is.
        ZeriType mZeriType = (ZeriType) getIntent().getSerializableExtra("ext_data");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ZeriDateFragment dateFragment = ZeriDateFragment.newInstance(mZeriType);
        transaction.replace(R.id.home, dateFragment);
        transaction.commitAllowingStateLoss();
        setTitleText(R.string.alc_zeri_title_date);
    }

}
