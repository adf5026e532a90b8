/*
 * Stores saved accounts in SQLite. Each static method builds a new helper, opens the database,
 * does one query, insert or delete, and closes it again. user_name is the primary key, so there is
 * one row per name.
 */
package com.belvotia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvotia.bean.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device (SQLite table "user_account").
 */
public class UserAccountDao extends SQLiteOpenHelper {

	/**
	 * Private, so callers go through the static methods; the database is user_account.db at
	 * version 1.
	 */
	private UserAccountDao(Context context) {
		super(context, "user_account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_account (user_name TEXT PRIMARY KEY, password TEXT, user_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static List<UserAccount> queryAll(Context context) {
		List<UserAccount> list = new ArrayList<UserAccount>();
		SQLiteDatabase db = new UserAccountDao(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT user_name, password, user_id FROM user_account", null);
		while (cursor.moveToNext()) {
			// Columns are read by index in the SELECT's order: name, password, id.
			list.add(new UserAccount(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
		}
		cursor.close();
		db.close();
		return list;
	}

	public static void saveOrUpdate(Context context, UserAccount account) {
		ContentValues values = new ContentValues();
		values.put("user_name", account.getUserName());
		values.put("password", account.getPassword());
		values.put("user_id", account.getUserId());
		SQLiteDatabase db = new UserAccountDao(context).getWritableDatabase();
		// Saving an existing name replaces its row: saving ("a","p2",7) over ("a","p1",7) leaves
		// one row with p2.
		db.insertWithOnConflict("user_account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public static void deleteByName(Context context, String userName) {
		SQLiteDatabase db = new UserAccountDao(context).getWritableDatabase();
		// A name with no row deletes nothing.
		db.delete("user_account", "user_name = ?", new String[] { userName });
		db.close();
	}
}
