package oms.mmc.app.almanac.ui.zeri;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriCollectFragment;

/**
 * Collection list with a toggle between delete (edit) mode and save mode.
 */
public class ZeriCollectActivity extends AlcBaseAdActivity {

    private ZeriCollectFragment collectFragment;
    private boolean editMode = false;
    private MenuItem deleteMenuItem;
    private MenuItem saveMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectFragment = new ZeriCollectFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.home, collectFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_zeri_collect, menu);
        deleteMenuItem = menu.findItem(R.id.alc_menu_zeri_collect_del);
        saveMenuItem = menu.findItem(R.id.alc_menu_zeri_collect_save);
        // The screen starts in view mode, with only delete showing. Save appears after delete is
        // tapped.
        saveMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two items swap visibility so exactly one is shown. The fragment's edit mode always
        // follows editMode.
        if (item.getItemId() == R.id.alc_menu_zeri_collect_del)
        {
            editMode = true;
            deleteMenuItem.setVisible(false);
            saveMenuItem.setVisible(true);
            collectFragment.setEditMode(editMode);
        }else if(item.getItemId() == R.id.alc_menu_zeri_collect_save)
        {
            deleteMenuItem.setVisible(true);
            saveMenuItem.setVisible(false);
            editMode = false;
            collectFragment.setEditMode(editMode);
        }
        // Both menu items still pass on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, not only at creation.
        setTitleText(R.string.alc_zeri_collect_label_text);
    }
}
