/*
 * Creates and versions the SQLite database that holds weather-warning records in the single table
 * weather_data. Creation and upgrades both run through a loop that calls migrate once for each
 * version from oldVersion + 1 up to newVersion, so onCreate is just an upgrade from version 0.
 */
package oms.mmc.app.almanac.receiver.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "alc_bad_weather.db";
	
	private static final int DATABASE_VERSION = 1;
	
	//存储天气预警数据
	public static final String TABLE_NAME_WEATHER = "weather_data";
	
	//主键，自增模式
	public static final String KEY_ID = "_id";
	
	//生效日期
	private static final String KEY_BEGIN_TIME = "begin_time";
	
	//生效结束日期
	private static final String KEY_END_TIME = "end_time";
	
	//内容
	private static final String KEY_CONTENTEXT = "contentext";
	
	//标题
	private static final String KEY_TITLE = "title";
	
	//跳转内容
	private static final String KEY_ACTION_CONTENT = "actioncontent";

	public WeatherDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private void migrate(SQLiteDatabase db, int version) {
		switch (version) {
		case 1:
			// The version 1 step drops any existing table before recreating it, so running it
			// discards all stored rows.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_WEATHER);
			// Column order (id, begin, end, action, title, content) is what
			// WeatherRecordStore.readRecord reads by indexes 0 to 5.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_WEATHER + " (" 
						+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ KEY_BEGIN_TIME + " INTEGER," 
						+ KEY_END_TIME + " INTEGER," 
						+ KEY_ACTION_CONTENT + " TEXT," 
						+ KEY_TITLE + " TEXT," 
						+ KEY_CONTENTEXT + " TEXT" + ");");
			break;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: oldVersion 0 and newVersion 1 run migrate(db, 1) once; equal versions run
		// nothing.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			migrate(db, i);
		}
	}

}
