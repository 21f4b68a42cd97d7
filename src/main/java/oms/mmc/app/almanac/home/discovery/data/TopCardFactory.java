/*
 * Builds the shortcut cards for the top of the discovery page from string and drawable resources
 * in a fixed order: ZeriBean (flagged when AlmanacPrefs.hasMessages is true), BaiShiTongBean,
 * QianDaoBean only when isShowTopUmeng is false, then ZhongYiBean. When isShowTopUmeng is true a
 * TopUmengBean from remote config takes QianDaoBean's place at the end.
 */
package oms.mmc.app.almanac.home.discovery.data;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.home.discovery.bean.TopCardBean;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.BaiShiTongBean;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.QianDaoBean;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.TopUmengBean;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.ZeriBean;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.ZhongYiBean;
import oms.mmc.app.almanac.util.UmengConfig;

public class TopCardFactory {

	public static ArrayList<TopCardBean> buildTopCards(Context context, boolean isShowTopUmeng){
		ArrayList<TopCardBean> topCards = new ArrayList<TopCardBean>();
		Resources res = context.getResources();
		boolean showNews = AlmanacPrefs.hasMessages(context);
		topCards.add(new ZeriBean(res.getString(R.string.alc_hl_home_dc_zeri), res.getDrawable(R.drawable.alc_icon_dc_zeri), showNews));
		topCards.add(new BaiShiTongBean(res.getString(R.string.alc_hl_home_dc_baishitong), res.getDrawable(R.drawable.alc_icon_dc_baishitong)));
		if(!isShowTopUmeng){
			topCards.add(new QianDaoBean(res.getString(R.string.alc_hl_home_dc_qiandao),res.getDrawable(R.drawable.alc_icon_dc_qiandao)));
		}
		topCards.add(new ZhongYiBean(res.getString(R.string.alc_hl_home_dc_zhongyi),res.getDrawable(R.drawable.alc_icon_dc_zhongyi)));
		
		// With isShowTopUmeng true the list holds three cards here, so the size check passes and a
		// fourth is added; either way the result has four cards.
		if(isShowTopUmeng && topCards.size() <= 3){
			TopUmengBean topUmeng = UmengConfig.getTopCard(context, "alc_discover_top_data");
			// A missing or unusable remote card is replaced by a default built from resources with
			// 105 as its third argument.
			if(topUmeng == null || !topUmeng.isUsefule()){
				topUmeng = new TopUmengBean(res.getString(R.string.alc_hl_home_dc_umeng_title), res.getDrawable(R.drawable.alc_discover_default_icon), 105);
			}
			topCards.add(topUmeng);
		}
		
		return topCards;
	}
	
}
