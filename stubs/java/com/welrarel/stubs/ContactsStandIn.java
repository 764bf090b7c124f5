package com.welrarel.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts) and call-log
 * provider (authority call_log), which are part of the Android host and absent in Robolectric.
 * Plain rows held in memory, filled by the static add helpers. It answers the queries the app
 * makes: ContactsContract.PhoneLookup filter queries (phone_lookup/NUMBER: _id, display_name,
 * type, number), a contact's photo (contacts/ID/photo: data15) and CallLog.Calls queries (calls:
 * newest first, an optional "type = N" selection). Registered by the tests and the start
 * (install()), never by the app.
 */
public class ContactsStandIn extends ContentProvider {

	private static final List<Object[]> CONTACTS = new ArrayList<Object[]>();
	private static final List<Object[]> CALLS = new ArrayList<Object[]>();
	private static final Pattern TYPE_SELECTION = Pattern.compile("type\\s*=\\s*(\\d+)");

	/** Empties both providers and registers this stand-in under both authorities. */
	public static void install() {
		clear();
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(ContactsStandIn.class, CallLog.AUTHORITY);
	}

	public static synchronized void clear() {
		CONTACTS.clear();
		CALLS.clear();
	}

	/** Adds a contact with one phone number (type as ContactsContract's Phone.TYPE_*); returns its id. */
	public static long addContact(String name, String number, int type) {
		return addContact(name, number, type, null);
	}

	/** As above, with a photo (encoded image bytes, or null). */
	public static synchronized long addContact(String name, String number, int type, byte[] photo) {
		long id = CONTACTS.size() + 1;
		CONTACTS.add(new Object[] { id, name, number, type, photo });
		return id;
	}

	/** Adds a call (type as CallLog.Calls.*_TYPE, duration in seconds, date in ms). */
	public static synchronized void addCall(String number, String name, int type, long durationSeconds, long date) {
		CALLS.add(new Object[] { (long) CALLS.size() + 1, number, name, type, durationSeconds, date });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			return queryCalls(projection, selection);
		}
		if (segments.size() == 2 && "phone_lookup".equals(segments.get(0))) {
			String number = segments.get(1);
			String[] columns = projection != null ? projection : new String[] {
					ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.NUMBER };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : CONTACTS) {
				if (number.equals(row[2])) {
					cursor.addRow(pick(columns, row[0], row[1], String.valueOf(row[3]), row[2]));
				}
			}
			return cursor;
		}
		if (segments.size() == 3 && "contacts".equals(segments.get(0)) && "photo".equals(segments.get(2))) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts.Photo.PHOTO });
			for (Object[] row : CONTACTS) {
				if (segments.get(1).equals(String.valueOf(row[0])) && row[4] != null) {
					cursor.addRow(new Object[] { row[4] });
				}
			}
			return cursor;
		}
		return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
	}

	private Cursor queryCalls(String[] projection, String selection) {
		String[] columns = projection != null ? projection : new String[] { CallLog.Calls._ID,
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
				CallLog.Calls.DATE };
		Integer type = null;
		if (selection != null) {
			Matcher m = TYPE_SELECTION.matcher(selection);
			if (m.find()) {
				type = Integer.valueOf(m.group(1));
			}
		}
		List<Object[]> rows = new ArrayList<Object[]>(CALLS);
		// Newest first, as CallLog.Calls.DEFAULT_SORT_ORDER ("date DESC").
		Collections.sort(rows, (a, b) -> Long.compare((Long) b[5], (Long) a[5]));
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			if (type == null || type.intValue() == (Integer) row[3]) {
				cursor.addRow(pickCall(columns, row));
			}
		}
		return cursor;
	}

	private static Object[] pick(String[] columns, Object id, Object name, Object type, Object number) {
		Object[] out = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String c = columns[i];
			out[i] = ContactsContract.PhoneLookup._ID.equals(c) ? id
					: ContactsContract.PhoneLookup.DISPLAY_NAME.equals(c) ? name
					: ContactsContract.PhoneLookup.TYPE.equals(c) ? type
					: ContactsContract.PhoneLookup.NUMBER.equals(c) ? number : null;
		}
		return out;
	}

	private static Object[] pickCall(String[] columns, Object[] row) {
		String[] names = { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
				CallLog.Calls.DURATION, CallLog.Calls.DATE };
		Object[] out = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			for (int j = 0; j < names.length; j++) {
				if (names[j].equals(columns[i])) {
					out[i] = row[j];
				}
			}
		}
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
