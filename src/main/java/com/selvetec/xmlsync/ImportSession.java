package com.selvetec.xmlsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvetec.sync.TradeLoadTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports one XML file into one table: every itemTag element under rootTag becomes a row whose
 * columns take the values of the matching attributes. The rows that came from the same file
 * (pPath) are replaced.
 */
public final class ImportSession {
	private final Context context;
	private final String xmlPath;
	private final String table;

	public ImportSession(Context context, String xmlPath, String table) {
		this.context = context;
		this.xmlPath = xmlPath;
		this.table = table;
	}

	public final int importElements(final String rootTag, final String itemTag, final String[] xmlAttrs, final String[] columns,
			final TradeLoadTask task) {
		final SQLiteDatabase db = AppUtils.tradeDbHelper.getWritableDatabase();
		final String fileName = new File(xmlPath).getName();
		final int[] count = {0};
		db.beginTransaction();
		try {
			db.delete(table, "pPath=?", new String[] {fileName});
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.newSAXParser().parse(new File(xmlPath), new DefaultHandler() {
				private boolean inRoot = false;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					String name = localName.length() > 0 ? localName : qName;
					if (name.equalsIgnoreCase(rootTag)) {
						inRoot = true;
					} else if (inRoot && name.equalsIgnoreCase(itemTag)) {
						ContentValues cv = new ContentValues();
						for (int i = 0; i < xmlAttrs.length; i++) {
							String value = attributes.getValue(xmlAttrs[i]);
							if (value != null)
								cv.put(columns[i], value);
						}
						cv.put("pPath", fileName);
						db.insert(table, null, cv);
						count[0]++;
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					String name = localName.length() > 0 ? localName : qName;
					if (name.equalsIgnoreCase(rootTag))
						inRoot = false;
				}
			});
			db.setTransactionSuccessful();
			gps_timer.logAsync("Загружено в " + table + ": " + Integer.toString(count[0]) + " из " + fileName, 0);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.импорта " + fileName + ": " + e.getLocalizedMessage(), 0);
			count[0] = 0;
		} finally {
			db.endTransaction();
		}
		task.setStatusMessage(table + ": " + Integer.toString(count[0]));
		return count[0];
	}
}
