package com.raltelio.dingdinglawyer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Province and City tables DBManager fills and reads. City ids count from 1 in insertion order.
 */
class DBHelper extends SQLiteOpenHelper {

	DBHelper(Context context) {
		super(context, "dingding.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Province(pro_id INTEGER PRIMARY KEY, pro_name TEXT)");
		db.execSQL("CREATE TABLE City(_id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT, pro_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
