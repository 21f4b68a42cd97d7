/*
 * Holds one page of date-selection results as plain serializable fields, and converts each result
 * Item to and from a CollectEntity for storage. The paging counters sit beside the list of Items,
 * and each Item carries its text fields plus a list of Ext entries. toCollectBean copies the text
 * fields one to one and flattens the Ext list and the chosen ZeriType into JSON strings.
 * toResultData copies the same fields back and parses the stored ext JSON into a List<Ext>, so
 * both methods must keep the same field pairing.
 */
package oms.mmc.app.almanac.ui.zeri.bean;

import com.google.gson.reflect.TypeToken;
import oms.mmc.app.almanac.util.JsonUtils;
import com.velviria.almanac.db.zeri.entity.CollectEntity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ResultData implements Serializable {
	public int limit;
	public int page;
	public int offset;
	public int total_rows;
	public int total_pages;

	public List<Item> list;

	public static class Item implements Serializable {
		public String day;
		public String jia_zi;
		public String yi;
		public String year;
		public String month;
		public String week;
		public String lunar;
		public String solar;
		public String xing_chen;
		public String jian_chu;
		public String xing_xiu;
		public List<Ext> detail;

		/** 当前日期是否收藏 */
		public boolean isCollect = true;

		/** 将对象转为可存储的对象 */
		public static CollectEntity toCollectBean(Item bean, ZeriType type) {
			CollectEntity entity = new CollectEntity();
			entity.setJiazi(bean.jia_zi);
			entity.setYi(bean.yi);
			entity.setYear(bean.year);
			entity.setMonth(bean.month);
			entity.setDay(bean.day);
			entity.setWeek(bean.week);
			entity.setLunar(bean.lunar);
			entity.setSolar(bean.solar);
			entity.setXingshen(bean.xing_chen);
			entity.setJianchu(bean.jian_chu);
			entity.setXingxiu(bean.xing_xiu);
			// detail and type are not flat fields, so they are stored as JSON text; toResultData
			// reads only the ext string back, and the ZeriType JSON is not restored into the Item.
			entity.setExt(JsonUtils.toJson(bean.detail));
			entity.setZiritype(JsonUtils.toJson(type));
			return entity;
		}

		/** 将读取到的对象转为结果对象 */
		public static Item toResultData(CollectEntity entity) {
			// A fresh Item keeps isCollect at its default of true, because the entity carries no
			// value for it.
			Item resultData = new Item();
			resultData.jia_zi = entity.getJiazi();
			resultData.yi = entity.getYi();
			resultData.year = entity.getYear();
			resultData.month = entity.getMonth();
			resultData.day = entity.getDay();
			resultData.week = entity.getWeek();
			resultData.lunar = entity.getLunar();
			resultData.solar = entity.getSolar();
			resultData.xing_chen = entity.getXingshen();
			resultData.jian_chu = entity.getJianchu();
			resultData.xing_xiu = entity.getXingxiu();

			// The anonymous TypeToken subclass keeps the generic List<Ext> type, which erasure
			// would drop from a plain class literal, so the JSON is parsed into Ext elements.
			Type type = new TypeToken<List<Ext>>() {
			}.getType();
			resultData.detail = (List<Ext>) JsonUtils.fromJson(entity.getExt(), type);

			return resultData;
		}

		@Override public String toString() {
			return "Item{" +
					"day='" + day + '\'' +
					", jia_zi='" + jia_zi + '\'' +
					", yi='" + yi + '\'' +
					", year='" + year + '\'' +
					", month='" + month + '\'' +
					", week='" + week + '\'' +
					", lunar='" + lunar + '\'' +
					", solar='" + solar + '\'' +
					", xing_chen='" + xing_chen + '\'' +
					", jian_chu='" + jian_chu + '\'' +
					", xing_xiu='" + xing_xiu + '\'' +
					", detail=" + detail +
					'}';
		}
	}

	public static class Ext implements Serializable {
		public String description;
		public String title;
		public int is_good;

		@Override public String toString() {
			return "Ext{" +
					"description='" + description + '\'' +
					", title='" + title + '\'' +
					", is_good=" + is_good +
					'}';
		}
	}

	@Override public String toString() {
		return "ResultData{" +
				"limit=" + limit +
				", page=" + page +
				", offset=" + offset +
				", total_rows=" + total_rows +
				", total_pages=" + total_pages +
				", list=" + list +
				'}';
	}
}
