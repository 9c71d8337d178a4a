/*
 * Opens the WhatsApp message database on external storage read-only and turns its rows into
 * ChatInfo and ChatMessage objects. Each load call opens its own connection and closes it after
 * reading all rows, so the calls need no order. When the database file is absent, both return an
 * empty Vector instead of failing.
 */
package com.quatatec.whatsapp2pdf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.Vector;

/**
 * Reads the conversations from WhatsApp's backup database
 */
class ConversationReader
{
	/**
	 * Returns null rather than throwing when msgstore.db is absent, and callers treat that as no
	 * data.
	 */
	private static SQLiteDatabase open()
	{
		File file = new File(Environment.getExternalStorageDirectory(),
				"WhatsApp/Databases/msgstore.db");
		if (!file.exists())
		{
			return null;
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	static Vector loadConversations(Context context)
	{
		Vector result = new Vector();
		SQLiteDatabase db = open();
		if (db == null)
		{
			return result;
		}
		// The correlated subquery counts each chat's messages by its JID, and ordering by
		// message_table_id descending lists the most recent conversation first.
		Cursor cursor = db.rawQuery("SELECT key_remote_jid, subject, message_table_id,"
				+ " (SELECT COUNT(*) FROM messages WHERE messages.key_remote_jid = chat_list.key_remote_jid)"
				+ " FROM chat_list ORDER BY message_table_id DESC", null);
		while (cursor.moveToNext())
		{
			ChatInfo chat = new ChatInfo();
			chat.contactName = cursor.getString(0);
			String number = chat.contactName.split("@")[0];
			chat.title = cursor.isNull(1) ? number : cursor.getString(1);
			chat.lastMessage = cursor.getLong(2);
			chat.messageCount = cursor.getInt(3);
			File picture = new File(Environment.getExternalStorageDirectory(),
					"WhatsApp/Profile Pictures/" + number + ".jpg");
			if (picture.exists())
			{
				chat.avatar = BitmapFactory.decodeFile(picture.getPath());
			}
			result.add(chat);
		}
		cursor.close();
		db.close();
		return result;
	}

	static Vector loadMessages(ChatInfo chat)
	{
		Vector result = new Vector();
		SQLiteDatabase db = open();
		if (db == null)
		{
			return result;
		}
		// The JID is passed as a bound parameter, and rows come oldest first by timestamp.
		Cursor cursor = db.rawQuery("SELECT _id, key_from_me, data, timestamp, media_wa_type,"
				+ " media_name, latitude, longitude, raw_data, origin FROM messages"
				+ " WHERE key_remote_jid = ? ORDER BY timestamp",
				new String[] { chat.contactName });
		while (cursor.moveToNext())
		{
			ChatMessage message = new ChatMessage();
			message.mediaId = cursor.getLong(0);
			message.direction = cursor.getInt(1);
			message.text = cursor.getString(2);
			message.timestamp = cursor.getLong(3);
			message.type = cursor.getInt(4);
			message.contactName = cursor.getString(5);
			message.latitude = cursor.getDouble(6);
			message.longitude = cursor.getDouble(7);
			message.data = cursor.getBlob(8);
			message.origin = cursor.getInt(9);
			result.add(message);
		}
		cursor.close();
		db.close();
		return result;
	}
}
