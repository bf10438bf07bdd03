/*
 * Defines the SQLite helper for a history database with one table, history, plus HistoryVo, a
 * holder for one row's four values as strings. The framework calls onCreate on an empty database
 * and onUpgrade when DATABASE_VERSION rises; onUpgrade drops and recreates the table, so all
 * history is lost.
 */
package ixvinex.com.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ixvinex.com.tools.HLog;

public class HistoryDB extends SQLiteOpenHelper {

	//SQL문을 실행하기 위한 구현 클래스

	public static final String DATABASE_NAME = "history.db";
	public static final String TABLE_NAME = "history";
	public static final int DATABASE_VERSION = 1;	//SQLite의 Version을 지정한다.

	public static final String KEY_IDX = "idx";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CONTENTS = "contents";
	public static final String KEY_DATE = "date";
	
    public HistoryDB(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

	/**
	 * SQLite 가 실행될때, Database Table 이 없을경우 table 을 만들기 위해
	 * SQL문을 실행하는 부분
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// When an insert leaves out date, SQLite fills it with CURRENT_TIMESTAMP, a UTC time as
		// yyyy-MM-dd HH:mm:ss.
		String sql = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                 + KEY_IDX + " TEXT, "
                                                 + KEY_CATEGORY + " TEXT, "
                                                 + KEY_CONTENTS + " TEXT, "
											     + KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				                                 + ")";

		HLog.info("sqlite", sql);
		db.execSQL(sql);								 
	}

	/**
	 * DB가 업데이트될 경우. 기존 테이블을 삭제하고 새로 만든다.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first because this CREATE TABLE has no IF NOT EXISTS and fails on an
		// existing table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}	
	
	/**
	 * Fields are set only in the constructor and have no setters, so a HistoryVo never changes
	 * after creation; any value may be null.
	 */
	public static class HistoryVo {
		private String m_szIdx = null;
		private String m_szCategory = null;
		private String m_szContents = null;
		private String m_szDate = null;
		
		public HistoryVo(String szIdx, String szCategory, String szContents, String szDate) {
			m_szIdx = szIdx;
			m_szCategory = szCategory;
			m_szContents = szContents;
			m_szDate = szDate;
		}
		
		
		public String getIdx() {
			return m_szIdx;
		}
		
		public String getCategory() {
			return m_szCategory;
		}
		
		public String getContents() {
			return m_szContents;
		}		
		
		public String getDate() {
			return m_szDate;
		}		
	}
}
