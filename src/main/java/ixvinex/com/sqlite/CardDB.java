/*
 * Defines the SQLite helper for a card database with one table, card, whose columns are named by
 * the KEY_ constants that callers use in queries. The framework calls onCreate on an empty
 * database and onUpgrade when DATABASE_VERSION rises, which drops and rebuilds the table.
 */
package ixvinex.com.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ixvinex.com.tools.HLog;

public class CardDB extends SQLiteOpenHelper {

	//SQL문을 실행하기 위한 구현 클래스

	public static final String DATABASE_NAME = "card.db";
	public static final String TABLE_NAME = "card";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards every stored card row.
	 */
	public static final int DATABASE_VERSION = 1;	//SQLite의 Version을 지정한다.

	public static final String KEY_IDX = "idx";
    public static final String KEY_NAME = "name";
    public static final String KEY_UNLOCK = "unlock";
    public static final String KEY_IMG = "img";
    public static final String KEY_ELIXIR = "elixir";
    public static final String KEY_RARITY = "rarity";

    public CardDB(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

	/**
	 * SQLite 가 실행될때, Database Table 이 없을경우 table 을 만들기 위해
	 * SQL문을 실행하는 부분
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every data column is TEXT, elixir and rarity included, so values come back as strings
		// and sort as text; _id is the auto-increment key, separate from idx.
		String sql = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                 + KEY_IDX + " TEXT, "
                                                 + KEY_NAME + " TEXT, "
                                                 + KEY_UNLOCK + " TEXT, "
											     + KEY_IMG + " TEXT, "
									             + KEY_ELIXIR + " TEXT, "
									             + KEY_RARITY + " TEXT"
				                                 + ")";

		HLog.info("sqlite", sql);
		db.execSQL(sql);								 
	}

	/**
	 * DB가 업데이트될 경우. 기존 테이블을 삭제하고 새로 만든다.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}	
}
