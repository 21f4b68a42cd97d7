/*
 * Shows the about screen. Its layout replaces the base frame set up by AlcBaseActivity, and the
 * version line is filled from the installed version name.
 */
package oms.mmc.app.almanac.ui;

import android.os.Bundle;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.util.AppInfoUtil;

/**
 * About screen (Settings "about"): the app's icon, name and version, and what the app offers.
 */
public class AboutActivity extends AlcBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_about);
        setTitle(R.string.alc_title_about);

        TextView versionText = (TextView) findViewById(R.id.alc_about_version);
        // alc_version_name must carry one format argument to receive the version name.
        versionText.setText(getString(R.string.alc_version_name, AppInfoUtil.getVersionName(this)));
    }
}
