/*
 * Base plain Activity with the same analytics wiring as the AppCompat base. One AnalyticsHelper
 * receives onCreate, page start and end keyed by the local class name, and plain, begin and end
 * events. onCreate also reports the app start to PushUtil.
 */
package oms.mmc.app;

import android.app.Activity;
import android.os.Bundle;

import com.velviria.push.core.util.PushUtil;

import oms.mmc.app.helper.AnalyticsHelper;
import oms.mmc.core.ComponentRegistry;

public class BaseActivity extends Activity {

    /**
     * Created with the activity, so each screen instance has its own helper.
     */
    AnalyticsHelper actionHelper = new AnalyticsHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionHelper.onCreate(this);

        PushUtil.onAppStart(this);
    }

    public ComponentRegistry getStatsHelper() {
        return actionHelper.getStatsHelper();
    }

    public void onEvent(Object object, String dataName) {
        actionHelper.onEvent(object, dataName);
    }

    public Activity getActivity() {
        return this;
    }

    public void onEvent(Object eventID) {
        actionHelper.onEvent(eventID);
    }

    public void onEventBegin(Object eventID) {
        actionHelper.onEventBegin(eventID);
    }

    public void onEventEnd(Object eventID) {
        actionHelper.onEventEnd(eventID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionHelper.onPageEnd(getLocalClassName());
        actionHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionHelper.onPageStart(getLocalClassName());
        actionHelper.onResume();
    }

}
