/*
 * Defines the schema and addressing for the RSS item store: the database version and file name,
 * MIME types, content URIs, the UriMatcher path patterns, column names, sort orders and the
 * table's CREATE statement. The provider matches incoming URIs against the PATH_ constants and
 * builds its queries and MIME answers from the rest. A path or column changed here must stay in
 * step with the matching CONTENT_ URI and with CREATE_SQL.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
	
	/**
	 * Raising this makes the helper run onUpgrade on existing installs. Only a 2 to 3 step keeps
	 * the table, so any other bump wipes stored articles.
	 */
	public static final int			DB_VERSION		= 5;
	public static final String		DB_FILE			= "${_team?cap_first}News.db";
	
	public static final String		MIME_DIR_PREFIX		= "vnd.android.cursor.dir";
	public static final String		MIME_ITEM_PREFIX	= "vnd.android.cursor.item";

	
	public static final class RssItemTable implements BaseColumns {
		
		public static final String	TABLE_NAME		= "RSS_ITEM";
		public static final String	MIME_ITEM		= "vnd.zalbevan.rssitem";
		/**
		 * Joined with the prefix, this yields vnd.android.cursor.item/vnd.zalbevan.rssitem, which
		 * getType returns for one-row URIs.
		 */
		public static final String	MIME_TYPE_SINGLE	= MIME_ITEM_PREFIX + "/" + MIME_ITEM;
		public static final String	MIME_TYPE_MULTIPLE	= MIME_DIR_PREFIX + "/" + MIME_ITEM;
		
		public static final Uri		CONTENT_URI			= Uri.parse("content://" + ZenNewsProvider.AUTHORITY
															+ "/rssitems");
		/**
		 * Holds a literal # segment and is used only as a notification target. Actual limited
		 * queries put a number there, e.g. rssitems/limit/20.
		 */
		public static final Uri		CONTENT_LIMIT_URI	= Uri.parse("content://" + ZenNewsProvider.AUTHORITY
															+ "/rssitems/limit/#");
		public static final Uri		CONTENT_MIN_INDEX_URI	= Uri.parse("content://" + ZenNewsProvider.AUTHORITY
															+ "/rssitems/min");
		public static final Uri		CONTENT_MAX_INDEX_URI	= Uri.parse("content://" + ZenNewsProvider.AUTHORITY
															+ "/rssitems/max");
		
		public static final String	PATH_MULTIPLE		= "rssitems";
		public static final String	PATH_SINGLE			= "rssitems/#";
		public static final String	PATH_MULTIPLE_LIMIT	= "rssitems/limit/#";
		
		public static final String	PATH_MIN_INDEX		= "rssitems/min";
		public static final String	PATH_MAX_INDEX		= "rssitems/max";
		
		public static final String	LINK			= "LINK";
		public static final String	TITLE			= "TITLE";
		public static final String	DESCRIPTION		= "DESCRIPTION";
		public static final String	PUB_DATE	 	= "PUB_DATE";
		public static final String	CREATOR			= "CREATOR";
		public static final String	AUTHOR			= "AUTHOR";
		public static final String	CONTENT			= "CONTENT";
		public static final String	CATEGORY		= "CATEGORY";
		public static final String	IS_READ		= "IS_READ";
		
		public static final String	SORT_ORDER_ID_ASC	= _ID + " ASC";
		public static final String	SORT_ORDER_ID_DESC	= _ID + " DESC";
		public static final String	DEFAULT_SORT_ORDER	= PUB_DATE + " DESC, " + TITLE + " ASC";
		
		/**
		 * LINK is UNIQUE and NOT NULL, which backs the provider's lookup by link before each
		 * insert.
		 */
		public static final String	CREATE_SQL			= "CREATE TABLE " + TABLE_NAME
															+ "( " + _ID + " INTEGER PRIMARY KEY, " + TITLE
															+ " TEXT NOT NULL, " + LINK + " TEXT NOT NULL UNIQUE, "
															+ DESCRIPTION + " TEXT, " + PUB_DATE + " TEXT, "
															+ CREATOR + " TEXT, " + AUTHOR + " TEXT, "
															+ CONTENT + " TEXT, " + IS_READ +" BOOLEAN );";
	}
}
