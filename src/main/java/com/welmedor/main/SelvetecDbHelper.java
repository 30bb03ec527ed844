/*
 * Defines the app's local SQLite schema. The helper opens the database file at version 81, and on
 * first open SQLiteOpenHelper calls onCreate, which creates every table in one pass and seeds
 * three small lookup tables with fixed rows. When the stored version is lower, onUpgrade drops
 * each table whose name is entirely upper case and calls onCreate again, so the schema is rebuilt
 * rather than migrated. Both callbacks use the stored Context only to send a log message before
 * rethrowing a failure. Most tables share a text GUID primary key and an IsDeleted flag that
 * defaults to 0.
 */
package com.welmedor.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SelvetecDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Kept only so that both callbacks can pass it to AppUtils2.sendLogInBackground when schema
	 * work fails.
	 */
	private Context context;

	/**
	 * Opens or creates welmedor.db with the default cursor factory (null). SQLiteOpenHelper
	 * compares 81 with the version stored in the file when the database is first opened through
	 * getWritableDatabase or getReadableDatabase. A file stored at a lower version goes through
	 * onUpgrade, which discards the rows of every upper-case table, so raising this number wipes
	 * that data on every device.
	 */
	public SelvetecDbHelper(Context context) {
		super(context, "welmedor.db", null, 81);
		this.context = context;
	}

	/**
	 * Runs when the file has no schema yet, and again from onUpgrade after the drop. Most
	 * statements are plain CREATE TABLE, which fails if the table already exists, so a rebuild
	 * depends on onUpgrade having dropped the upper-case tables first. Statement order matters
	 * only for the seed INSERTs, which must come after the CREATE of their own table.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {		
		try {		
		    // sean_log is lower case, so onUpgrade never drops it and its rows survive an upgrade.
		    // IF NOT EXISTS lets this statement succeed when onCreate runs again with the table
		    // still present. AUTOINCREMENT makes SQLite keep the last fid in sqlite_sequence, so
		    // ids keep rising across rebuilds.
		    db.execSQL("CREATE TABLE IF NOT EXISTS sean_log (fid INTEGER PRIMARY KEY AUTOINCREMENT," 
		    		+ " pTime TIMESTAMP, pText TEXT);");
		    
			// A key/value store: GUID is the primary key, so each key holds at most one VALUE, and
			// a second plain INSERT with the same key fails.
			db.execSQL("CREATE TABLE CONSTANTS (GUID TEXT PRIMARY KEY, VALUE TEXT);");

			db.execSQL("CREATE TABLE CATALOG_ORGANIZATION (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A02 INTEGER DEFAULT 0, A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT, A07 TEXT, A08 TEXT, A09 TEXT, "
					+ "A010 TEXT, A011 TEXT, A012 TEXT, A013 TEXT, A014 TEXT, A015 TEXT, A016 TEXT, A017 TEXT, A018 INTEGER DEFAULT 0, A019 TEXT);");

			// No trigger or default in this schema fills NameUpper or GrpID0, so a row reads NULL
			// there unless the insert supplies the value itself.
			db.execSQL("CREATE TABLE CATALOG_CONTRACTORS (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A05 TEXT, A06 TEXT, A07 TEXT, A08 TEXT, A09 TEXT, A010 INTEGER DEFAULT 0, "
					+ "A011 TEXT, A012 TEXT, A013 TEXT, A014 TEXT, A015 REAL, A016 TEXT, A017 TEXT, A018 INTEGER DEFAULT 0, A019 TEXT, A020 TEXT, "
					+ "A021 INTEGER DEFAULT 0, A022 TEXT, A023 TEXT, GrpID0 TEXT, NameUpper TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTRACTORS_GROUP (" + "GUID TEXT PRIMARY KEY, "
					+ "Name TEXT, ParId TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTRACTORS_STATUS (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A02 TEXT, A03 TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTRACTORS_CATEGORY (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTACT_PERSONS (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 TEXT, A05 TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTACT_INFO (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTACT_INFO_TYPES (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT, A02 TEXT, A03 TEXT);");
			
			db.execSQL("CREATE TABLE CATALOG_TRADE_POINTS (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A02 TEXT, A05 TEXT, A06 TEXT, A07 TEXT, A08 TEXT, A09 REAL," +
					" A010 REAL, A011 INTEGER DEFAULT 0, A012 REAL, A013 INTEGER DEFAULT 0, A022 INTEGER DEFAULT 0, A100 INTEGER DEFAULT 0, A101 TEXT);");
			
			db.execSQL("CREATE TABLE CATALOG_TRADE_POINTS_TYPES (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT);");

			db.execSQL("CREATE TABLE CATALOG_CONTRACTS (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A02 TEXT, A03 TIMESTAMP, A04 TIMESTAMP, "
					+ "A05 TEXT, A06 TEXT, A07 TEXT, A08 REAL, A09 TEXT);");

			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_GROUP_PARENT (" + "GUID TEXT PRIMARY KEY, "
					+ "ParId TEXT, Name TEXT);");

			// категории одной группы
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_GROUP_CATEGORY (" + "GUID TEXT PRIMARY KEY, "
					+ "ParId TEXT, Name TEXT);");

			// Columns are declared out of numeric order, and some numbers are skipped. SQLite
			// gives columns their positions in this declaration order, so code that reads a Cursor
			// by index depends on this exact sequence, while code that reads by column name does
			// not.
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Code TEXT, Name TEXT, A05 TEXT, A06 TEXT, " +
					"A013 TEXT, A039 TEXT, A050 TEXT, A051 TEXT, " +
					"A010 REAL, A049 REAL, A011 REAL, A04 REAL, A08 INTEGER DEFAULT 0, " +
					"A014 INTEGER DEFAULT 0, A015 INTEGER DEFAULT 0, A038 INTEGER DEFAULT 0, A037 INTEGER DEFAULT 0, " +
					"A020 REAL, A021 REAL, A022 REAL, A023 REAL, A024 REAL, A025 REAL, A026 REAL, A027 REAL, "
					+ "A028 REAL, A029 REAL, A030 REAL, A031 REAL, A032 REAL, A033 REAL, A034 REAL, "
					+ "A035 TEXT, A036 REAL, A040 REAL, A041 REAL, A042 TEXT, A043 TEXT, "
					+ "A044 INTEGER DEFAULT 0, A045 INTEGER DEFAULT 0, A046 TIMESTAMP, A048 TEXT, A052 TEXT, "
					+ "A090 INTEGER DEFAULT 0, A092 REAL DEFAULT 0, GrpID0 TEXT, GrpID1 TEXT, NameUpper TEXT);");

			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_INFO (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Name TEXT, A02 TEXT, " +
					"A04 REAL, A020 REAL, A021 REAL, A022 REAL, A023 REAL, A024 REAL, " +
					"A025 REAL, A026 REAL, A027 REAL, A028 REAL, A029 REAL, A030 REAL, " +
					"A031 REAL, A032 REAL, A033 REAL, A034 REAL, A035 REAL, A036 REAL, A037 INTEGER DEFAULT 0, " +
					"A038 INTEGER DEFAULT 0, A039 REAL);");

			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_COMPETITORS (" + "GUID TEXT PRIMARY KEY, Name TEXT, A01 TEXT);");
			
			db.execSQL("CREATE TABLE DOCUMENT_DEBT (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, DT TIMESTAMP, IsPost INTEGER DEFAULT 0, DocNumberPrefix TEXT, DocNumber TEXT, "
					+ "A01 TEXT, A02 TEXT, A03 TEXT, "
					+ "A04 TEXT, A05 TEXT, A06 TIMESTAMP, A07 REAL, "
					+ "A08 TEXT, A011 TEXT, A012 INTEGER DEFAULT 0, "
					+ "A014 INTEGER DEFAULT 0, A015 TEXT, Parent_GUID TEXT);");
			
			db.execSQL("CREATE TABLE CATALOG_UNITS (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, Code TEXT, Name TEXT, A02 REAL, A03 TEXT, A04 REAL);");

			db.execSQL("CREATE TABLE PRICE_TYPE ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Code TEXT, Name TEXT, A02 INTEGER DEFAULT 0);");
			
			db.execSQL("CREATE TABLE DOCUMENT_CATEGORY ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A02 TEXT, A03 TEXT);");
			
			// IsPost, IsGps and A016 default to 0, so a row inserted without them reads 0 rather
			// than NULL. The TIMESTAMP columns get no default and stay NULL unless set.
			db.execSQL("CREATE TABLE DOCUMENT_ORDER (" +
			"GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, " +
			"IsPost INTEGER DEFAULT 0, DocNumberPrefix TEXT, DocNumber TEXT, " +
			"A02 TEXT, A03 TEXT, A04 TEXT, A05 TEXT, A06 REAL, A07 TEXT, " +
			"A071 TEXT, A090 TEXT, A08 REAL, A09 REAL, A010 TIMESTAMP, " +
			"A011 TEXT, A012 TEXT, A013 TEXT, A014 TEXT, A015 TEXT, A021 TIMESTAMP, " +
			"A016 INTEGER DEFAULT 0, A017 TIMESTAMP, A018 TIMESTAMP, A019 TEXT, A020 TEXT, " +
			"A023 TEXT, GUID_BACKPRODUCT TEXT, A091 TEXT, IsGps INTEGER DEFAULT 0, Parent_GUID TEXT);");
			
			// DocID is plain TEXT with no REFERENCES clause, so SQLite enforces no relation
			// between these rows and any header row, and deleting a header leaves these rows in
			// place.
			db.execSQL("CREATE TABLE DOCUMENT_ORDER_PRODUCT (" + "GUID TEXT PRIMARY KEY, "
					+ "DocID TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 REAL, A08 REAL, " +
					"A05 REAL, A09 REAL, A012 REAL, "
					+ "A06 REAL, A010 INTEGER, A07 REAL, A011 TEXT, A014 REAL, A015 TEXT, "
					+ "A016 TEXT, A017 TEXT, A060 TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_MERCH ("
					+ "GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, "
					+ "IsPost INTEGER DEFAULT 0, A01 TEXT, A02 TEXT, A03 TEXT, " +
					"A04 TEXT, A05 TEXT, A07 TEXT, IsGps INTEGER DEFAULT 0, Parent_GUID TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_MERCH_PRODUCT (" + "GUID TEXT PRIMARY KEY, "
					+ "DocID TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 REAL," +
					" A05 REAL);");

			db.execSQL("CREATE TABLE DOCUMENT_ROUTE ("
					+ "GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, "
					+ "IsPost INTEGER DEFAULT 0, DocNumber TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_ROUTE_POINTS (" + "GUID TEXT PRIMARY KEY, " +
					"DocID TEXT, A01 TEXT, A02 TEXT, "
					+ "A03 TIMESTAMP, A04 TEXT, A05 INTEGER DEFAULT 0);");

			db.execSQL("CREATE TABLE DOCUMENT_CASH (GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, " +
					"IsPost INTEGER DEFAULT 0, DocNumber TEXT, A01 TEXT, A02 TEXT, " +
					"A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT, A07 REAL, A08 TEXT, " +
					"A09 TEXT, A011 TEXT, Parent_GUID TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_TASK (GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, " +
					"IsPost INTEGER DEFAULT 0, DocNumber TEXT, A01 TEXT, A02 TEXT, " +
					"A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT, A09 INTEGER DEFAULT 0, A14 INTEGER DEFAULT 0, " +
					"A20 TEXT, A21 TIMESTAMP, A22 TIMESTAMP, Parent_GUID TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_TASK_INFO (GUID TEXT PRIMARY KEY, DocID TEXT, A01 TEXT, A02 TEXT, " +
					"A03 INTEGER DEFAULT 0, A04 TEXT, A10 TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_TASK_STATUS ("
					+ "GUID TEXT PRIMARY KEY, Name TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_TASK_INFO_TYPE ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT, A02 TEXT, GrpID0 TEXT);");
			
			db.execSQL("CREATE TABLE DOCUMENT_TASK_INFO_GROUP (GUID TEXT PRIMARY KEY, Name TEXT, ParId TEXT);");
					
			db.execSQL("CREATE TABLE DOCUMENT_TASK_INFO_TYPE_TYPE ("
					+ "GUID TEXT PRIMARY KEY, Name TEXT);");
			
			// Plain INSERT with fixed GUIDs works here only because the table was created one
			// statement earlier and is empty. After each rebuild the same GUIDs return, so a
			// stored GUID string from this set still matches a row.
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('B483E5F9-95E6-4E2D-B6B2-D5954FCC25AE','СделатьФото');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('061879D3-E400-4CC8-B4F9-999C3399F47C','СовершитьОбмен');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('EADED006-5271-4497-9222-79541D23E3FA','СоздатьДокументЗаказ');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('544B81FD-49DA-453E-9B9C-EEC549CBEF10','СоздатьДокументМерчендайзинг');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('EC84CE42-A9C3-4936-94FB-595EC1E84AEF','СоздатьДокументВозвратТоваров');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('2EC90B5A-56FF-4338-AEAA-2416B8923BF8','СоздатьДокументПКО');");			
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('FDDC6586-FC43-4DE2-9F8A-0F1EFDCE4B31','ВыбратьЗначениеИзСписка');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('23D6533F-F121-4939-9A40-27257371AC26','ВвестиДату');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('A429FB60-A01B-4282-BA56-85721E24257D','ВвестиСтроку');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('19661470-75A6-4EB4-BE94-44924664B3D1','ВвестиЧисло');");
			db.execSQL("INSERT INTO DOCUMENT_TASK_INFO_TYPE_TYPE (GUID, Name) VALUES ('B65C3F4C-6CBE-4675-9685-9F3C62BE199E','ИсполненоНеисполнено');");
			
			db.execSQL("CREATE TABLE DOCUMENT_PAY_TYPE_TYPE ("
					+ "GUID TEXT PRIMARY KEY, Name TEXT);");
			
			// Five fixed rows, seeded the same way as the task info types: the table is created
			// just above, so no primary key can clash.
			db.execSQL("INSERT INTO DOCUMENT_PAY_TYPE_TYPE (GUID, Name) VALUES ('666F1FA8-B78B-0001-9200-88CE8BCECF2B','Наличная');");
			db.execSQL("INSERT INTO DOCUMENT_PAY_TYPE_TYPE (GUID, Name) VALUES ('666F1FA8-B78B-0002-9200-88CE8BCECF2B','Предоплата');");
			db.execSQL("INSERT INTO DOCUMENT_PAY_TYPE_TYPE (GUID, Name) VALUES ('666F1FA8-B78B-0003-9200-88CE8BCECF2B','Кредит');");
			db.execSQL("INSERT INTO DOCUMENT_PAY_TYPE_TYPE (GUID, Name) VALUES ('666F1FA8-B78B-0004-9200-88CE8BCECF2B','Бартер');");
			db.execSQL("INSERT INTO DOCUMENT_PAY_TYPE_TYPE (GUID, Name) VALUES ('666F1FA8-B78B-0005-9200-88CE8BCECF2B','Консигнация');");					
			
			db.execSQL("CREATE TABLE CATALOG_TRADE_HISTORY (" + "GUID TEXT PRIMARY KEY, "
					+ "IsDeleted INTEGER DEFAULT 0, A02 TEXT, A04 TEXT, A07 TEXT, A08 TEXT);");
			
			db.execSQL("CREATE TABLE DOCUMENT_BACKPRODUCT ("
					+ "GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, " +
					"IsPost INTEGER DEFAULT 0, DocNumber TEXT, A01 TEXT, A02 TEXT, " +
					"A03 TEXT, A04 TEXT, A06 TEXT, A09 TEXT, A071 TEXT, IsGps INTEGER DEFAULT 0, Parent_GUID TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_BACKPRODUCT_PRODUCT (GUID TEXT PRIMARY KEY, " +
					"DocID TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 INTEGER DEFAULT 0, " +
					"A05 REAL, A060 TEXT);");
			
			db.execSQL("CREATE TABLE DOCUMENT_FORM_TYPE (GUID TEXT PRIMARY KEY, Name TEXT);");
			
			// Two fixed rows. Like the other seeded tables, this one is upper case, so an upgrade
			// drops it and onCreate reseeds it.
			db.execSQL("INSERT INTO DOCUMENT_FORM_TYPE (GUID, Name) VALUES ('BBD1A6E9-ECA1-4043-9D6B-661DAEA1FD2C','Форма 1');");
			db.execSQL("INSERT INTO DOCUMENT_FORM_TYPE (GUID, Name) VALUES ('C1F49005-FCBD-449B-99A0-1B6C63992240','Форма 2');");		
		
			db.execSQL("CREATE TABLE CATALOG_STORAGE (GUID TEXT PRIMARY KEY, " +
					"IsDeleted INTEGER DEFAULT 0, Code INTEGER DEFAULT 0, Name TEXT, A02 TEXT);");
		
			db.execSQL("CREATE TABLE CATALOG_PHOTOS ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 TEXT);");
			
			db.execSQL("CREATE TABLE PICTURES (GUID TEXT PRIMARY KEY, " +
					"FileName TEXT, Format TEXT, Description TEXT);");
			
			db.execSQL("CREATE TABLE DOCUMENT_PHOTOS (GUID TEXT PRIMARY KEY, DT TIMESTAMP, "
					+ "IsDeleted INTEGER DEFAULT 0, IsPost INTEGER DEFAULT 0, Name TEXT, A01 TEXT, A02 TEXT, " +
					"A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT, A07 TEXT, " +
					"A08 TEXT, A09 TEXT, A010 TEXT, A011 TEXT, A012 TEXT);");

			// Unlike sean_log, this name is upper case, so onUpgrade drops it and its rows are
			// gone after an upgrade. IF NOT EXISTS then matters only when onCreate runs with the
			// table already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS TT_VISIT_LOG (fid INTEGER PRIMARY KEY AUTOINCREMENT," +
				" GUID_TT TEXT, beginTime TIMESTAMP, endTime TIMESTAMP, IsGps INTEGER DEFAULT 0, info TEXT, Visit_GUID TEXT);");
			
			db.execSQL("CREATE TABLE CASH_TYPE ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT);");
			
			db.execSQL("CREATE TABLE CATALOG_VISIT_RESULT ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 INTEGER DEFAULT 0, A02 TEXT);");
			
			db.execSQL("CREATE TABLE DOCUMENT_VISIT (" + "GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, " +
					"IsPost INTEGER DEFAULT 0, DocNumberPrefix TEXT, DocNumber TEXT, " +
					"A01 TEXT, A02 TEXT, A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT, A07 REAL, " +
					"A08 REAL, A09 TIMESTAMP, A010 TIMESTAMP, A011 TIMESTAMP, A012 TEXT, " +
					"IsGps INTEGER DEFAULT 0, IsAuto INTEGER DEFAULT 0);");
					
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS (" +
					"GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, A01 TEXT, A02 TEXT, A03 TEXT, " +
					"A04 INTEGER DEFAULT 0, A05 INTEGER DEFAULT 0);");
			
			db.execSQL("CREATE TABLE CATALOG_REPORTS ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT);");
			
			db.execSQL("CREATE TABLE CATALOG_DELIVERY_TYPE ("
					+ "GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_MOVEMENT ("
					+ "GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, " +
					"IsPost INTEGER DEFAULT 0, DocNumber TEXT, A01 TEXT, A02 TEXT, " +
					"A03 TEXT, A04 TEXT, A05 REAL, A06 TEXT, A09 TEXT, DELIV_TYPE TEXT, " +
					"DELIV_DATE TIMESTAMP, IsGps INTEGER DEFAULT 0, Parent_GUID TEXT);");

			db.execSQL("CREATE TABLE DOCUMENT_MOVEMENT_PRODUCT (" + "GUID TEXT PRIMARY KEY, "
					+ "DocID TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 REAL," +
					" A05 REAL, A06 REAL);");

			// Prices and rests by price type / storage code (import: INSERT OR REPLACE (CtlgID,Code,A01)).
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_PRICE (CtlgID TEXT, Code TEXT, A01 REAL, PRIMARY KEY(CtlgID, Code));");
			// These three tables share the layout of the price table above: many Code rows per
			// CtlgID, but only one row for each (CtlgID, Code) pair.
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_INFO_PRICE (CtlgID TEXT, Code TEXT, A01 REAL, PRIMARY KEY(CtlgID, Code));");
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_REST (CtlgID TEXT, Code TEXT, A01 REAL, PRIMARY KEY(CtlgID, Code));");
			db.execSQL("CREATE TABLE CATALOG_NOMENCLATURE_INFO_REST (CtlgID TEXT, Code TEXT, A01 REAL, PRIMARY KEY(CtlgID, Code));");

			db.execSQL("CREATE TABLE CATALOG_CURRENCY (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Code TEXT, Name TEXT);");

			// Name = the barcode, A01 = nomenclature, A02 = units.
			db.execSQL("CREATE TABLE DOCUMENT_BARCODE (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, "
					+ "A01 TEXT, A02 TEXT);");

			// A01 = date, A03 = subject, A04 = text.
			db.execSQL("CREATE TABLE DOCUMENT_MESSAGE (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, DT TIMESTAMP, "
					+ "IsPost INTEGER DEFAULT 0, A01 TIMESTAMP, A02 TEXT, A03 TEXT, A04 TEXT);");

			// Sales invoices from 1C: A01 organization, A02 contractor, A03 trade point, A04 contract, A07 sum.
			db.execSQL("CREATE TABLE DOCUMENT_REALIZATION (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, DT TIMESTAMP, "
					+ "IsPost INTEGER DEFAULT 0, DocNumber TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 TEXT, A05 TEXT, A06 TEXT, "
					+ "A07 REAL, Parent_GUID TEXT);");
			// As with order lines, DocID is plain TEXT without a constraint, so nothing in SQLite
			// ties these rows to a DOCUMENT_REALIZATION header.
			db.execSQL("CREATE TABLE DOCUMENT_REALIZATION_PRODUCT (GUID TEXT PRIMARY KEY, DocID TEXT, A01 TEXT, A02 TEXT, "
					+ "A03 TEXT, A04 REAL, A05 REAL, A06 REAL, A07 REAL);");

			// Task questions and their answers (A01 = the question).
			db.execSQL("CREATE TABLE CATALOG_QUESTION (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT);");
			db.execSQL("CREATE TABLE CATALOG_ANSWER (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT, A01 TEXT);");

			// Fuel reports and new trade point requests.
			db.execSQL("CREATE TABLE DOCUMENT_FUEL (GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, "
					+ "IsPost INTEGER DEFAULT 0, DocNumber TEXT, Route_GUID TEXT, A01 TEXT, A02 TEXT, A03 TEXT, A04 TEXT, "
					+ "A05 TEXT, A06 TEXT, A07 TEXT, A08 TEXT, A09 TEXT, A010 TEXT, Parent_GUID TEXT);");
			// Simple lookup lists with no seed rows; they start empty after each create or rebuild
			// until rows are written.
			db.execSQL("CREATE TABLE CATALOG_FUEL_CARDS (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT);");
			db.execSQL("CREATE TABLE CATALOG_FUEL_TYPE (GUID TEXT PRIMARY KEY, IsDeleted INTEGER DEFAULT 0, Name TEXT);");
			db.execSQL("CREATE TABLE DOCUMENT_NEW_TRADE_POINTS (GUID TEXT PRIMARY KEY, DT TIMESTAMP, IsDeleted INTEGER DEFAULT 0, "
					+ "IsPost INTEGER DEFAULT 0, DocNumber TEXT, A02 TEXT, A03 TEXT, A04 TEXT, A06 TEXT, A07 TEXT, A011 TEXT, "
					+ "A014 REAL, A015 REAL, A016 INTEGER, A019 TEXT, A020 TEXT, Parent_GUID TEXT);");

		} catch (Exception e) {
			// The exception is logged and thrown again, so SQLiteOpenHelper rolls back and does
			// not record version 81. The schema is built again on the next open.
			AppUtils2.sendLogInBackground("Не создана БД: " + e.getLocalizedMessage(), context);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Rebuilds instead of migrating. Every upper-case table loses all its rows, while lower-case
	 * tables such as sean_log, sqlite_sequence and android_metadata keep theirs. The case test
	 * also keeps SQLite's internal sqlite_sequence out of the DROP statements, which SQLite
	 * refuses for its own sqlite_ tables.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the
			// requested one, so on those calls this test always passes. A direct call with equal
			// versions does nothing.
			if (newVersion > oldVersion) {
				// drop every table whose name is all upper case, then recreate the schema
				Cursor c = db.rawQuery("SELECT tbl_name FROM sqlite_master "
						+ "WHERE type='table'", null);
				
				// The result of moveToFirst is not checked, but the loop is bounded by getCount,
				// so an empty result reads no row.
				c.moveToFirst();
				
				for (int i = 0; i < c.getCount(); i++) {
					// Compares the name with its upper-case form. For example, CATALOG_UNITS
					// upper-cases to itself and is dropped, while sean_log becomes SEAN_LOG,
					// differs, and is kept.
					if (c.getString(0).equals(c.getString(0).toUpperCase())) {
						 // DROP TABLE has no IF EXISTS. Each name comes from sqlite_master inside
						 // the same transaction, so the table exists when it is dropped.
						 db.execSQL("DROP TABLE " + c.getString(0));
					 }
					c.moveToNext();
				}
				
				c.close();
				// Recreates every dropped table and reseeds the lookup rows. Its plain CREATE
				// statements would fail on any upper-case table that survived the loop. A failure
				// inside onCreate is logged there, rethrown, caught again below, and logged a
				// second time under the upgrade message before propagating.
				onCreate(db);
			}
		} catch (Exception e) {
			// A failure here is logged and thrown again. The helper rolls back and does not store
			// the new version, so the upgrade is retried on the next open.
			AppUtils2.sendLogInBackground("Upgrade БД: " + e.getLocalizedMessage(), context);
			throw new RuntimeException(e);
		}

	}

}
