/*
 * Tests the rss item content provider through a Robolectric application: insert, query, update,
 * delete, getType and the schema upgrade. Helpers insert a row by link, title and publication
 * date, join the titles a query returns into one string, and count change notifications on the
 * list URI while a block runs. Each test expects an empty table at its start, so its first insert
 * gets id 1.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

/**
 * Every call goes through the application's ContentResolver, so the provider is the one that the
 * manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

	private final ContentResolver	mResolver	= RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns the provider's answer unchanged, so tests can see a null for a refused row or a
	 * repeated URI for a duplicate link.
	 */
	private Uri insert(String link, String title, String pubDate) {
		ContentValues cv = new ContentValues();
		cv.put(RssItemTable.LINK, link);
		cv.put(RssItemTable.TITLE, title);
		cv.put(RssItemTable.PUB_DATE, pubDate);
		return mResolver.insert(RssItemTable.CONTENT_URI, cv);
	}

	/** The TITLE column of every row the query gives, in its order. */
	private String titles(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
		// A null projection asks for all columns; the cursor is used without a null check, so a
		// missing provider would fail here.
		Cursor c = mResolver.query(uri, null, selection, selectionArgs, sortOrder);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndexOrThrow(RssItemTable.TITLE)));
		}
		c.close();
		return sb.toString();
	}

	/** Counts the changes told to an observer of rssitems while the job runs. */
	private int changesTold(Runnable job) {
		// A one-element array lets the anonymous observer raise a count that this method can still
		// read.
		final int[] told = { 0 };
		ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				told[0]++;
			}
		};
		// With notifyForDescendants false, only notifications that reach the list URI itself are
		// counted, not those sent for item URIs alone.
		mResolver.registerContentObserver(RssItemTable.CONTENT_URI, false, observer);
		job.run();
		mResolver.unregisterContentObserver(observer);
		return told[0];
	}

	@Test
	public void manifestStartsProviderWhichCreatesItsTable() {
		// With no provider registered, the ContentResolver would answer null.
		Cursor c = mResolver.query(RssItemTable.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		assertTrue(c.getColumnIndex(RssItemTable.IS_READ) >= 0);
		c.close();
		// The provider's database must sit at the app's standard database path for this file name.
		assertEquals(RuntimeEnvironment.getApplication().getDatabasePath(ZenNewsDb.DB_FILE).getPath(),
				ZenNewsProvider.mDb.getPath());
	}

	@Test
	public void insertStoresArticleOnceByLink() {
		final Uri[] uris = new Uri[2];
		// Only the new row is told to observers of the list.
		assertEquals(1, changesTold(() -> {
			uris[0] = insert("http://a", "A", "2026-01-01");
			uris[1] = insert("http://a", "B", "2026-01-02");
		}));
		// The first row in an empty table gets id 1, appended to the list URI.
		assertEquals(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1), uris[0]);
		// A ContentResolver with no provider would make up a new URI here.
		assertEquals(uris[0], uris[1]);
		assertEquals("A", titles(RssItemTable.CONTENT_URI, null, null, null));
	}

	@Test
	public void insertWithoutLinkStoresNothing() {
		// Both a null and an empty link are refused with a null URI.
		assertNull(insert(null, "A", "2026-01-01"));
		assertNull(insert("", "B", "2026-01-01"));
		assertEquals("", titles(RssItemTable.CONTENT_URI, null, null, null));
	}

	@Test
	public void queryListsNewestFirstOrAsCallerAsks() {
		insert("http://b", "B", "2026-01-01");
		insert("http://c", "C", "2026-01-02");
		insert("http://a", "A", "2026-01-02");
		// Newest pubDate first: C and A share 2026-01-02 and come before B, and A still comes
		// before C although C was inserted first.
		assertEquals("ACB", titles(RssItemTable.CONTENT_URI, null, null, null));
		// A caller's selection and sort order replace the defaults: leaving out A and sorting by
		// title gives B then C.
		assertEquals("BC", titles(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " <> ?",
				new String[] { "A" }, RssItemTable.TITLE + " ASC"));
	}

	@Test
	public void queryLimitGivesNewestN() {
		insert("http://b", "B", "2026-01-01");
		insert("http://c", "C", "2026-01-03");
		insert("http://a", "A", "2026-01-02");
		// Of C (01-03), A (01-02) and B (01-01), limit/2 keeps the two newest in newest-first
		// order.
		assertEquals("CA", titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2"), null, null, null));
	}

	@Test
	public void queryOneArticleAndMinMaxById() {
		insert("http://b", "B", "2026-01-01");
		Uri c = insert("http://c", "C", "2026-01-03");
		insert("http://a", "A", "2026-01-02");
		assertEquals("C", titles(c, null, null, null));
		// Min and max go by row id, not date: B was inserted first (id 1) and A last (id 3).
		assertEquals("B", titles(RssItemTable.CONTENT_MIN_INDEX_URI, null, null, null));
		assertEquals("A", titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null, null));
	}

	@Test
	public void updateMarksReadWithinIdAndTellsObservers() {
		final Uri a = insert("http://a", "A", "2026-01-01");
		insert("http://b", "B", "2026-01-02");
		insert("http://c", "C", "2026-01-03");
		final ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, true);
		final int[] rows = new int[2];
		assertEquals(2, changesTold(() -> {
			// OR 1 = 1 would match every row, yet only one row changes, so the id in the item URI
			// still bounds the caller's selection.
			rows[0] = mResolver.update(a, read, RssItemTable.TITLE + " = ? OR 1 = 1", new String[] { "X" });
			rows[1] = mResolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.TITLE + " = ?",
					new String[] { "B" });
		}));
		// Each update changes one row and sends one notification that reaches the list, hence the
		// count of 2.
		assertArrayEquals(new int[] { 1, 1 }, rows);
		assertEquals("AB", titles(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " = ?", new String[] { "1" },
				RssItemTable.TITLE));
	}

	@Test
	public void deleteRemovesWithinIdAndTellsObservers() {
		final Uri a = insert("http://a", "A", "2026-01-01");
		insert("http://b", "B", "2026-01-02");
		insert("http://c", "C", "2026-01-03");
		final int[] rows = new int[2];
		assertEquals(2, changesTold(() -> {
			// As with update, the id in the item URI keeps the widened selection to row A.
			rows[0] = mResolver.delete(a, RssItemTable.TITLE + " = ? OR 1 = 1", new String[] { "X" });
			rows[1] = mResolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?",
					new String[] { "B" });
		}));
		assertArrayEquals(new int[] { 1, 1 }, rows);
		assertEquals("C", titles(RssItemTable.CONTENT_URI, null, null, null));
	}

	@Test
	public void typesAndRefusals() {
		// A limit URI still names a list; item, min and max URIs each name one row.
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, mResolver.getType(RssItemTable.CONTENT_URI));
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE,
				mResolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE,
				mResolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 7)));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, mResolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, mResolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));

		// Every operation must reject a path the provider does not match.
		final Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "unknown");
		Runnable[] calls = {
				() -> mResolver.getType(unknown),
				() -> mResolver.query(unknown, null, null, null, null),
				() -> mResolver.insert(unknown, new ContentValues()),
				() -> mResolver.update(unknown, new ContentValues(), null, null),
				() -> mResolver.delete(unknown, null, null) };
		for (Runnable call : calls) {
			assertThrows(IllegalArgumentException.class, call::run);
		}
	}

	@Test
	public void upgradeFromOlderVersionRecreatesTable() {
		// Writes an older table, without IS_READ, straight into the provider's database file.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(ZenNewsDb.DB_FILE), null);
		old.execSQL("CREATE TABLE " + RssItemTable.TABLE_NAME + " (_id INTEGER PRIMARY KEY, TITLE TEXT, LINK TEXT)");
		old.execSQL("INSERT INTO " + RssItemTable.TABLE_NAME + " (TITLE, LINK) VALUES (?, ?)",
				new Object[] { "Old", "http://old" });
		// Version 4 marks the file as older than the provider's schema, so the next open runs the
		// upgrade.
		old.setVersion(4);
		old.close();

		Cursor c = mResolver.query(RssItemTable.CONTENT_URI, null, null, null, null);
		// The old row is gone and IS_READ exists, so the upgrade rebuilds the table instead of
		// altering it.
		assertEquals(0, c.getCount());
		assertTrue(c.getColumnIndex(RssItemTable.IS_READ) >= 0);
		c.close();
	}
}
