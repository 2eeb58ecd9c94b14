package com.telrilio.dxwkj31;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: the login key of the member (userkey, one row with id 1) and the cached
 * profile shown on the Mine tab (member_info, one row with id 1).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table userkey(id integer primary key, username text, key text)");
		db.execSQL("create table member_info(id integer primary key, user_name text, avator text, point text, truename text, predepoit text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
