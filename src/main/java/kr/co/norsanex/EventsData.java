package kr.co.norsanex;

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
		db.execSQL("INSERT INTO virus_alarm (realtime_ck, alarm_ck) VALUES ('N', 'N')");
		db.execSQL("CREATE TABLE virus_table (id INTEGER PRIMARY KEY AUTOINCREMENT, virus_section TEXT, name TEXT, pattern TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
