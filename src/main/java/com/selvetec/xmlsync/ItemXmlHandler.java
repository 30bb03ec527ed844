package com.selvetec.xmlsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvetec.sync.TradeLoadTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads goods.xml: categories (&lt;category GUID Name ParGuid Level/&gt;), units (&lt;unit GUID Name/&gt;),
 * goods (&lt;item GUID Name Code Rest Price UnitsGuid CatGuid ParGoodGuid Description Comment/&gt;) and
 * the goods of each trade point (&lt;tt_item GUID Code/&gt;). Goods made on the phone (GUID
 * 00000001-0000-...) are kept until GoodsSyncTask has renamed them.
 */
public final class ItemXmlHandler extends DefaultHandler {
	private static final String[] CATEGORY_FIELDS = {"GUID", "Name", "ParGuid", "Level"};
	private static final String[] UNIT_FIELDS = {"GUID", "Name"};
	private static final String[] GOODS_FIELDS = {"GUID", "Name", "Code", "Rest", "Price", "UnitsGuid", "CatGuid", "ParGoodGuid",
		"Description", "Comment"};
	private static final String[] GOODS_TT_FIELDS = {"GUID", "Code"};

	private final Context context;
	private final TradeLoadTask task;
	private SQLiteDatabase db;
	private int count = 0;

	public ItemXmlHandler(Context context, TradeLoadTask task) {
		this.context = context;
		this.task = task;
	}

	@Override
	public void startDocument() throws SAXException {
		db = AppUtils.tradeDbHelper.getWritableDatabase();
		task.setStatusMessage(context.getString(R.string.goods) + "...");
		db.beginTransaction();
		db.delete("goods_categories", null, null);
		db.delete("goods_units", null, null);
		db.delete("goods", "GUID NOT LIKE '00000001-0000-%'", null);
		db.delete("goods_tt", null, null);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equalsIgnoreCase("category")) {
			db.insertWithOnConflict("goods_categories", null, values(attributes, CATEGORY_FIELDS), SQLiteDatabase.CONFLICT_REPLACE);
		} else if (name.equalsIgnoreCase("unit")) {
			db.insertWithOnConflict("goods_units", null, values(attributes, UNIT_FIELDS), SQLiteDatabase.CONFLICT_REPLACE);
		} else if (name.equalsIgnoreCase("item")) {
			ContentValues cv = values(attributes, GOODS_FIELDS);
			if (cv.getAsString("Name") != null)
				cv.put("NameUpper", cv.getAsString("Name").toUpperCase());
			db.insertWithOnConflict("goods", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			count++;
			if (count % 100 == 0)
				task.reportProgress(5, count);
		} else if (name.equalsIgnoreCase("tt_item")) {
			db.insertWithOnConflict("goods_tt", null, values(attributes, GOODS_TT_FIELDS), SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		db.setTransactionSuccessful();
		db.endTransaction();
		task.reportProgress(5, count);
		gps_timer.logAsync("Загружено товаров: " + Integer.toString(count), 0);
	}

	// A broken file ends the load: its rows are rolled back before the error goes on to TradeLoadTask.
	@Override
	public void fatalError(org.xml.sax.SAXParseException e) throws SAXException {
		if (db != null && db.inTransaction())
			db.endTransaction();
		throw e;
	}

	/** The attributes named by fields, each under its own name as column. */
	static ContentValues values(Attributes attributes, String[] fields) {
		ContentValues cv = new ContentValues();
		for (String field : fields) {
			String value = attributes.getValue(field);
			if (value != null)
				cv.put(field, value);
		}
		return cv;
	}
}
