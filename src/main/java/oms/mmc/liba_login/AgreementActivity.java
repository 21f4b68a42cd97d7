/*
 * Shows the user agreement in a plain activity with a toolbar whose up arrow acts like back.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * 用户协议页 (opened from the register page).
 */
public class AgreementActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AgreementActivity.class);
        // Starting an activity from a non-activity Context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK; from an activity the existing task is used.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liba_login_activity_agreement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.liba_login_agreement_title);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes like the back key instead of going to a parent screen, so the
            // user returns to whichever screen opened the page.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
