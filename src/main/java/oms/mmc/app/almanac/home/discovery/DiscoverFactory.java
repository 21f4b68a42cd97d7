/*
 * Singleton that builds the ordered list of discovery-page cards and hands out one cached view
 * holder per card kind. buildItems puts the fixed cards first (top, then an ad card unless
 * PackageUtils.isGmPackage is true, then the banner when its remote config is enabled), appends
 * the given list, and closes with a "more" card when that list is non-empty. getHolder caches by
 * ItemKey ordinal, so every item of one kind shares a single holder until clearHolders runs.
 */
package oms.mmc.app.almanac.home.discovery;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverItem;
import oms.mmc.app.almanac.home.discovery.holder.AdHolder;
import oms.mmc.app.almanac.home.discovery.holder.BaiShiTongTopHolder;
import oms.mmc.app.almanac.home.discovery.holder.BannerHolder;
import oms.mmc.app.almanac.home.discovery.holder.DiscoverBaiShiTongHolder;
import oms.mmc.app.almanac.home.discovery.holder.MoreHolder;
import oms.mmc.app.almanac.home.discovery.holder.TopHolder;
import oms.mmc.app.almanac.util.UmengConfig;
import oms.mmc.app.almanac.util.PackageUtils;

public class DiscoverFactory {

	/**
	 * Ordinals index both layoutIds and holderCache, so the constant order must match the layout
	 * array; BAISHITONG, ordinal 5, maps to alc_google_item, and a new constant needs a matching
	 * layout entry.
	 */
	public enum ItemKey {
		ITEM_TOP, ITEM_AD, ITEM_BANNER, ITEM_BAISHITONG, ITEM_MORE, BAISHITONG, 
	}

	/**
	 * Keyed by ItemKey ordinal, one holder per kind.
	 */
	private SparseArray<BaseCardHolder> holderCache = new SparseArray<BaseCardHolder>();
	private int[] layoutIds = new int[] { R.layout.alc_home_discover_item_top, R.layout.alc_home_discover_item_ad,
			R.layout.alc_home_discover_item_banner, R.layout.alc_home_discover_item_baishitong, R.layout.alc_home_discover_item_more,
			R.layout.alc_google_item };

	private static DiscoverFactory instance = null;
	
	
	public static DiscoverFactory getInstance(){
		if(instance == null){
			instance = new DiscoverFactory();
		}
		return instance;
	};
	
	private DiscoverFactory(){}
	
	private List<DiscoverItem> buildDefaultItems(Context context){
		List<DiscoverItem> items = new ArrayList<DiscoverItem>();
		DiscoverItem itemTop = new DiscoverItem();
		itemTop.setItemKey(ItemKey.ITEM_TOP);
		itemTop.setLayoutId(layoutIds[ItemKey.ITEM_TOP.ordinal()]);
		items.add(itemTop);
		
		// With the ad card skipped the defaults are top plus banner, otherwise top, ad, banner,
		// with the banner still subject to its config check.
		boolean isGooleVerinon = PackageUtils.isGmPackage(context);
		
		if(!isGooleVerinon){
			DiscoverItem topAd = new DiscoverItem();
			topAd.setItemKey(ItemKey.ITEM_AD);
			topAd.setLayoutId(layoutIds[ItemKey.ITEM_AD.ordinal()]);
			items.add(topAd);
		}
		
		// 日历广告栏
		DiscoverItem bannerItem = new DiscoverItem();
		bannerItem.setItemKey(ItemKey.ITEM_BANNER);
		bannerItem.setLayoutId(layoutIds[ItemKey.ITEM_BANNER.ordinal()]);
		
		// The banner item is built first but only added when the remote config enables it.
		if (UmengConfig.getDiscoveryBanner(context, PackageUtils.isGmPackage(context)).isEnabled()) {
			items.add(bannerItem);
		}
		return items;
	}
	
	public List<DiscoverItem> buildItems(Context context, List<DiscoverItem> baishitongItems){
		List<DiscoverItem> items = new ArrayList<DiscoverItem>();
		
		List<DiscoverItem> defItems = buildDefaultItems(context);
		// A null or empty list returns the default cards alone with no "more" card; e.g. three
		// defaults plus two given items give six items, "more" last.
		if(baishitongItems == null || baishitongItems.isEmpty()){
			items = defItems;
		}else{
			items.addAll(defItems);
			items.addAll(baishitongItems);
			DiscoverItem itemMore = new DiscoverItem();
			itemMore.setItemKey(ItemKey.ITEM_MORE);
			itemMore.setLayoutId(layoutIds[ItemKey.ITEM_MORE.ordinal()]);
			items.add(itemMore);
		}
		
		
 		return items;
	}
	
	public BaseCardHolder getHolder(Context context, DiscoverItem item) {
		// A cache hit returns the holder made on an earlier call, still holding the Context it was
		// created with.
		BaseCardHolder holder = holderCache.get(item.getItemKey().ordinal());
		if (holder == null) {
			if (ItemKey.ITEM_TOP.equals(item.getItemKey())) {
				holder = new TopHolder(context);
			} else if (ItemKey.ITEM_AD.equals(item.getItemKey())) {
				holder = new AdHolder(context);
			} else if (ItemKey.ITEM_BANNER.equals(item.getItemKey())) {
				holder = new BannerHolder(context);
			} else if (ItemKey.ITEM_MORE.equals(item.getItemKey())) {
				holder = new MoreHolder(context);
			} else if (ItemKey.ITEM_BAISHITONG.equals(item.getItemKey())) {
				holder = new DiscoverBaiShiTongHolder(context);
			} else if (ItemKey.BAISHITONG.equals(item.getItemKey())){
			  holder = new BaiShiTongTopHolder(context);
			}
			// Every ItemKey constant has a branch above, so a new constant needs one here too or a
			// null is cached for it.
			holderCache.put(item.getItemKey().ordinal(), holder);
		}
		return holder;
	}
	
	/**
	 * After clearing, the next getHolder for each kind creates a fresh holder with the Context
	 * passed then.
	 */
	public void clearHolders() {
		holderCache.clear();
	}
	
	/**
	 * CardDataLoader indexes this array by ordinal to set item layouts.
	 */
	public int[] getLayoutIds(){
		return layoutIds;
	}
	
}
