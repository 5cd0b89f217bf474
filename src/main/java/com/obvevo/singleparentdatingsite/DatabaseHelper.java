/*
 * Local SQLite store behind SimpleSqliteHelper with three tables: key/value app settings in
 * configs, one row per chat partner in conversations, and chat lines in messages. Every method
 * gets its database from the shared mDbHelper, runs one statement or query with bound "?"
 * arguments, and closes any cursor it opened before returning. addMessage links the tables: it
 * first upserts the partner's conversation row, refreshing updated_at and is_seen, then stores the
 * message with that conversation's id. That is why getConversations lists partners by most recent
 * activity and getUnseenConversationCount counts rows whose is_seen is still '0'.
 */
package com.obvevo.singleparentdatingsite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

	/**
	 * One helper per DatabaseHelper; every method below gets its database handle from it.
	 */
	SimpleSqliteHelper mDbHelper;

	public DatabaseHelper(Context c) {
		mDbHelper = new SimpleSqliteHelper(c);
	}

	/* Set app config value */
	public void updateConfig(String config_name, String config_value) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", config_name);
		values.put("value", config_value);

		// replace acts as insert-or-replace: a row that clashes with this one on a unique key is
		// deleted before the insert.
		db.replace("configs", null, values);
	}

	/* Get app config value */
	public String getConfig(String config_name) {

		String result = null;

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] args = { config_name };
		Cursor c = db.rawQuery("SELECT value FROM configs WHERE name = ?", args);

		// Returns null when no row has this name; if several rows match, the first one returned
		// wins.
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	/* Delete Config */
	public boolean deleteConfig(String config_name) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		String[] args = { config_name };

		// True only if at least one row was removed; an unknown name gives false.
		return db.delete("configs", "name=?", args) > 0;
	}

	/* Get or add conversation by with_user, return conversation_id */
	public String addConversation(boolean to_server, String with_user) {

		String is_seen = "0";
		// is_seen is stored as text, '1' when to_server is true and '0' otherwise, which is the
		// value getUnseenConversationCount tests for.
		if (to_server) is_seen = "1";

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		String[] args = { with_user };
		Cursor c = db.rawQuery(
				"SELECT _id FROM conversations WHERE with_user =? ", args);

		if (c.moveToFirst()) {
			Log.d("DB", "exists");

			// Update timestamp and seen flag of existing conversation
			String[] args2 = { String.valueOf(System.currentTimeMillis() / 1000),
					is_seen, with_user };
			db.execSQL("UPDATE  conversations SET updated_at = ? , is_seen = ? WHERE with_user =? ", args2);

			// The id is read from the cursor opened before the UPDATE, which changes only
			// updated_at and is_seen.
			String conversation_id = c.getString(0);
			c.close();
			return conversation_id;

		} else {
			c.close();
			Log.d("DB", "insert");
			// Create conversation with timestamp and seen flag, return the id
			ContentValues values = new ContentValues();
			// Seconds since the epoch, truncated: 1,700,000,000,500 ms divided by 1000 gives
			// 1700000000.
			values.put("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
			values.put("is_seen", is_seen);
			values.put("with_user", with_user);

			long newRowId = db.insert("conversations", null, values);

			// insert returns -1 when the row could not be written, so the caller then receives
			// "-1" as the conversation id.
			return String.valueOf(newRowId);
		}

	}

	public List<Conversation> getConversations() {

		Log.d("DB GET CONV", " worked.");
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] args = {};
		// Newest activity first, since every addConversation call rewrites updated_at.
		Cursor c = db
				.rawQuery(
						"SELECT _id,with_user,updated_at , is_seen FROM conversations ORDER BY updated_at DESC ",
						args);

		// Extract and return the list of conversations
		List<Conversation> conversationList = new ArrayList<Conversation>();
		if (c.moveToFirst()) {
			do {
				Conversation conv = new Conversation();
				conv._id = c.getString(0);
				conv.talking_with = c.getString(1);
				conv.updated_at = c.getString(2);
				conv.is_seen = c.getString(3);

				conversationList.add(conv);
			} while (c.moveToNext());
		}

		c.close();
		return conversationList;

	}

	public long addMessage(boolean to_server, String from_user,
			String conversation_with, String text) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Runs before the message insert so the message row can carry the conversation id; it also
		// refreshes that partner's updated_at and is_seen.
		String conv_id = addConversation(to_server, conversation_with);

		values.put("conversation_with", conversation_with);
		values.put("from_user", from_user);
		values.put("text", text);
		values.put("conversation_id", conv_id);

		long newRowId = db.insert("messages", null, values);
		// Row id of the new message, or -1 if the insert failed.
		return newRowId;
	}

	public List<Message> getMessages(String conversation_with) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] args = { conversation_with };
		// Only the 50 rows with the largest unix_time are returned, newest first; a caller wanting
		// chronological order must reverse the list.
		Cursor c = db
				.rawQuery(
						"SELECT _id,from_user,text,conversation_with,unix_time,conversation_id FROM messages WHERE conversation_with=?  ORDER BY unix_time DESC  LIMIT 50",
						args);

		// Extract and return the list of messages
		List<Message> messageList = new ArrayList<Message>();
		if (c.moveToFirst()) {
			do {
				Message message = new Message();
				message._id = c.getString(0);
				message.from_user = c.getString(1);
				message.text = c.getString(2);
				message.conversation_with = c.getString(3);
				message.unix_time = c.getString(4);
				message.conversation_id = c.getString(5);

				messageList.add(message);
			} while (c.moveToNext());
		}

		c.close();
		return messageList;
	}

	public int getUnseenConversationCount() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] args = {};
		Cursor c = db.rawQuery(
				"SELECT COUNT(*) FROM conversations WHERE is_seen='0'", args);

		// COUNT(*) always yields one row, so 0 means nothing is unseen, and -1 would come back
		// only if no row were returned.
		int count = -1;
		// if found
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	public void setConversationSeen(String with_user) {
		Log.d("SET CONV SEEN 2", with_user + " ");
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		String[] args2 = { "1", with_user };
		// Marks every conversation row for this partner as seen; an unknown partner changes
		// nothing.
		db.execSQL("UPDATE  conversations SET is_seen=?  WHERE with_user=? ",
				args2);
	}

}
