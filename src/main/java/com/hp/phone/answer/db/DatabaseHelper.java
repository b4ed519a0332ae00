/*
 * Creates the four cache tables from the column arrays, with createTable typing each column TEXT
 * unless it is named as INTEGER, and on any version change drops them all and creates them again.
 * No primary key is declared, so rows keep SQLite's rowid, which LoginActivity orders by to find
 * the last login.
 */
package com.hp.phone.answer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache tables. Each table constant's value is its own name, because DatabaseSQLite and
 * its callers also spell the names out in SQL. The column arrays are indexed by DatabaseSQLite.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TABLE_WENTI = "TABLE_WENTI";
	public static final String TABLE_USER = "TABLE_USER";
	public static final String TABLE_AREA = "TABLE_AREA";
	public static final String TABLE_GRADE = "TABLE_GRADE";

	// [24] STATE, [26] PINGJIA (read into D_PINGJIA), [27] USER (login id of the owner)
	public static final String[] Wenti_colums = { "GUID_ID", "XUEKE", "XUEKEID", "NIANJI",
			"NIANJIID", "SHENG", "SHENGNAME", "CITY", "CITYNAME", "TIWENREN", "SHIJIAN", "BIAOTI",
			"WENTICON", "TUPIANURL", "YUYINURL", "D_BIAOTI", "D_TUPIANURL", "D_YUYINURL",
			"D_VIDEOURL", "D_DAANCON", "D_CONTENTS", "D_JTSHIJIAN", "D_SHIJIAN", "D_ZHISHIDIAN",
			"STATE", "JINGCAI", "PINGJIA", "USER", "QuestionType", "IsCollect" };

	// [20] holds user.check; CHECK is an SQL keyword
	public static final String[] User_colums = { "GUID_ID", "LOGINID", "LOGINPWD", "USNAME",
			"TEL", "EMAIL", "NIANJINAME", "NIANJI", "SHENGNAME", "SHENG", "CITYNAME", "CITY",
			"XINGBIE", "STATE", "TOUXIANG", "ZHUCEDATE", "ENDDATE", "Question", "Answer", "model",
			"pwdcheck", "Phone", "Coin", "GiveCoin", "AppToken" };

	public static final String[] Area_colums = { "GUID_ID", "ARENAME", "ISFIRST", "FIRSTCODE" };

	public static final String[] Grade_colums = { "GUID_ID", "NIANJINAME", "ISFIRST", "FIRSTCODE",
			"STATE" };

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The INTEGER names must match array entries exactly, since equals is case sensitive; a
		// name that is not in the array is ignored without an error.
		db.execSQL(createTable(TABLE_WENTI, Wenti_colums, "STATE", "PINGJIA", "QuestionType", "IsCollect"));
		db.execSQL(createTable(TABLE_USER, User_colums, "STATE", "pwdcheck", "Coin", "GiveCoin"));
		// ISFIRST needs a declared type: the inserts store booleans as 1/0 and the queries
		// compare with both 1 and '1'.
		db.execSQL(createTable(TABLE_AREA, Area_colums, "ISFIRST"));
		db.execSQL(createTable(TABLE_GRADE, Grade_colums, "ISFIRST"));
	}

	//缓存表:升级时重建
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping loses every cached row on any version change, the kept login accounts in
		// TABLE_USER included.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WENTI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AREA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRADE);
		onCreate(db);
	}

	// Every column TEXT except the named INTEGER ones.
	private static String createTable(String table, String[] columns, String... integerColumns) {
		// Example: TABLE_AREA with ISFIRST gives CREATE TABLE TABLE_AREA (GUID_ID TEXT, ARENAME
		// TEXT, ISFIRST INTEGER, FIRSTCODE TEXT).
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
		for (int i = 0; i < columns.length; i++) {
			String type = "TEXT";
			for (String integer : integerColumns) {
				if (integer.equals(columns[i])) {
					type = "INTEGER";
				}
			}
			// A comma goes before every column except the first.
			sql.append(i == 0 ? "" : ", ").append(columns[i]).append(' ').append(type);
		}
		return sql.append(')').toString();
	}
}
