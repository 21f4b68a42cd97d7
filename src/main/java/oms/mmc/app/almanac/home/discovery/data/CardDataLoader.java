/*
 * Turns the discovery service JSON into DiscoverItems for the BAISHITONG card kinds. loadCards
 * parses the locally cached response first, from an app-private file named per language mode, and
 * if that yields no items parses the bundled asset instead. Each entry of the "lists" array
 * becomes one item carrying its group, id and a list of ChildItem children, and takes the
 * ITEM_BAISHITONG layout from DiscoverFactory.
 */
package oms.mmc.app.almanac.home.discovery.data;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.home.discovery.DiscoverFactory;
import oms.mmc.app.almanac.home.discovery.DiscoverFactory.ItemKey;
import oms.mmc.app.almanac.home.discovery.bean.ChildItem;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverItem;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverSubItem;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.app.almanac.util.StreamUtils;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardDataLoader {
	
	
	/**
	 * 读取本地缓存的oms接口
	 * @param context
	 * @return
	 */
	public static String readCachedJson(Context context) {
		// Stays null when the file is missing or reading fails, which makes buildCards fall back
		// to the asset.
		String json = null;
		try {
			// The fixed prefix plus LocaleUtils.languageMode keeps one cache per language mode.
			FileInputStream fis = context.openFileInput("file_cesuan_cache.txt" + LocaleUtils.languageMode);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			fis.close();
			baos.close();
			// Bytes are decoded with the platform default charset.
			json = new String(baos.toByteArray());
			Logger.info("[card]加载缓存成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Synchronized on the class so concurrent callers build one at a time; isGoogle arrives in
	 * buildCards as isTopKey and only chooses the item key.
	 */
	public synchronized static List<DiscoverItem> loadCards(Context context, boolean isGoogle){
		List<DiscoverItem> items = buildCards(context,false, isGoogle);
		if(items==null || items.size() == 0){
			items = buildCards(context, true, isGoogle);
		}
		return items;
	}
	
	public static List<DiscoverItem> buildCards(Context context, boolean isLocalCache, boolean isTopKey ){
		String json = null;
		if(!isLocalCache){
			json = readCachedJson(context);
		}
		// When isLocalCache is true the cache is skipped and only the bundled asset is read.
		if(json == null || isLocalCache){
			Logger.info("[card]加载默认数据");
			json = readDefaultJson(context);
		}
		
		JSONArray data = JsonUtils.parseJson(json).optJSONArray("lists");
		List<DiscoverItem> items = new ArrayList<DiscoverItem>();
		
		int[] layoutIds = DiscoverFactory.getInstance().getLayoutIds();
		
		if(data!=null){
			for(int i=0; i<data.length(); i++){
				JSONObject itemObj = data.optJSONObject(i);
				DiscoverItem item = new DiscoverItem();
				item.setGroup(itemObj.optString("group"));
				item.setId(itemObj.optInt("id"));
				// BAISHITONG makes getHolder create a BaiShiTongTopHolder, ITEM_BAISHITONG a
				// DiscoverBaiShiTongHolder; both use the ITEM_BAISHITONG layout.
				item.setItemKey((isTopKey)?ItemKey.BAISHITONG:ItemKey.ITEM_BAISHITONG);
				item.setLayoutId(layoutIds[ItemKey.ITEM_BAISHITONG.ordinal()]);
				
				JSONArray childArray = itemObj.optJSONArray("child");
				// An entry without children ends parsing and returns only the items built before
				// it; e.g. if the third entry has none, two items come back, and if the first has
				// none the empty list sends loadCards to the asset.
				if(childArray == null || childArray.length() == 0){
					return items;
				}
				List<DiscoverSubItem> childList = new ArrayList<DiscoverSubItem>();
				for(int j=0; j<childArray.length(); j++){
					JSONObject child = childArray.optJSONObject(j);
					// Null children are skipped rather than ending the parse.
					if(child != null){
						ChildItem bi = new ChildItem();
						bi.id = child.optInt("id");
						bi.name = child.optString("name");
						JSONObject urlObj = child.optJSONObject("url");
						// url is either an object with "gm" and "cn" keys, chosen by isGmPackage,
						// or a plain string.
						if(urlObj!=null){
							bi.url = urlObj.optString((PackageUtils.isGmPackage(context))?"gm":"cn");
						}else{
							bi.url = child.optString("url");
						}
						//添加img字段
						bi.img = child.optString("img");
						bi.flag = child.optInt("flag");
						childList.add(bi);
					}
				}
				item.setChild(childList);
				items.add(item);
			}
		}
		
		return items;
	}
	
	public static String readDefaultJson(Context context){
		String json = "";
		try {
			json = StreamUtils.readStreamToString(context.getResources().getAssets().open("baishitong_def.json"));
		} catch (IOException e) {
		}
		return json;
	}
}
