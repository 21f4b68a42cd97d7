/*
 * Keeps the local SQLite store "oms_mmc_jishi.dat" at schema version 2, with a jishi table of
 * timed records and a dingyue table of subscription URLs. SQLiteOpenHelper calls onCreate for a
 * new database and onUpgrade when it finds an older version, and both paths end with the same two
 * tables.
 */
package oms.mmc.app.almanac.module.db.jishi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.util.Logger;

public class JishiDatabaseHelper extends SQLiteOpenHelper {

    public JishiDatabaseHelper(Context context) {
        super(context, "oms_mmc_jishi.dat", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The default for c_a_type is spliced into the SQL text from RemindType.NULL, so that
        // constant must print as a valid SQL literal.
        String toExeSql = "CREATE TABLE IF NOT EXISTS jishi(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "c_id VARCHAR(255) NOT NULL,"
                + "c_title VARCHAR(255)," + "c_text VARCHAR(255),"
                + "c_c_time DATE," + "c_type INTEGER NOT NULL,"
                + "c_s_time DATE," + "c_e_time DATE,"
                + "c_a_time DATE," + "c_a_time_last DATE,"
                + "c_a_type INTEGER NOT NULL DEFAULT "
                + CommonData.YueLiEnum.RemindType.NULL + " ," + "c_r_type INTEGER,"
                + "c_r_tm_type INTEGER," + "c_status INTEGER,"
                + "c_is_a_day INTEGER" + ");";

        db.execSQL(toExeSql);

        // 订阅存储
        String subscribe_sql = "CREATE TABLE IF NOT EXISTS dingyue ( _id INTEGER PRIMARY KEY AUTOINCREMENT,c_id  VARCHAR(255),c_dingyue_url VARCHAR(255))";
        db.execSQL(subscribe_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.log("[sql] onupgrade: oldversion:" + oldVersion + "newVersion: "
                + newVersion);

        switch (oldVersion) {
            case 1:
                // 增加订阅表
                try {

                    // 订阅存储
                    String subscribe_sql = "CREATE TABLE IF NOT EXISTS dingyue ( _id INTEGER PRIMARY KEY AUTOINCREMENT,c_id  VARCHAR(255),c_dingyue_url VARCHAR(255))";
                    db.execSQL(subscribe_sql);
                    // onCreate runs after the explicit dingyue statement, and every statement uses
                    // IF NOT EXISTS, so tables that already exist are left as they are.
                    onCreate(db);

                } catch (Exception e) {
                    // A failed statement is only printed, so onUpgrade still returns normally and
                    // the helper records version 2.
                    e.printStackTrace();
                }
            // Version 1 falls through to here, and any other old version changes nothing.
            default:
                break;
        }
    }
}
