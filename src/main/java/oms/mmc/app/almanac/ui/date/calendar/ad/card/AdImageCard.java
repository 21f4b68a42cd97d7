/*
 * Shows an image ad card: it inflates its layout, then at bind time fills the title and image from
 * the AdCradBean in the card bundle and makes the image open the ad's target. Loading the image is
 * left to the shared ImageLoader instance.
 */
package oms.mmc.app.almanac.ui.date.calendar.ad.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.ad.bean.AdCradBean;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;

public class AdImageCard extends BaseCard {
    
    public AdImageCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle bundle, int defaultCount, AlmanacData data) {
        View view = inflater.inflate(R.layout.alc_card_ad_image_view, null);
        return view;
    }
    
    @Override
    protected String getEventName() {
        return "广告卡片-图片类型";
    }
    
    @Override
    public void bindView(View contentView, Bundle cardBundle, int position, AlmanacData data) {
        // The bean comes from the bind-time bundle under ext_data, so each bind shows the ad
        // handed in for that position.
        final AdCradBean bean = (AdCradBean) cardBundle.getSerializable("ext_data");
        ImageView imageView = (ImageView) contentView.findViewById(R.id.alc_card_ad_img);
        TextView textView = (TextView) contentView.findViewById(R.id.alc_card_ad_title_tv);
        // With no bean the views keep whatever the layout or an earlier bind put there, including
        // any earlier click listener.
        if (bean != null) {
            String imgUrl = bean.getImg();
            textView.setText(bean.getTitle());
            ImageLoader.getInstance().displayImage(imgUrl, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the click with an image prefix before the action type, title and link
                    // are dispatched.
                    EventLogger.logOnlineCard(getContext(), "图文_" + bean.getTitle());
                    ActivityLauncher.dispatchAction(getContext(), bean.getAction_type(), bean.getTitle(), bean.getLink());
                }
            });
        }
    }

}
