/*
 * Runnable that appends a SQL text to the sean_log table with the local time, cutting it to 512
 * characters first.
 */
package com.welmedor.main;

final class SqlLogRunnable implements Runnable
{
	private final String sql;
	
	SqlLogRunnable(String sql)
	{
		this.sql = sql;
	}
	
	public final void run()
	{
		try
		{
		    String text = sql;
			int len = text.length();
			text = len > 512? text.substring(0, 512) : text;
			// Quotes are doubled after cutting, so the literal still stores at most 512
			// characters; empty text is skipped and any failure is swallowed.
			text = text.replace("'", "''");

			if(text.length()>0)
			{
			    AppUtils2.dbHelper.getWritableDatabase().execSQL("INSERT INTO sean_log(pTime, pText) VALUES(datetime('now','localtime'),'"+text+"');");
			}
		}
		catch (Exception ignored) {}
	}
}
