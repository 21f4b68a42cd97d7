/*
 * Defines shared constants and enums: a picture cache path on external storage, and int-to-enum
 * mappings for notes, reminders, completion states, repeats and regions. Each valueOf(int)
 * overloads the built-in valueOf(String). It maps codes in declaration order and returns a
 * fallback constant for any other code instead of throwing.
 */
package oms.mmc.app.almanac;

import android.os.Environment;

import java.io.File;

import oms.mmc.util.Callback;

/**
 * AlmanacApplication implements this interface, so the constants are also visible as its members.
 */
public interface CommonData extends Callback {


	/**
	 * 图片缓存文件夹
	 */
	public static final String pictureDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Immortal/picture/";

	/**
	 * 我的头像缓存地址
	 */
	public static final String userHeadPortraitPath = pictureDirectory + "userHeadPortrait.jpg";


	public static class YueLiEnum {

		/**
		 * 备忘录类型
		 *
		 */
		public enum NoteType {
			JISHI,
			/**
			 * 日程
			 */
			RICHENG,
			BIRTH,
			CHONGFU,
			/**
			 * 纪念日
			 */
			JIERI,
			/**
			 * 订阅
			 */
			DINGYUE;

			/**
			 * Codes 0 to 5 map in declaration order. Any other code, such as -1 or 6, gives JISHI,
			 * the same result as 0.
			 */
			public static NoteType valueOf(int value) {
				switch (value) {
					case 0:
						return JISHI;
					case 1:
						return RICHENG;
					case 2:
						return BIRTH;
					case 3:
						return CHONGFU;
					case 4:
						return JIERI;
					case 5:
						return DINGYUE;
					default:
						return JISHI;
				}
			}

		}

		/**
		 * 提醒类型
		 *
		 */
		public enum RemindType {
			/**
			 * 不提醒
			 */
			NULL,
			/**
			 * 准时
			 */
			O_MIN,
			/**
			 * 5分钟
			 */
			FIVE_MIN,
			/**
			 * 10分钟
			 */
			TEN_MIN,
			/**
			 * 30分钟
			 */
			THIRTY_MIN,
			/**
			 * 1天前
			 */
			ONE_DAY,
			/**
			 * 3天前
			 */
			THREE_DAY;

			/**
			 * Codes 0 to 6 map in order. An unknown code gives NULL, the no-reminder value.
			 */
			public static RemindType valueOf(int value) {
				switch (value) {
					case 0:
						return NULL;
					case 1:
						return O_MIN;
					case 2:
						return FIVE_MIN;
					case 3:
						return TEN_MIN;
					case 4:
						return THIRTY_MIN;
					case 5:
						return ONE_DAY;
					case 6:
						return THREE_DAY;
					default:
						return NULL;
				}
			}
		}

		/**
		 * 完成状态
		 *
		 */
		public enum NoteStatus {
			/**
			 * 未完成
			 */
			NO_COMPLETE,
			/**
			 * 完成
			 */
			COMPLETE,
			/**
			 * 删除
			 */
			DELETE;

			/**
			 * An unknown code gives NO_COMPLETE, so an out-of-range status is read as not done.
			 */
			public static NoteStatus valueOf(int value) {
				switch (value) {
					case 0:
						return NO_COMPLETE;
					case 1:
						return COMPLETE;
					case 2:
						return DELETE;
					default:
						return NO_COMPLETE;
				}
			}
		}

		/**
		 * 重复类型
		 *
		 */
		public enum RepeatType {
			ONES, YEAR, MONTH, WEEK, DAY;

			/**
			 * Unlike the other mappings, an unknown code falls back to DAY, the last constant, not
			 * to the value for 0. For example, 7 gives DAY, not ONES.
			 */
			public static RepeatType valueOf(int value) {
				switch (value) {
					case 0:
						return ONES;
					case 1:
						return YEAR;
					case 2:
						return MONTH;
					case 3:
						return WEEK;
					case 4:
						return DAY;
					default:
						return DAY;
				}
			}
		}

		/**
		 * 日历类型
		 *
		 */
		public enum DateType {

			/**
			 * No int mapping is defined here, so only the built-in name and ordinal lookups apply.
			 */
			SOLAR, LUNAR;

		}
	}

	public static class Settings {

		/**
		 * 区域
		 *
		 */
		public enum Country {
			/**
			 * The constructor ignores its argument, so the numbers in parentheses are not stored.
			 * valueOf maps 0, 1 and 2 itself and defaults to CN.
			 */
			CN(0), HK(1), TW(2);

			Country(int value) {

			}

			public static Country valueOf(int value) {
				switch (value) {
					case 0:
						return CN;
					case 1:
						return HK;
					case 2:
						return TW;
					default:
						return CN;
				}
			}
		}

	}

}
