package oms.mmc.app.almanac.ui.zeri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriResultFragment;
import oms.mmc.util.Logger;

/**
 * Result list for one ZeriType. Up and back both return to ZeRiMainActivity.
 */
public class ZeriResultListActivity extends AlcBaseAdActivity {

    ZeriType zeriType;
    long rangeStart;
    long rangeEnd;
    long maleTime;
    long femaleTime;

    /**
     * These keys are read in onCreate and written again in onSaveInstanceState, so all three
     * places must stay in step.
     */
    public static Intent newIntent(Context context, ZeriType type, long rangeStart, long rangeEnd, long maleTime, long femaleTime) {
        Intent newIntent = new Intent(context, ZeriResultListActivity.class);
        newIntent.putExtra("ext_data", type);
        newIntent.putExtra("ext_data_2", rangeStart);
        newIntent.putExtra("ext_data_3", rangeEnd);
        newIntent.putExtra("ext_data_4", maleTime);
        newIntent.putExtra("ext_data_5", femaleTime);
        return newIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is used only when it carries ext_tag, which onSaveInstanceState writes.
        // Otherwise the launching intent's extras are used.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        } else {
            boolean isCache = bundle.getBoolean("ext_tag");
            if (!isCache) {
                bundle = getIntent().getExtras();
            }
        }

        // With no data from either source, the screen finishes without building anything.
        if (bundle == null) {
            finish();
            return;
        }

        this.zeriType = (ZeriType) bundle.getSerializable("ext_data");
        // A missing long defaults to 0.
        this.rangeStart = bundle.getLong("ext_data_2", 0);
        this.rangeEnd = bundle.getLong("ext_data_3", 0);
        this.maleTime = bundle.getLong("ext_data_4", 0);
        this.femaleTime = bundle.getLong("ext_data_5", 0);
        Logger.log("[zeri] result:" + zeriType.name);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ZeriResultFragment resultFragment = ZeriResultFragment.newInstance(zeriType, rangeStart, rangeEnd, maleTime, femaleTime);
        transaction.replace(R.id.home, resultFragment);
        transaction.commitAllowingStateLoss();

        String title = zeriType.name;
        // zeriType's name fills in the title. isYi picks the yi or the ji title string.
        setActionBarTitle(getString(zeriType.isYi ? R.string.alc_zeri_title_result_yi : R.string.alc_zeri_title_result_ji, title));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // ext_tag tells onCreate that this bundle holds a full copy of the launch extras.
        outState.putBoolean("ext_tag", true);
        outState.putSerializable("ext_data", zeriType);
        outState.putLong("ext_data_2", rangeStart);
        outState.putLong("ext_data_3", rangeEnd);
        outState.putLong("ext_data_4", maleTime);
        outState.putLong("ext_data_5", femaleTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToZeriMain();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void backToZeriMain() {
        Intent intent = new Intent(this, ZeRiMainActivity.class);
        // CLEAR_TOP returns to an existing ZeRiMainActivity and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        backToZeriMain();
    }
}
