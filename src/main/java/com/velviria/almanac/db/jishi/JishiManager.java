/*
 * Keeps delayed schedule reminders in richengtemp.db so they can be shown later. insertFromIntent
 * stores the JishiMap from an intent's ext_data_1 extra together with its two flags and the
 * current time, replacing any row with the same CId. getDueIntents rebuilds intents carrying the
 * same extras for rows whose delay time has passed. deleteFromIntent removes the row named by an
 * intent. All of them share the single DAO that getInstance builds lazily.
 */
package com.velviria.almanac.db.jishi;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.BaseDao;
import com.velviria.almanac.db.jishi.entity.RiChengTempItem;
import com.velviria.almanac.db.jishi.dao.RiChengTempDao;
import com.velviria.almanac.db.jishi.dao.RiChengTempDaoMaster;
import com.velviria.almanac.db.jishi.dao.RiChengTempDaoSession;
import oms.mmc.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.util.DebugConfig;

public class JishiManager extends BaseDao<RiChengTempItem, String> {

	private static JishiManager instance;
	private static final int[] lock = new int[0];

	private JishiManager(RiChengTempDao dao) {
		super(dao);
	}

	/**
	 * Private, so outside code reaches the table only through the static methods. Double-checked
	 * locking builds the instance once.
	 */
	private static JishiManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					SQLiteDatabase db = new RiChengTempDaoMaster.RiChengTempOpenHelper(context.getApplicationContext(), "richengtemp.db", null) {
						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						}
					}.getWritableDatabase();
					RiChengTempDaoSession session = new RiChengTempDaoMaster(db).newSession();
					instance = new JishiManager(session.getRiChengTempDao());
				}
			}
		}
		return instance;
	}

	public static void insertFromIntent(Context context, Intent intent) {
		JishiManager jishiManager = getInstance(context);
		// The intent must carry extras with a JishiMap under ext_data_1. Otherwise this throws
		// before anything is written.
		JishiMap origin = (JishiMap) intent.getExtras().getSerializable("ext_data_1");

		// CId is the primary key, so any existing row is deleted first and the insert does not
		// collide with it.
		if (jishiManager.load(origin.getCId()) != null) {
			// 等于null就是不存在
			// 存在 那么就要删除
			Logger.debug("DesktopNotify", "有旧数据日程，删除");
			jishiManager.deleteByKey(origin.getCId());
		}
		// Both flags default to false when the extra is absent.
		boolean enableEdit = intent.getBooleanExtra("ext_data_3", false);
		boolean isBirth = intent.getBooleanExtra("ext_data_4", false);
		
		Logger.debug("DesktopNotify", "要插入的数据origin=" + origin);
		Logger.debug("DesktopNotify", "要插入的数据enableEdit=" + enableEdit);
		Logger.debug("DesktopNotify", "要插入的数据isBirth=" + isBirth);
		
		RiChengTempItem item = new RiChengTempItem(origin.getTypeName(), origin.getId(), origin.getCId(), origin.getTitle(), origin.getContent(),
				origin.getCreateTime(), origin.getType(), origin.getStartTime(), origin.getEndTime(), origin.getAlertTime(), origin.getLastAlertTime(),
				origin.getAlertType(), origin.getRepeatType(), origin.getTimeType(), origin.getStatus(), Calendar.getInstance().getTimeInMillis(),
				enableEdit, isBirth);
		jishiManager.insert(item);
		List<RiChengTempItem> ll = jishiManager.loadAll();
		Logger.debug("DesktopNotify", "插入数据，全部的数目是：" + ll.size());
		Logger.debug("DesktopNotify", "保存成功");
		Logger.debug("DesktopNotify", "插入之后的数据" + item.toString());
	}

	public static boolean hasDelayed(Context context) {
		JishiManager jishiManager = getInstance(context);
		Logger.debug("DesktopNotify", "是否有延时日程，数目是：" + jishiManager.loadAll().size());
		// True only when at least one delayed row is stored.
		return jishiManager.loadAll() != null && jishiManager.loadAll().size() > 0;
	}

	public static List<Intent> getDueIntents(Context context) {

		List<Intent> intents = new ArrayList<Intent>();

		JishiManager jishiManager = getInstance(context);
		List<RiChengTempItem> cTempItems = jishiManager.loadAll();

		Logger.debug("DesktopNotify", "全部延时日程的数目是" + cTempItems.size());

		long CURRENT_TIME_MILLIS = Calendar.getInstance().getTimeInMillis();
		long ALLOW_TIME = 5 * 60 * 1000;// 本地调试，允许偏差为30s
		if (DebugConfig.isDebug) {
			ALLOW_TIME = 30 * 1000;
		}
		Logger.debug("DesktopNotify", "延迟时间" + ALLOW_TIME);
		for (int i = 0; i < cTempItems.size(); i++) {
			RiChengTempItem c_item = cTempItems.get(i);
			long c_delayTime = c_item.getDelayTime();

			Logger.debug("DesktopNotify", "延迟时间c_delayTime=+" + c_delayTime);
			Logger.debug("DesktopNotify", "延迟时间now=+" + CURRENT_TIME_MILLIS);

			// Worked example: outside debug, ALLOW_TIME is 300000 ms, so a row with delay time
			// 10:00:00.000 is returned from 10:05:00.000 onward.
			if (c_delayTime + ALLOW_TIME <= CURRENT_TIME_MILLIS) {
				Logger.debug("DesktopNotify", "可以取出符合的数据");
				// The extras mirror those that insertFromIntent reads, plus the start time in
				// ext_data_2, so deleteFromIntent and insertFromIntent can read a due intent back.
				Intent intent = new Intent();
				JishiMap map = new JishiMap();
				map.setTypeName(c_item.getTypeName());
				map.setId(c_item.getId());
				map.setTitle(c_item.getTitle());
				map.setContent(c_item.getContent());
				map.setCreateTime(c_item.getCreateTime());
				map.setType(c_item.getType());
				map.setStartTime(c_item.getStartTime());
				map.setEndTime(c_item.getEndTime());
				map.setAlertTime(c_item.getAlertTime());
				map.setLastAlertTime(c_item.getLastAlertTime());
				map.setAlertType(c_item.getAlertType());
				map.setRepeatType(c_item.getRepeatType());
				map.setTimeType(c_item.getTimeType());
				map.setStatus(c_item.getStatus());
				map.setCId(c_item.getCId());
				intent.putExtra("ext_data_1", map);
				intent.putExtra("ext_data_2", c_item.getStartTime());
				intent.putExtra("ext_data_3", c_item.getEnableEdit());
				intent.putExtra("ext_data_4", c_item.getIsBirth());

				// Due rows stay in the table; in this class only deleteFromIntent, or replacement
				// by insertFromIntent, removes them.
				intents.add(intent);
			}
		}

		return intents;
	}

	public static void deleteFromIntent(Context context, Intent intent) {
		Logger.debug("DesktopNotify", "进入删除");

		JishiManager jishiManager = getInstance(context);
		JishiMap origin = (JishiMap) intent.getExtras().getSerializable("ext_data_1");
		// A missing JishiMap makes this do nothing, but null extras still throw.
		if (origin != null) {
			Logger.debug("DesktopNotify", "origin = " + origin);
			RiChengTempItem temp = jishiManager.load(origin.getCId());
			// Loading first skips the delete when no row has this CId.
			if (temp != null) {
				Logger.debug("DesktopNotify", "显示了延时的任务，删除");
				jishiManager.deleteByKey(origin.getCId());
			}
		}
	}
}
