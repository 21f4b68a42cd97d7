package oms.mmc.app.almanac.receiver.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import oms.mmc.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import oms.mmc.util.Logger;

/**
 * Opens a writable database in the constructor; callers release it with close.
 */
public class WeatherRecordStore {
	private WeatherDbHelper dbHelper;
	
	private SQLiteDatabase database;
	
	public WeatherRecordStore(Context context) {
		dbHelper = new WeatherDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 判断记录是否生效
	 * @param weatherRecord
	 * @return
	 */
	private boolean isActive(WeatherRecord weatherRecord) {
		// Has a side effect: a record outside its window is deleted. Both bounds are inclusive.
		boolean result = true;
		long beginTime = weatherRecord.beginTime;
		long endTime = weatherRecord.endTime;
		long recordId = weatherRecord.recordId;
		
		Date date = new Date();
		long currentTime = date.getTime();
		if (currentTime >= beginTime && currentTime <= endTime) {
			result = true;
		} else {
			//删除过期不再生效的预警
			removeRecord(recordId);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 构建数据存储
	 * @return
	 */
	private ContentValues buildValues(String title, String content, String actionContent) {
		// Keys must equal the column names in WeatherDbHelper. The window is six hours, so a begin
		// of 0 gives an end of 21,600,000 ms.
		ContentValues values = new ContentValues(5);
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		values.put("begin_time", currentTime);
		
		//6个小时
		calendar.add(Calendar.HOUR_OF_DAY, 6);
		currentTime = calendar.getTimeInMillis();
		values.put("end_time", currentTime);
		
		values.put("actioncontent", actionContent);
		values.put("title", title);
		values.put("contentext", content);
		return values;
	}
	
	/**
	 * 根据ID删除记录
	 * @param recordId
	 */
	private void deleteById(long recordId) {
		String whereClause = WeatherDbHelper.KEY_ID + " = ?";
		String[] args = new String[] {String.valueOf(recordId)};
		database.delete(WeatherDbHelper.TABLE_NAME_WEATHER, whereClause, args);
	}
	
	/**
	 * 读取单条记录
	 * @param cursor
	 * @return
	 */
	public WeatherRecord readRecord(Cursor cursor) {
		// Reads by column position, relying on SELECT * returning columns in CREATE TABLE order. A
		// null cursor gives null.
		WeatherRecord weatherRecord = null;
		if (cursor != null) {
			weatherRecord = new WeatherRecord();
			int index = 0;
			weatherRecord.recordId = cursor.getLong(index);
			index = 1;
			weatherRecord.beginTime = cursor.getLong(index);
			index = 2;
			weatherRecord.endTime = cursor.getLong(index);
			index = 3;
			weatherRecord.actionContent = cursor.getString(index);
			index = 4;
			weatherRecord.title = cursor.getString(index);
			index = 5;
			weatherRecord.content = cursor.getString(index);
		}
		return weatherRecord;
	}
	
	/**
	 * 关闭数据读写
	 */
	public void close() {
		dbHelper = null;
		if (database != null) {
			database.close();
		}
	}
	
	/**
	 * Synchronized on this store; deleteById itself is not.
	 */
	public synchronized void removeRecord(long id) {
		deleteById(id);
	}
	
	
	
	/**
	 * 存储数据
	 */
	public void insert(String title, String content, String actionContent) {
		ContentValues values = buildValues(title, content, actionContent);
		if (values != null && values.size() > 0) {
			long result = database.insert(WeatherDbHelper.TABLE_NAME_WEATHER, null, values);
			if (Logger.DEBUG) {
				Logger.debug("DesktopNotify", "插入数据，影响行数：" + result);
			}
		}
	}
	
	/**
	 * 获取当前有效记录
	 * @return
	 */
	public WeatherRecord getCurrentRecord() {
		// Expired rows are deleted from the database while filtering. Returns the last active
		// record in query order, or null when none remain.
		List<WeatherRecord> list = queryAll();
		if (list.size() > 0) {
			ListIterator<WeatherRecord> listIterator = list.listIterator();
			while (listIterator.hasNext()) {
				WeatherRecord weatherRecord = listIterator.next();
				if (!isActive(weatherRecord)) {
					listIterator.remove();
				}
			}
		}
		
		return list.size() > 0 ? list.get(list.size() - 1) : null;
	}
	
	/**
	 * 获取所有记录
	 * @return
	 */
	public List<WeatherRecord> queryAll() {
		List<WeatherRecord> lists = new ArrayList<WeatherRecord>();
		// No ORDER BY clause, so rows come back in whatever order SQLite returns them.
		Cursor cursor = database.rawQuery("SELECT * FROM " + WeatherDbHelper.TABLE_NAME_WEATHER, null);
		while (cursor.moveToNext()) {
			WeatherRecord weatherRecord = readRecord(cursor);
			if (weatherRecord != null) {
				lists.add(weatherRecord);
			}
		}
		cursor.close();
		return lists;
	}
}
