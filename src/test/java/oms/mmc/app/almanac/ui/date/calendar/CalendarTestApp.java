package oms.mmc.app.almanac.ui.date.calendar;

import com.velviria.util.StringResources;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.ui.dialog.BaseDialog;

/**
 * What AlmanacApplication sets up for the date screens: the resources the cards read and the card
 * dialog of the build ("version_key_gm_card").
 */
public class CalendarTestApp extends MMCApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        StringResources.init(this);
        getStatsHelper().register("version_key_gm_card", BaseDialog.class);
    }
}
