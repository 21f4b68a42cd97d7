/*
 * Shows a text ad card with a title, a description and a button. The bean is read once when the
 * view is created; clicks on the whole card and on its button both go to onClick, which logs the
 * event and dispatches the ad's action.
 */
package oms.mmc.app.almanac.ui.date.calendar.ad.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.ad.bean.AdCradBean;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;

public class AdTextCard extends BaseCard implements View.OnClickListener {

    /**
     * Set in createView from the creation bundle; bindView uses this instance rather than its own
     * bundle.
     */
    private AdCradBean bean;

    public AdTextCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle bundle, int defaultCount, AlmanacData data) {
        View view = inflater.inflate(R.layout.alc_card_ad_text_view, null);
        view.setOnClickListener(this);
        bean = (AdCradBean) bundle.getSerializable("ext_data");
        return view;
    }

    @Override
    protected String getEventName() {
        return "广告卡片-文字类型";
    }

    @Override
    public void bindView(View contentView, Bundle cardBundle, int position, AlmanacData data) {
        // The button is wired even when the bean is null; onClick then does nothing.
        Button btn = (Button) contentView.findViewById(R.id.alc_card_ad_btn);
        btn.setOnClickListener(this);
        if (bean != null) {
            TextView titleTv = (TextView) contentView.findViewById(R.id.alc_card_ad_title_tv);
            TextView contentTv = (TextView) contentView.findViewById(R.id.alc_card_ad_content_tv);
            titleTv.setText(bean.getTitle());
            contentTv.setText(bean.getDescribe());
        }
    }

    @Override
    public void onClick(View v) {
        // Null when the creation bundle had no ext_data, in which case a click is ignored.
        if (bean != null) {
            EventLogger.logOnlineCard(getContext(), "文字_" + bean.getTitle());
            ActivityLauncher.dispatchAction(getContext(), bean.getAction_type(), bean.getTitle(), bean.getLink());
        }
    }

}
