/*
 * Stores friend invites and group applications in the current account's invite_messages table.
 * saveMessage inserts a row flagged unread, and getMessagesList reads all rows back newest first.
 * The unread figure sits in a column on every row, is read back as the maximum, and is reset by
 * updating all rows.
 */
package com.seldavan.zhyqpark.db;

import java.util.ArrayList;
import java.util.List;

import com.seldavan.zhyqpark.domain.InviteMessage;
import com.seldavan.zhyqpark.domain.InviteMessage.InviteMesageStatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** 申请与通知（好友邀请、入群申请） */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "invite_messages";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";
	/** 未读的申请数（新存的一条记为 1，看过后由 saveUnreadMessageCount(0) 清零） */
	public static final String COLUMN_NAME_UNREAD_MSG_COUNT = "unreadMsgCount";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存一条申请，返回它的行 id */
	public Integer saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_NICK, message.getNickName());
		values.put(COLUMN_NAME_AVATAR, message.getAvatar());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
		values.put(COLUMN_NAME_REASON, message.getReason());
		// The status is stored by enum name, for example BEAGREED, and a null status stays SQL
		// NULL.
		values.put(COLUMN_NAME_STATUS, message.getStatus() == null ? null : message.getStatus().name());
		values.put(COLUMN_NAME_TIME, message.getTime());
		values.put(COLUMN_NAME_UNREAD_MSG_COUNT, 1);
		// insert returns the new rowid, or -1 when it fails, and the int cast keeps that -1.
		return (int) db.insert(TABLE_NAME, null, values);
	}

	/** 全部申请，新的在前 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Sorting by time DESC puts the latest request first; the id and unread columns are not
		// read back.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setNickName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				msg.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
				msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
				msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				if (status != null) {
					// valueOf throws IllegalArgumentException for a name no constant matches, so
					// renaming a constant makes stored rows unreadable here.
					msg.setStatus(InviteMesageStatus.valueOf(status));
				}
				msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				msgs.add(msg);
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}

	/** 删除来自此人的申请 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row from that user, friend requests and group applications alike, since
		// only the username column is matched.
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}

	/** 未读的申请数 */
	public int getUnreadMessagesCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// This takes the MAX of the column, not a count. Rows holding 1, 0 and 1 give 1, and after
		// saveUnreadMessageCount(5) every row holds 5, so the result is 5.
		Cursor cursor = db.rawQuery("SELECT MAX(" + COLUMN_NAME_UNREAD_MSG_COUNT + ") FROM " + TABLE_NAME, null);
		try {
			// An empty table yields one row with NULL, which is reported as 0.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getInt(0);
			}
			return 0;
		} finally {
			cursor.close();
		}
	}

	/** 记下未读的申请数（看过后传 0） */
	public void saveUnreadMessageCount(int count) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_UNREAD_MSG_COUNT, count);
		// There is no where clause, so every row is set. With no rows nothing is stored, and the
		// count reads 0 until a message is saved.
		db.update(TABLE_NAME, values, null, null);
	}
}
