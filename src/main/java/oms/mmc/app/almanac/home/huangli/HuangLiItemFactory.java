/*
 * Builds the list of almanac cards and caches one card binder per card kind. createItems pairs
 * each HuangLiItemKey, except the last, with the layout id at the same index, skipping the
 * ITEM_CEISUAN card in the GM package. getOrCreateItem builds the binder for a key on first
 * request and returns the cached one after that until clear empties the cache.
 */
package oms.mmc.app.almanac.home.huangli;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.home.common.listener.CardBinder;
import oms.mmc.app.almanac.home.huangli.item.HuangLiItem;
import oms.mmc.app.almanac.home.huangli.view.CeSuanItemView;
import oms.mmc.app.almanac.home.huangli.view.FeiXingItemView;
import oms.mmc.app.almanac.home.huangli.view.HuangLiMingSuCard;
import oms.mmc.app.almanac.home.huangli.view.HuangLiZixunCard;
import oms.mmc.app.almanac.home.huangli.view.LoadingItemView;
import oms.mmc.app.almanac.util.PackageUtils;

public class HuangLiItemFactory {

    /**
     * Created on the first getInstance call; because the constructor is public, other instances
     * with their own caches can exist, as the adapter shows.
     */
    private static HuangLiItemFactory instance;

    public static HuangLiItemFactory getInstance(){
        if(instance == null){
            instance = new HuangLiItemFactory();
        }
        return instance;
    }

    /**
     * Order matters: each ordinal indexes layoutIds and serves as the cache key.
     */
    public enum HuangLiItemKey{
        ITEM_MINGSU,

        ITEM_FEIXING,

        ITEM_ZIXUN,

        ITEM_CEISUAN,

        ITEM_LOADING
    }

    private SparseArray<CardBinder> itemCache = new SparseArray<>();

    /**
     * Index i holds the layout for the key whose ordinal is i.
     */
    private int[] layoutIds = new int[] {
            R.layout.alc_huangli_item_mingsu,
            R.layout.alc_huangli_item_feixing,
            R.layout.alc_huangli_item_zixun,
            R.layout.alc_huangli_item_cesuan,
            R.layout.alc_huangli_item_load_ing,
            R.layout.alc_google_item
    };

    /**
     * Example: outside the GM package, the loop runs i = 0 to 3 and yields MINGSU, FEIXING, ZIXUN
     * and CEISUAN; in the GM package it yields only the first three. Every item shares the same
     * data object.
     */
    public List<HuangLiItem> createItems(AlmanacData data, Context context){
        List<HuangLiItem> items = new ArrayList<>();
        // 最后一项 ITEM_LOADING 不加入列表
        for(int i=0; i<HuangLiItemKey.values().length-1; i++){
            if(i==HuangLiItemKey.ITEM_CEISUAN.ordinal() && PackageUtils.isGmPackage(context)){
                continue;
            }
            items.add(new HuangLiItem(layoutIds[i], data, HuangLiItemKey.values()[i]));
        }
        return items;
    }

    /**
     * Covers all five keys; the binder is built with the context of the first call and then reused
     * whatever context later calls pass.
     */
    public CardBinder getOrCreateItem(Context context, HuangLiItemKey itemKey){
        CardBinder item = itemCache.get(itemKey.ordinal());
        if(item == null){
            if(itemKey.equals(HuangLiItemKey.ITEM_MINGSU)) {
                item = new HuangLiMingSuCard(context);
            }else
            if(itemKey.equals(HuangLiItemKey.ITEM_FEIXING)) {
                item = new FeiXingItemView(context);
            }else
            if(itemKey.equals(HuangLiItemKey.ITEM_CEISUAN)) {
                item = new CeSuanItemView(context);
            }else
            if(itemKey.equals(HuangLiItemKey.ITEM_ZIXUN)) {
                item = new HuangLiZixunCard(context);
            }else
            if(itemKey.equals(HuangLiItemKey.ITEM_LOADING)) {
                item = new LoadingItemView(context);
            }
            itemCache.put(itemKey.ordinal(), item);
        }
        return item;
    }

    /**
     * After this, the next getOrCreateItem builds fresh binders.
     */
    public void clear(){
        itemCache.clear();
    }
}
