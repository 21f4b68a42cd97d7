/*
 * Card showing the schedule notes stored for the bound day. createView keeps the inflater, the
 * shared JishiDBUtils instance, the root view and its content container in fields. bindView
 * queries the notes for the day, shows an empty-state text when there are none, and rebuilds one
 * row per note with its alert time and content. It also wires the add button and the title.
 * createView must run before bindView, because the query and the row inflation use those fields.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.util.DateUtils;

public class ScheduleCard extends BaseCard {
    /**
     * Null until createView fetches the shared instance.
     */
    private JishiDBUtils dbUtils;
    private View rootView = null;
    private LinearLayout contentLayout = null;


    /**
     * Kept so that bindView inflates note rows with the same inflater that built the card.
     */
    private LayoutInflater inflater = null;

    public ScheduleCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        this.inflater = inflater;
        dbUtils = JishiDBUtils.getInstance(getContext());
        rootView = inflater.inflate(R.layout.alc_card_richeng, null);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.alc_card_richeng_content_ll);
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int position, AlmanacData data) {
        ImageView addImg = (ImageView) rootView.findViewById(R.id.alc_card_richeng_add);
        TextView noText = (TextView) rootView.findViewById(R.id.alc_card_richeng_no_text);
        Calendar solar = data.solar;
        // solar is in milliseconds and the query takes seconds, e.g. 86,400,000 ms becomes 86,400.
        List<JishiMap> jishimaps = dbUtils.queryByDay(solar.getTimeInMillis() / 1000);
        // A null result is treated like an empty list: the empty-state text shows and the loop
        // below adds no rows.
        if (jishimaps != null && jishimaps.size() != 0) {
            noText.setVisibility(View.GONE);
        } else {
            noText.setVisibility(View.VISIBLE);
        }
        // Removes the rows from the previous bind, so binding again does not duplicate notes.
        contentLayout.removeAllViews();
        View itemView;
        for (int i = 0; jishimaps != null && i < jishimaps.size(); i++) {
            itemView = inflater.inflate(R.layout.alc_yueli_jishi_item_layout, null);
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.alc_yueli_item_content_ll);
            TextView time_tv = (TextView) itemView.findViewById(R.id.alc_yueli_item_time_text);
            TextView title_tv = (TextView) itemView.findViewById(R.id.alc_yueli_item_title_text);
            View line = itemView.findViewById(R.id.alc_yueli_item_content_line);
            // The divider is hidden on the first row, so lines only separate one note from the
            // next.
            line.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            // Alert time shown as 24-hour hours and minutes.
            time_tv.setText(DateUtils.formatTimestamp(jishimaps.get(i).getAlertTime(), "HH:mm"));
            title_tv.setText(jishimaps.get(i).getContent());
            // The note is stored as the tag, so the click handler reads it back from the clicked
            // view.
            linearLayout.setTag(jishimaps.get(i));
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonData.YueLiEnum.NoteType.valueOf(((JishiMap) v.getTag()).getType());
                }
            });
            contentLayout.addView(itemView);
        }
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No payload is sent; the receiver acts on code 1 alone.
                getListener().onResult(1, null);
            }
        });
        // Only the title text triggers onCardClick, not the whole card.
        rootView.findViewById(R.id.alc_card_richeng_title_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick();
            }
        });
    }

    @Override
    protected String getEventName() {
        return "日程记事";
    }
}
