package com.syrono.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrono.model.SmsMessage;
import com.welrarel.log.CallLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own call log and text messages, in the SQLite database "calllog.db" (tables calls and
 * messages). Every value goes in as a parameter. Each call opens the database and closes it again.
 */
public class CallLogReader extends SQLiteOpenHelper {

	private static final String DB_NAME = "calllog.db";
	private static final int DB_VERSION = 1;

	public CallLogReader(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT,"
				+ " type INTEGER, number_type TEXT, duration TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, sender TEXT,"
				+ " receiver TEXT, content_type TEXT, time INTEGER, outgoing INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS calls");
		db.execSQL("DROP TABLE IF EXISTS messages");
		onCreate(db);
	}

	/**
	 * Stores one call. A time of 0 is stamped with the current time.
	 */
	public synchronized void saveCall(CallLogEntry entry) {
		ContentValues values = new ContentValues();
		values.put("name", entry.getName());
		values.put("number", entry.getNumber());
		values.put("type", entry.getType());
		values.put("number_type", entry.getNumberType());
		values.put("duration", entry.getDuration());
		values.put("time", entry.getTime() != 0 ? entry.getTime() : System.currentTimeMillis());
		try {
			getWritableDatabase().insert("calls", null, values);
		} finally {
			close();
		}
	}

	/**
	 * All calls, newest first (equal times: the later stored first).
	 */
	public synchronized List<CallLogEntry> loadCalls() {
		List<CallLogEntry> list = new ArrayList<CallLogEntry>();
		try {
			Cursor c = getReadableDatabase().query("calls",
					new String[] { "name", "number", "type", "number_type", "duration", "time" },
					null, null, null, null, "time DESC, _id DESC");
			try {
				while (c.moveToNext()) {
					CallLogEntry entry = new CallLogEntry();
					entry.setName(c.getString(0));
					entry.setNumber(c.getString(1));
					entry.setType(c.getInt(2));
					entry.setNumberType(c.getString(3));
					entry.setDuration(c.getString(4));
					entry.setTime(c.getLong(5));
					list.add(entry);
				}
			} finally {
				c.close();
			}
		} finally {
			close();
		}
		return list;
	}

	/**
	 * Stores one message. Its receiver is the conversation's contact in both directions.
	 */
	public synchronized void saveMessage(SmsMessage sms) {
		ContentValues values = new ContentValues();
		values.put("body", sms.getBody());
		values.put("sender", sms.getSender());
		values.put("receiver", sms.getReceiver());
		values.put("content_type", sms.getContentType());
		values.put("time", sms.getTime() != 0 ? sms.getTime() : System.currentTimeMillis());
		values.put("outgoing", sms.isOutgoing() ? 1 : 0);
		try {
			getWritableDatabase().insert("messages", null, values);
		} finally {
			close();
		}
	}

	/**
	 * The messages with one contact (matched on the receiver), oldest first. A null contact gives
	 * an empty list.
	 */
	public synchronized List<SmsMessage> loadMessages(String contact) {
		List<SmsMessage> list = new ArrayList<SmsMessage>();
		if (contact == null) {
			return list;
		}
		try {
			Cursor c = getReadableDatabase().query("messages",
					new String[] { "body", "sender", "receiver", "content_type", "time", "outgoing" },
					"receiver = ?", new String[] { contact }, null, null, "time ASC, _id ASC");
			try {
				while (c.moveToNext()) {
					SmsMessage sms = new SmsMessage();
					sms.setBody(c.getString(0));
					sms.setSender(c.getString(1));
					sms.setReceiver(c.getString(2));
					sms.setContentType(c.getString(3));
					sms.setTime(c.getLong(4));
					sms.setOutgoing(c.getInt(5) != 0);
					list.add(sms);
				}
			} finally {
				c.close();
			}
		} finally {
			close();
		}
		return list;
	}
}
