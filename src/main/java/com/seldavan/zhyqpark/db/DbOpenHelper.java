/*
 * SQLite helper for a per-account chat database that holds the contacts and invite_messages
 * tables. getInstance keeps one shared helper and swaps it when the logged-in account changes, and
 * both DAOs get their helper from there.
 */
package com.seldavan.zhyqpark.db;

import com.easemob.chat.EMChatManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/** 聊天本地库：每个登录账号一个库文件，存联系人和申请与通知 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/**
	 * username is the primary key, so replace() in UserDao overwrites a contact that has the same
	 * username.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_AVATAR + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT);";

	/**
	 * time is an INTEGER column so it can hold the long from InviteMessage.
	 */
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_NICK + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_AVATAR + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_UNREAD_MSG_COUNT + " INTEGER);";

	private static DbOpenHelper instance;
	private final String userName;

	private DbOpenHelper(Context context, String userName) {
		super(context, getDatabaseName(userName), null, DATABASE_VERSION);
		this.userName = userName;
	}

	/** 当前登录账号的库；换了账号就关掉旧库，打开新账号的库 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		// When no user is logged in the name becomes "", which getDatabaseName turns into the
		// shared chat.db file.
		String current = EMChatManager.getInstance().getCurrentUser();
		if (current == null) {
			current = "";
		}
		// An open helper for another account is closed first, so only one account's database stays
		// open.
		if (instance != null && !instance.userName.equals(current)) {
			instance.close();
			instance = null;
		}
		if (instance == null) {
			// The application context keeps the static instance from holding an activity alive.
			instance = new DbOpenHelper(context.getApplicationContext(), current);
		}
		return instance;
	}

	private static String getDatabaseName(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return "chat.db";
		}
		// For userName u1 the file is u1_chat.db.
		return userName + "_chat.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
	}

	/**
	 * Raising DATABASE_VERSION without code here leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版
	}
}
