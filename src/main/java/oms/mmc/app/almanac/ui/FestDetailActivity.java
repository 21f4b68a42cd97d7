/*
 * Shows festival details for the Calendar in the extra ext_data and the string array in
 * ext_data_1. Through LoadingListener, the fragment's loading state drives the activity's
 * refreshing indicator, and a refresh menu item reloads the fragment.
 */
package oms.mmc.app.almanac.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.FestivalDetailsFragment;

public class FestDetailActivity extends AlcBaseAdActivity implements FestivalDetailsFragment.LoadingListener{
    private FestivalDetailsFragment festFragment;

    @Override
    public void setLoading(boolean loading) {
        setRefreshing(loading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras must be non-null here; if the Calendar or the array is missing, null is passed
        // to newInstance.
        festFragment = FestivalDetailsFragment.newInstance((Calendar) getIntent().getExtras().getSerializable("ext_data"),getIntent().getExtras().getStringArray("ext_data_1"));
        festFragment.setLoadingListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.home,festFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_fest_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.alc_menu_refresh){
            festFragment.load();
        }
        // Refresh also falls through to the base class, so this method does not itself report the
        // item as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, not only at creation.
        setTitleRes(R.string.alc_title_festdetails);
    }
}
