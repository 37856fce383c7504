/*
 * Stands in for android.util.Log: with DEBUG off, e, w and i add timestamped lines to one shared
 * string capped at 3000 characters, and v and d drop their text.
 */
package com.qualavan.Ezcall;

import java.sql.Date;
import java.text.SimpleDateFormat;

/*
 * Log class is used for the log system.
 */

public class Log 
{	
	static final boolean DEBUG = false;
	static final int CACHE_LIMIT = 3000;
	static final String SEPARATOR = "<br>\n";
	
	static volatile String cache = "";
	
	public static void v(String tag, String string)
	{
		if (DEBUG)
			android.util.Log.v(tag, string);
	}

	public static void d(String tag, String string)
	{
		if (DEBUG)
			android.util.Log.d(tag, string);
	}

	public static void e(String tag, String string)
	{
		if (DEBUG)
			android.util.Log.e(tag, string);
		else
			addEntry("[error] " + string);
	}

	public static void w(String tag, String string)
	{
		if (DEBUG)
			android.util.Log.w(tag, string);
		else
			addEntry("[warn] " + string);
	}

	public static void i(String tag, String string)
	{
		if (DEBUG)
			android.util.Log.i(tag, string);
		else
			addEntry(" " + string);
	}
	
	public synchronized static String getLogCache()
	{
		return cache;
	}
	
	private synchronized static void addEntry(String entry)
	{
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String ts = df.format(new Date(System.currentTimeMillis()));
		// An entry reads like "14:03:07[warn] x<br>\n", and info entries get a leading space
		// instead of a tag.
		cache = cache + ts + entry + SEPARATOR;

		// Whole entries are dropped from the front until the cache fits, so one entry longer than
		// the limit empties it.
		while (cache.length()>CACHE_LIMIT)
		{
			int pos = cache.indexOf(SEPARATOR);
			if (pos<0)
			{
				cache = "";
			} 
			else 
			{
				cache = cache.substring(pos+SEPARATOR.length());
			}
		}
	}
}
