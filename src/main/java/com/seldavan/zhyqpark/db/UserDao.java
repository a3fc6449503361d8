/*
 * Reads and writes the contacts table of the current account's chat database, keyed by username.
 * saveContactList swaps the whole table, saveContact and deleteContact change one row, and
 * getContactList loads every row into a map.
 */
package com.seldavan.zhyqpark.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.seldavan.zhyqpark.domain.User;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** 本地通讯录（聊天好友） */
public class UserDao {

	public static final String TABLE_NAME = "contacts";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 用这份列表替换整个通讯录 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts share one transaction, so a failure before
		// setTransactionSuccessful rolls back and the old list survives.
		db.beginTransaction();
		try {
			// An empty list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				// replace keeps the last of any entries that share a username.
				db.replace(TABLE_NAME, null, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 通讯录，以 username 为键 */
	public Map<String, User> getContactList() {
		// A HashMap, so iteration order does not follow the table.
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
				user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	/** 保存一个联系人（已有则覆盖） */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With username as the primary key, an existing row for the same username is replaced.
		db.replace(TABLE_NAME, null, toValues(user));
	}

	/** 删除一个联系人 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
	}

	/**
	 * Both save paths use this, so they write the same four columns.
	 */
	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		return values;
	}
}
