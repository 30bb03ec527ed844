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
 * Reads clients_tt.xml: trade nets (&lt;tradenet .../&gt;) and trade points (&lt;tt .../&gt;), each
 * field an attribute named as its column. Rows loaded from the server (isUser=0) are replaced;
 * points the agent created himself (isUser&gt;0) stay until the server sends them back.
 */
public final class ClientXmlHandler extends DefaultHandler {
	private static final String[] TRADENET_FIELDS = {"cod", "name", "name_official", "tradenet_type", "inn", "kpp", "okpo",
		"comment", "address_fact", "address_official", "phones", "mails", "contact", "bank_rc", "bank_name", "longitude", "latitude"};
	private static final String[] TT_FIELDS = {"cod", "tradenet_cod", "name", "adress_full", "longitude", "latitude", "radius",
		"tt_type", "comment", "area", "kassa", "otdel", "contact", "phones", "times_dost"};

	private final Context context;
	private final String path;
	private final TradeLoadTask task;
	private SQLiteDatabase db;
	private int count = 0;

	public ClientXmlHandler(Context context, String path, TradeLoadTask task) {
		this.context = context;
		this.path = path;
		this.task = task;
	}

	@Override
	public void startDocument() throws SAXException {
		db = AppUtils.tradeDbHelper.getWritableDatabase();
		task.setStatusMessage(context.getString(R.string.trade_clients) + "...");
		db.beginTransaction();
		db.delete("tradenet", "isUser=0", null);
		db.delete("clients_tt", "isUser=0", null);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equalsIgnoreCase("tradenet")) {
			db.insertWithOnConflict("tradenet", null, values(attributes, TRADENET_FIELDS), SQLiteDatabase.CONFLICT_REPLACE);
		} else if (name.equalsIgnoreCase("tt")) {
			db.insertWithOnConflict("clients_tt", null, values(attributes, TT_FIELDS), SQLiteDatabase.CONFLICT_REPLACE);
			count++;
			if (count % 100 == 0)
				task.reportProgress(3, count);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		db.setTransactionSuccessful();
		db.endTransaction();
		task.reportProgress(3, count);
		gps_timer.logAsync("Загружено ТТ: " + Integer.toString(count) + " из " + path, 0);
	}

	// A broken file ends the load: its rows are rolled back before the error goes on to TradeLoadTask.
	@Override
	public void fatalError(org.xml.sax.SAXParseException e) throws SAXException {
		if (db != null && db.inTransaction())
			db.endTransaction();
		throw e;
	}

	private static ContentValues values(Attributes attributes, String[] fields) {
		ContentValues cv = ItemXmlHandler.values(attributes, fields);
		cv.put("isUser", 0);
		return cv;
	}
}
