/*
 * Hosts CardManagerFragment in the R.id.home container. The back key and the home button both run
 * checkCardChanges before finish, so the fragment sees every exit. Activity results and the tips
 * menu item are passed to the fragment.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.date.calendar.fragment.CardManagerFragment;

/** 日历界面卡片的管理界面 */
public class CardsManageActivity extends AlcBaseActivity {

    /**
     * Created in onCreate; the back, menu and result handlers use it without a null check.
     */
    private CardManagerFragment cardFragment = null;
    private MenuItem menuItem = null;
    private boolean flag = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the fragment, without calling super.
        cardFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the change check runs and then the activity finishes.
        cardFragment.checkCardChanges();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardFragment = new CardManagerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.home, cardFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_cardmanage, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            //TODO 发送事件
            cardFragment.checkCardChanges();
            finish();
            handled = true;
        } else {
            if (item.getItemId() == R.id.alc_menu_tips) {
                cardFragment.showGuideTip();
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume.
        setActionBarTitle("卡片管理");
    }
}
