/*
 * Activity base that sends analytics through one AnalyticsHelper. It starts the helper in onCreate
 * and exposes plain and timed event calls. Each visible period is bracketed with page start and
 * page end, reported under the activity's local class name.
 */
package oms.mmc.app.almanac.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import oms.mmc.app.helper.AnalyticsHelper;

public class BaseActionBarActivity extends AppCompatActivity {
    AnalyticsHelper analytics = new AnalyticsHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics.onCreate(this);
    }

    public void onEvent(Object eventID) {
        analytics.onEvent(eventID);
    }

    public void onEventBegin(Object eventName) {
        analytics.onEventBegin(eventName);
    }

    public void onEventEnd(Object eventName) {
        analytics.onEventEnd(eventName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the helper's own pause, the reverse of onResume's
        // start-then-resume order.
        analytics.onPageEnd(getLocalClassName());
        analytics.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.onPageStart(getLocalClassName());
        analytics.onResume();
    }
}
