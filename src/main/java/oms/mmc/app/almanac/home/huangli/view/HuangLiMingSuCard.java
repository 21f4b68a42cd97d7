/*
 * Fills an almanac card from an AlmanacData model and routes taps on four row containers to detail
 * screens. bind stores the model in a field and makes this holder the click listener for the yi,
 * ji and both xingyao rows. It then writes six text views, most of them by using integer fields of
 * the model as indexes into string arrays. onClick reads the same stored model, so a tap only
 * works after bind has run for the holder.
 */
package oms.mmc.app.almanac.home.huangli.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velviria.util.StringResources;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 民俗
 */

public class HuangLiMingSuCard extends BaseCardHolder{

    /**
     * Model from the latest bind; onClick reads its solar calendar time, so this must be set
     * before any click arrives.
     */
    AlmanacData data;

    public HuangLiMingSuCard(Context ctx) {
        super(ctx);
    }

    @Override
    public void bind(RecyclerViewHolder cardViewHolder, Object model, int position) {

        data = (AlmanacData) model;

        cardViewHolder.getView(R.id.alc_home_hl_mingsu_jishen_yi_ll).setOnClickListener(this);
        cardViewHolder.getView(R.id.alc_home_hl_mingsu_jishen_ji_ll).setOnClickListener(this);
        cardViewHolder.getView(R.id.alc_home_hl_mingsu_xingyao2_ll).setOnClickListener(this);
        cardViewHolder.getView(R.id.alc_home_hl_mingsu_xingyao1_ll).setOnClickListener(this);

        TextView jishen_tv = (TextView) cardViewHolder.getView(R.id.alc_home_hl_mingsu_jishen_tv);
        TextView xiongsha_tv = (TextView) cardViewHolder.getView(R.id.alc_home_hl_mingsu_xiongsha_tv);
        TextView rilu_tv = (TextView) cardViewHolder.getView(R.id.alc_home_hl_mingsu_rilu_tv);
        TextView liuyao_tv = (TextView) cardViewHolder.getView(R.id.alc_home_hl_mingsu_liuyao_tv);
        TextView jingfujing_tv = (TextView) cardViewHolder.getView(R.id.alc_home_hl_mingsu_jingfu_tv);
        TextView wuhou_tv = (TextView) cardViewHolder.getView(R.id.alc_home_hl_mingsu_wuhou_tv);
        jishen_tv.setText(AlmanacTextFormatter.format(data.jishen));
        xiongsha_tv.setText(AlmanacTextFormatter.format(data.xiongshen));
        StringBuffer sb = new StringBuffer();
        // luHu is used directly as an index into the di_zhi array, so it must lie within that
        // array's bounds.
        sb.append(StringResources.getString(R.string.alc_card_feixing_hulu, new Object[]{StringResources.getStringArray(R.array.oms_mmc_di_zhi)[data.luHu]}));
        // A luJin of -1 means there is no second line; for example, luJin -1 leaves only the hulu
        // line, while luJin 2 adds a newline and the tian_gan entry at index 2.
        if (-1 != data.luJin) {
            sb.append("\n");
            sb.append(StringResources.getString(R.string.alc_card_feixing_jinlu, new Object[]{StringResources.getStringArray(R.array.oms_mmc_tian_gan)[data.luJin]}));
        }
        rilu_tv.setText(sb);
        // liuyao, jinfujing and wuhou each index their own array, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException during bind.
        liuyao_tv.setText(StringResources.getStringArray(R.array.alc_data_liuyao)[data.liuyao]);
        jingfujing_tv.setText(StringResources.getStringArray(R.array.alc_data_jinfujing)[data.jinfujing]);
        wuhou_tv.setText(StringResources.getStringArray(R.array.alc_data_wuhou)[data.wuhou]);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.alc_home_hl_mingsu_jishen_yi_ll || resId == R.id.alc_home_hl_mingsu_jishen_ji_ll) {
            // The yi row passes tag 0 and the ji row passes tag 1, together with the day's time in
            // milliseconds.
            int tag = resId == R.id.alc_home_hl_mingsu_jishen_yi_ll ? 0 : 1;
            ActivityLauncher.openTabCardDetail(getContext(), false, data.solar.getTimeInMillis(), tag);
        } else if (resId == R.id.alc_home_hl_mingsu_xingyao2_ll || resId == R.id.alc_home_hl_mingsu_xingyao1_ll) {
            // Both xingyao rows open the same detail screen for the same day.
            ActivityLauncher.openXingyaoDetail(getContext(), data.solar.getTimeInMillis());
        }
    }
}
