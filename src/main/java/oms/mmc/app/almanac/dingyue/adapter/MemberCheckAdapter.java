package oms.mmc.app.almanac.dingyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oms.mmc.app.almanac.R;

/**
 * 频道成员审核列表
 */
public class MemberCheckAdapter extends BaseDataAdapter {
    private Context context2;
    private ArrayList<Object> items2;

    /**
     * The context and list are also kept here because bindAgreed and bindRefused read colors and
     * strings through context2.
     */
    public MemberCheckAdapter(Context context, ArrayList<Object> items) {
        super(context, items);
        this.context2 = context;
        this.items2 = items;
    }

    private class ViewHolder {
        private View itemView;
    }

    /**
     * Puts a row into the agreed state. It clears the operate area's background, shows the state
     * label with the agreed text in alc_dy_text4, and hides both the agree and refuse controls so
     * neither can be tapped again.
     */
    private void bindAgreed(View itemView) {
        itemView.findViewById(R.id.operateLayout).setBackgroundDrawable(null);
        TextView stateTv = (TextView) itemView.findViewById(R.id.stateText);
        stateTv.setTextColor(context2.getResources().getColor(R.color.alc_dy_text4));
        stateTv.setText(context2.getString(R.string.alc_dy_member_check_agreed));
        stateTv.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.agreeLayout).setVisibility(View.GONE);
        itemView.findViewById(R.id.refuseLayout).setVisibility(View.GONE);
    }

    /**
     * This is the same as bindAgreed except for the refused text and the alc_dy_primary_light
     * color.
     */
    private void bindRefused(View itemView) {
        itemView.findViewById(R.id.operateLayout).setBackgroundDrawable(null);
        TextView stateTv = (TextView) itemView.findViewById(R.id.stateText);
        stateTv.setTextColor(context2.getResources().getColor(R.color.alc_dy_primary_light));
        stateTv.setText(context2.getString(R.string.alc_dy_member_check_refused));
        stateTv.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.agreeLayout).setVisibility(View.GONE);
        itemView.findViewById(R.id.refuseLayout).setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout params on the item's root element are not applied.
            convertView = inflater.inflate(R.layout.alc_layout_dy_member_check_item, null);
            viewHolder.itemView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This is final so the click listeners below act on this row's view.
        final View item = convertView;
        // refuseLayout serves both as the refuse button and as the panel that the arrow shows and
        // hides.
        final LinearLayout layout = (LinearLayout) viewHolder.itemView.findViewById(R.id.refuseLayout);

        // Listeners are set again on every bind, which replaces the ones left from an earlier
        // position on a recycled view.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindRefused(item);
            }
        });

        TextView agreeTv = (TextView) viewHolder.itemView.findViewById(R.id.agreeText);
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAgreed(item);
            }
        });

        final ImageView arrowImg = (ImageView) viewHolder.itemView.findViewById(R.id.arrowImage);
        arrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles the panel. From GONE it becomes VISIBLE with the up arrow;
                // from any other state it becomes GONE with the down arrow.
                if (layout.getVisibility() == View.GONE) {
                    layout.setVisibility(View.VISIBLE);
                    arrowImg.setImageResource(R.drawable.alc_dy_arrow_top);
                } else {
                    layout.setVisibility(View.GONE);
                    arrowImg.setImageResource(R.drawable.alc_dy_arrow_bottom);
                }
            }
        });
        return convertView;
    }
}
