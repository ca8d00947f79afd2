/*
 * Exposes the RSS item table through a ContentProvider backed by one SQLite database. onCreate
 * opens that database and stores it in the static mDb, which every other method then uses, so
 * onCreate must run first. query, insert, update, delete and getType each match the URI against
 * the five patterns registered in the static block and throw IllegalArgumentException on anything
 * else. insert skips articles whose link is already stored. update and delete always call
 * notifyQueryUris, while insert calls it only when a row was actually added, so cursors on the
 * base and limit URIs refresh.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider {
	
	private static final String	TAG				= ZenNewsProvider.class.getSimpleName();

	public static final String	AUTHORITY		= "com.zalbevan.android.app.nba.nuggetsnews.provider";

	private static UriMatcher	URI_MATCHER		= null;
	
	private static final int		TYPE_RSSITEM_MULTI		= 0;
	private static final int		TYPE_RSSITEM_SINGLE		= 1;
	private static final int 		TYPE_RSSITEM_MULTI_LIMIT = 2;
	private static final int		TYPE_RSSITEM_MIN		= 3;
	private static final int		TYPE_RSSITEM_MAX		= 4;

	public static SQLiteDatabase	mDb;

	static {
		// UriMatcher's # matches only a run of digits, so the id and limit segments read later are
		// numeric.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY,	ZenNewsDb.RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
		URI_MATCHER.addURI(AUTHORITY, 	ZenNewsDb.RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
		URI_MATCHER.addURI(AUTHORITY, 	ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
		URI_MATCHER.addURI(AUTHORITY, 	ZenNewsDb.RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
		URI_MATCHER.addURI(AUTHORITY, 	ZenNewsDb.RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);

	}

	/**
	 * Creates the table on first open and handles schema version changes, using the file name and
	 * version from ZenNewsDb.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
	
		DatabaseHelper(Context context) {
			super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Config.INFO)
				Log.i(TAG, "[DatabaseHelper.onCreate()]");

			db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a 2 to 3 upgrade keeps the table and just empties it. Every other pair, e.g. 4
			// to 5 with DB_VERSION at 5, drops the table and recreates it from CREATE_SQL.
			if (newVersion == 3 && oldVersion == 2) {
				db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME );
				if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + ZenNewsDb.RssItemTable.TABLE_NAME);
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME );
				onCreate(db);
				if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + ZenNewsDb.RssItemTable.TABLE_NAME );
			}
		}
	}

	@Override
	public boolean onCreate() {

		boolean isDbOpened = false;
		
		DatabaseHelper dbHelper = new DatabaseHelper(getContext());
		// getWritableDatabase creates or upgrades the file through DatabaseHelper. The handle is
		// kept in the static field for all later calls.
		mDb = dbHelper.getWritableDatabase();

		if (mDb != null) {
			isDbOpened = true;
		}

		return isDbOpened;
	}

	@Override
	public String getType(Uri uri) {

		String mimeType = null;
		
		// Multi and limit URIs can return many rows, while single, min and max yield at most one,
		// so those three report the item type.
		switch (URI_MATCHER.match(uri)) {

		case TYPE_RSSITEM_MULTI:
		case TYPE_RSSITEM_MULTI_LIMIT:
			mimeType = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
			break;

		case TYPE_RSSITEM_SINGLE:
		case TYPE_RSSITEM_MIN:
		case TYPE_RSSITEM_MAX:
			mimeType = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		return mimeType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		String sortAdvice = "";
		String limit = null;
		
		switch (URI_MATCHER.match(uri)) {

		case TYPE_RSSITEM_MULTI:
			
			sqb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			
			sortAdvice = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			
			break;

		case TYPE_RSSITEM_SINGLE:
			
			sqb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			// For rssitems/42 the segments are [rssitems, 42], so index 1 is the id. The # pattern
			// guarantees digits before it is concatenated into the WHERE clause.
			sqb.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + uri.getPathSegments().get(1));
			
			sortAdvice = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			
			break;
			
		case TYPE_RSSITEM_MULTI_LIMIT:
			
			sqb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);

			// For rssitems/limit/20 the segments are [rssitems, limit, 20], so index 2 is the row
			// cap passed as LIMIT.
			limit = uri.getPathSegments().get(2);
			if (Config.DEBUG) Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
			
			sortAdvice = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			
			break;
			
		case TYPE_RSSITEM_MIN:
			
			sqb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			
			// Min and max read one row ordered by _ID ascending or descending, which gives the
			// lowest or highest id. A caller's sort order replaces this ordering and so changes
			// which row comes back.
			limit = "1";
			sortAdvice = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
			
			break;
			
		case TYPE_RSSITEM_MAX:
			
			sqb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			
			limit = "1";
			sortAdvice = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
			
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// A non-empty caller sortOrder always overrides the per-URI default.
		String finalSortOrder = (TextUtils.isEmpty(sortOrder)) ? sortAdvice : sortOrder;
		
		Cursor c = sqb.query(mDb, projection, selection, selectionArgs, null, null, finalSortOrder, limit);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		long rowId = 0;
		Uri newUri = null;

		// Works on a copy so the caller's values are untouched; a null argument becomes empty
		// values.
		ContentValues tempCv = (values == null) ? new ContentValues() : new ContentValues(values);

		switch (URI_MATCHER.match(uri)) {

		case TYPE_RSSITEM_MULTI:
			
			String link = tempCv.getAsString(ZenNewsDb.RssItemTable.LINK);
						
			// rowId starts at 0, and only the lookup can set it to -1. A missing or empty link
			// therefore leaves it at 0, which skips the insert and returns null.
			if (!TextUtils.isEmpty(link))
			{
				rowId = findArticleByLink(link);
			}
			
			// When the link already exists, e.g. at row 12, rowId is 12. Nothing is inserted or
			// notified, and the URI for row 12 is returned.
			if (rowId < 0)
			{
				// SQLiteDatabase.insert returns -1 on failure, which the > 0 checks turn into no
				// notification and a null URI.
				rowId = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", tempCv);

				// Notify observers of the new row
				if (rowId > 0) notifyQueryUris();
			}
			
			newUri = (rowId > 0) ? ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, rowId) : null;

			break;

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

		int rowsUpdated = 0;

		switch (URI_MATCHER.match(uri)) {

		case TYPE_RSSITEM_MULTI:
			
			rowsUpdated = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, where, whereArgs);

			break;

		case TYPE_RSSITEM_SINGLE:
			
			StringBuilder sb = new StringBuilder();
			
			sb.append(ZenNewsDb.RssItemTable._ID);
			sb.append("=").append(uri.getPathSegments().get(1));

			// The caller's clause is wrapped in parentheses so an OR inside it cannot widen the id
			// condition. For example, id 7 with IS_READ=0 becomes _ID=7 AND (IS_READ=0).
			if (!TextUtils.isEmpty(where)) {
				
				sb.append(" AND (").append(where).append(")");
			}

			rowsUpdated = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, sb.toString(),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// Notify observers
		notifyQueryUris();

		return rowsUpdated;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		int rowsDeleted = 0;

		switch (URI_MATCHER.match(uri)) {

		case TYPE_RSSITEM_MULTI:
			
			// As with SQLiteDatabase.delete, a null where removes every row.
			rowsDeleted = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, where, whereArgs);

			break;

		case TYPE_RSSITEM_SINGLE:
			
			StringBuilder sb = new StringBuilder();
			
			sb.append(ZenNewsDb.RssItemTable._ID);
			sb.append("=").append(uri.getPathSegments().get(1));

			if (!TextUtils.isEmpty(where)) {
				
				sb.append(" AND (").append(where).append(")");
			}

			rowsDeleted = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, sb.toString(), whereArgs);
			
			break;

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// Notify observers
		notifyQueryUris();

		return rowsDeleted;
	}
	
	// Returns the row id of the article with the given link, or -1 if none exists
	private long findArticleByLink(String link)
	{
		Cursor cursor = null;
		// -1 is the not-found marker, which insert tests with rowId < 0.
		long id = -1;
		
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
		qb.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
		// Quotes the link as an SQL string literal, so a quote inside a URL cannot break the
		// clause.
		qb.appendWhereEscapeString(link);
		
		cursor = qb.query(mDb, new String[] {ZenNewsDb.RssItemTable._ID }, null, null, null, null, null);
		
		if (cursor != null) {
			
			// Only the first row is read; since LINK is UNIQUE, at most one row matches.
			if (cursor.moveToFirst()) {
				
				int columnIndex = cursor.getColumnIndex(ZenNewsDb.RssItemTable._ID);
				id = cursor.getLong(columnIndex);
				
			}
			cursor.close();
		}
		return id;
		
	}
	
	/**
	 * Called after update, delete and an insert that adds a row. It notifies the base and limit URIs
	 * whichever rows changed.
	 */
	private void notifyQueryUris() {
		// No row detail is sent, so any change refreshes every cursor observing these two URIs.
		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
		cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
	}
}
