/*
 * Shows four direction readings from the day's AlmanacData and a spinning compass icon, and opens
 * the full compass screen on tap. createView inflates the layout once and keeps it in rootView.
 * bindView then rebuilds each of the four labels as a styled name-plus-value line.
 * bindViewWithFlag creates a single rotation animator lazily and starts it only when isNew is true
 * and it isn't already running. There is no loading or caching state; all text comes from the data
 * passed in.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.SpanUtils;

public class LuopanCard extends BaseCard {
    private View rootView;
    private ObjectAnimator rotateAnimator;

    public LuopanCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int cardType, AlmanacData data) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_luopan, null);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, final int cardType, final AlmanacData data) {
        // Views are looked up on the cached root rather than the parameter, so createView must
        // have run first.
        TextView xiShenTv = (TextView) this.rootView.findViewById(R.id.alc_card_luopan_xishen_text);
        TextView guishenTv = (TextView) this.rootView.findViewById(R.id.alc_card_luopan_guishen_text);
        TextView caishenTv = (TextView) this.rootView.findViewById(R.id.alc_card_luopan_caishen_text);
        TextView shengmenTv = (TextView) this.rootView.findViewById(R.id.alc_card_luopan_shengmen_text);
        // These two colour spans are shared by all four lines.
        ForegroundColorSpan nameColor = new ForegroundColorSpan(getContext().getResources().getColor(R.color.alc_card_name_color));
        ForegroundColorSpan summaryColor = new ForegroundColorSpan(getContext().getResources().getColor(R.color.alc_card_summary_color));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each line is the name in the name colour at 1.1 times size, then a space and the value
        // in the summary colour, e.g. the xishen name followed by " " + xishenfwStr.
        SpanUtils.append(builder, getString(R.string.almanac_huangli_xishen), nameColor, new RelativeSizeSpan(1.1f));
        SpanUtils.append(builder, " " + data.xishenfwStr, summaryColor);
        xiShenTv.setText(builder);

        // Each line gets a new builder so its text doesn't carry over the previous line.
        builder = new SpannableStringBuilder();
        SpanUtils.append(builder, getString(R.string.almanac_huangli_guishen), nameColor, new RelativeSizeSpan(1.1f));
        SpanUtils.append(builder, " " + data.guishenfwStr, summaryColor);
        guishenTv.setText(builder);

        builder = new SpannableStringBuilder();
        SpanUtils.append(builder, getString(R.string.almanac_huangli_caishen), nameColor, new RelativeSizeSpan(1.1f));
        SpanUtils.append(builder, " " + data.caishenfwStr, summaryColor);
        caishenTv.setText(builder);

        builder = new SpannableStringBuilder();
        SpanUtils.append(builder, getString(R.string.almanac_huangli_shengmen), nameColor, new RelativeSizeSpan(1.1f));
        SpanUtils.append(builder, " " + data.shengmenfwStr, summaryColor);
        shengmenTv.setText(builder);

        // The listener is replaced on every bind and captures the data passed in, so a tap opens
        // the compass for the solar date last bound.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logLuopanCard(getContext());
                ActivityLauncher.openLuoPan(getContext(), data.solar);
            }
        });
    }

    @Override
    public void bindViewWithFlag(View rootView, Bundle savedInstanceState, int cardType, AlmanacData data, boolean isNew) {
        super.bindViewWithFlag(rootView, savedInstanceState, cardType, data, isNew);
        // Looked up on the cached root, like the labels in bindView.
        ImageView raView = (ImageView) this.rootView.findViewById(R.id.alc_card_luopan_icon);
        if (rotateAnimator == null) {
            // A 0 to 360 degree turn every 2000 ms with a linear interpolator and infinite repeat
            // gives a steady spin.
            rotateAnimator = ObjectAnimator.ofFloat(raView, "rotation", 0, 360);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        // With isNew false the animator is left as it is, and a rebind while it runs doesn't
        // restart it.
        if (isNew && !rotateAnimator.isRunning())
            rotateAnimator.start();
    }

    @Override
    protected String getEventName() {
        return "吉神罗盘";
    }

}
