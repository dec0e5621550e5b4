/*
 * Fakes the telephony carriers provider for Robolectric tests: install keeps the rows and the
 * current id in static fields and registers the class, query filters those rows, and update
 * rewrites the current id, so all instances in a run share one state.
 */
package com.bx.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * content://telephony/carriers as a device gives it: rows {_id, apn, proxy, port, mmsc, type,
 * current}; preferapn is the row whose _id is current, and an update of apn_id switches it.
 */
public class ApnProvider extends ContentProvider {
	static final String[] COLUMNS = { "_id", "apn", "proxy", "port", "mmsc", "type", "current" };
	public static final String[] CMNET = { "1", "cmnet", "", "", "", "default", "1" };
	public static final String[] CMWAP = { "2", "cmwap", "10.0.0.172", "80", "", "default", "1" };
	public static final String[] CTWAP = { "3", "ctwap", "10.0.0.200", "80", "", "default", "1" };
	public static final String[] CMMMS = { "4", "cmwap", "10.0.0.172", "80", "http://mmsc.monternet.com", "mms", "1" };
	/**
	 * Shared by all instances; install must run first, because query iterates this array and a
	 * null value throws.
	 */
	static String[][] rows;
	public static String current;

	/** Registers the provider with these rows, the first one current. */
	public static void install(String[]... apns) {
		rows = apns;
		// An empty call throws here on apns[0].
		current = apns[0][0];
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (String[] row : rows) {
			boolean preferred = uri.getPath().endsWith("preferapn");
			// Other paths need a non-null selection; a row matches when that text holds its quoted
			// proxy and port and current= plus its flag, e.g. CTWAP needs '80' and current=1.
			if (preferred ? row[0].equals(current)
					: selection.contains("'" + row[2] + "'") && selection.contains("'" + row[3] + "'")
							&& selection.contains("current=" + row[6])) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Reports one row whatever apn_id is; an id that no row has leaves preferapn queries
		// empty.
		current = values.getAsString("apn_id");
		return 1;
	}

	@Override
	public boolean onCreate() {
		return true;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
