package com.elmedor.cebo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {

	static final String PROVIDER_NAME = "com.elmedor.cebo.psp.provider";

	static final UriMatcher uriMatcher;
	static final int uriCode = 1;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "users", uriCode);
	}

	public MyContentProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns the given URI without writing anything.
		return uri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		switch(uriMatcher.match(uri)) {
			case uriCode:

				final String prefName = "user_preferences";

				// Get existing values from the preferences if any
				SharedPreferences preferences = getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
				// Without a projection the query returns null, and projection entries after the
				// first are ignored.
				if (projection == null || projection[0] == null){
					return null;
				}

				String[] columns = new String[] { projection[0] };
				MatrixCursor cursor = new MatrixCursor(columns);
				// A missing key gives "". A non-string value stored under the key makes getString
				// throw ClassCastException.
				String value = preferences.getString(projection[0], "");
				cursor.addRow(new Object[] { value});

				return cursor;

			default:
				// Every URI except the "users" path throws.
				throw new IllegalArgumentException( "Unknown URI " + uri );
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}
}
