/*
 * SQLite helper for events.db. On first creation it makes the virus_alarm settings table holding a
 * single row with N in both flags. It also makes virus_table for patterns, with an auto-numbered
 * id.
 */
package kr.co.norsanex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 실시간 감시 설정(virus_alarm)과 패턴(virus_table)을 담는 DB
 */
public class EventsData extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "events.db";
	private static final int DATABASE_VERSION = 1;

	public EventsData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE virus_alarm (realtime_ck TEXT, alarm_ck TEXT)");
		// 설정은 한 행으로 유지하며 update 로만 바꾼다
		ContentValues values = new ContentValues();
		values.put("realtime_ck", "N");
		values.put("alarm_ck", "N");
		// The row is inserted at creation so it exists before any reader moves to the first row of
		// virus_alarm.
		db.insert("virus_alarm", null, values);
		db.execSQL("CREATE TABLE virus_table (id INTEGER PRIMARY KEY AUTOINCREMENT, virus_section TEXT, name TEXT, pattern TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
