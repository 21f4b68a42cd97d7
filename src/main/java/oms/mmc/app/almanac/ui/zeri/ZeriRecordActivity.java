package oms.mmc.app.almanac.ui.zeri;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.almanac.db.zeri.RecordStore;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriRecordFragment;

/**
 * History list with a menu action that clears every record after confirmation.
 */
public class ZeriRecordActivity extends AlcBaseAdActivity {
    private ZeriRecordFragment recordFragment = null;
    private Dialog cleanDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordFragment = new ZeriRecordFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.home, recordFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_zeri_record, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.alc_menu_zeri_record_clean) {
            // showCleanDialog shows the confirmation dialog for clearing records.
            showCleanDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showCleanDialog() {

        // The dialog is built on the first tap and reused after that.
        if (cleanDialog == null) {
            cleanDialog = new Dialog(this, R.style.alc_yueli_jishi_style);
            LinearLayout dialogView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.alc_layout_yueli_exit_dialog, null);
            TextView contentView = (TextView) dialogView.findViewById(R.id.alc_yueli_exit_text);
            contentView.setText(R.string.alc_zeri_record_clean_text);
            Button okButton = (Button) dialogView.findViewById(R.id.alc_yueli_exit_waive_btn);
            Button cancelButton = (Button) dialogView.findViewById(R.id.alc_yueli_exit_cancel_btn);
            okButton.setText(R.string.alc_zeri_record_clean_yes_text);
            cancelButton.setText(R.string.alc_zeri_record_clean_no_text);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store is cleared first and the fragment refreshed after, so the list
                    // shows up empty.
                    RecordStore.getInstance(ZeriRecordActivity.this).clearAll();
                    recordFragment.onRefresh();
                    cleanDialog.dismiss();
                }

            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cleanDialog.dismiss();
                }

            });
            // The dialog is 80% of the screen width, for example 1080 px wide gives 864 px.
            int w = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            cleanDialog.setContentView(dialogView, layoutParams);
        }
        cleanDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume.
        setTitleText(R.string.alc_zeri_record_label_text);
    }
}
