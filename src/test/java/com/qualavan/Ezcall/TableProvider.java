/*
 * Gives a test a ContentProvider backed by its own in-memory SQLite database, registered under an
 * authority through Robolectric. A URI maps to a table by its path: the last segment names the
 * table unless it is all digits. In that case the segment before it names the table and the digits
 * pick the row by _id. insert and update notify observers of the URI; delete and query do not.
 */
package com.qualavan.Ezcall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * A device provider the emulated phone lacks (contacts, call log): one in-memory table a path
 * name, e.g. content://call_log/calls is table calls and content://AUTHORITY/contacts/7 is row 7
 * of table contacts.
 */
public class TableProvider extends ContentProvider {
	/**
	 * Passing null to create opens an in-memory database, so its tables live only as long as this
	 * provider.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	/** Registers a provider for the authority, with tables given as "name(columns)". */
	public static TableProvider register(String authority, String... tables) {
		TableProvider provider = Robolectric.setupContentProvider(TableProvider.class, authority);
		for (String table : tables) {
			// Each spec is spliced into the SQL, e.g. "calls(_id INTEGER PRIMARY KEY, number
			// TEXT)".
			provider.db.execSQL("CREATE TABLE " + table);
		}
		return provider;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private static String table(Uri uri) {
		String last = uri.getLastPathSegment();
		return last.matches("[0-9]+") ? uri.getPathSegments().get(uri.getPathSegments().size() - 2) : last;
	}

	private static String where(Uri uri, String selection) {
		if (!uri.getLastPathSegment().matches("[0-9]+")) {
			return selection;
		}
		String byId = "_id=" + uri.getLastPathSegment();
		// For example, selection "type=2" on .../calls/7 becomes "(type=2) AND _id=7".
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// db.insert returns -1 when the insert fails, so the returned URI then ends in -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int rows = db.update(table(uri), values, where(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
