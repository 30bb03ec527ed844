/*
 * Defines and versions the app's local SQLite database and writes exports from it for a given day:
 * an Excel sheet of visits to client points with travel gaps, an XML file of monitoring rows, and
 * XML from any query. The static export and maintenance methods do not use the instance they are
 * called on. They query through AppUtils.tradeDbHelper, and they write under the static
 * tradeDirPath, which the constructor can change. onCreate builds the whole schema and its lookup
 * rows. onUpgrade either patches versions 58 to 60 in place or, for anything older, drops every
 * table and calls onCreate again. updateDuplicateAddresses makes repeated client addresses unique
 * by adding a numbered suffix.
 */
package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TradeDbHelper extends SQLiteOpenHelper {
	/**
	 * Context kept from construction only so that onCreate can show a Toast when the schema fails
	 * to build.
	 */
	private Context appContext;
	/**
	 * Static and mutable, so every export uses whatever value it holds when it runs. Before any
	 * helper is constructed this is the shared external storage path. Names are built by appending
	 * a file name directly, so the value must end with a slash.
	 */
	public static String tradeDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/trade/";

	/**
	 * Database file name and schema version 61. Raising the version means adding a matching step
	 * to onUpgrade and the same change to onCreate, because older databases are rebuilt through
	 * onCreate.
	 */
	public TradeDbHelper(Context context) {
		// database settings
        super(context, "selvetec_trade.db", null, 61);
        this.appContext = context;
        // From API 29 the path moves to the app's own external files directory. The field is
        // static, so this changes the target for all later exports, including those started from
        // other helper instances.
        if (Build.VERSION.SDK_INT >= 29)
			tradeDirPath = context.getExternalFilesDir(null).getAbsolutePath() + "/trade/";
	}
	
	// ---------------------
	// разница между временем fTime и sTime (ЧЧ:ММ) в минутах
	// ---------------------
	private static int timeDiffMinutes(final String sTime, final String fTime) {
		int time_diff = 0;
		try {
			// Only the hours and minutes are read, so "10:40:05" becomes 10*60+40 = 640. A seconds
			// part is ignored.
			String[] startTime = fTime.split(":");
			final int sstime = (Integer.parseInt(startTime[0]) * 60) + Integer
					.parseInt(startTime[1]);
			final String[] stopTime = sTime.split(":");
			final int fftime = (Integer.parseInt(stopTime[0]) * 60) + Integer
					.parseInt(stopTime[1]);
			// The result is fTime minus sTime, despite the variable names. For sTime "10:15:30"
			// and fTime "10:40:05" it is 640 - 615 = 25. A span that crosses midnight comes out
			// negative.
			time_diff = sstime - fftime;
		} catch (Exception e) {
			// On a parse error or a missing part, the error is logged and 0 is returned. The
			// caller then treats the gap as too short for a travel row.
			gps_timer.logAsync("Ошибка timeDiffMinutes: "
					+ e.getLocalizedMessage(), 0);
		}
		return time_diff;
	}

	// ---------------------
	// выгрузка фактов посещений за день в XLS
	// ---------------------
	public static String exportTradeFactToXls(final Context context,
			final String trade_date) {
		String fileName;
		Cursor cursor = null;
		FileOutputStream fos = null;
		try {
			// The file name combines gps_service.lastStatus and the requested date. If the
			// directory is missing, the FileOutputStream throws and the method returns null.
			fileName = tradeDirPath + "trade_fact_" + gps_service.lastStatus
					+ "_" + trade_date + ".xls";
			// Workbook locale is Russian, matching the Cyrillic header and label texts.
			jxl.WorkbookSettings ws = new jxl.WorkbookSettings();
			ws.setLocale(new Locale("ru",
					"RU"));

			File file = new File(fileName);
			fos = new FileOutputStream(file);
			// создание рабочей книги
			jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(fos, ws);
			// создание листа
			jxl.write.WritableSheet sheet = wb.createSheet("First Sheet", 0);

			// Header and totals format: bold, centred, medium border, grey fill.
			jxl.write.WritableFont f1 = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.BOLD);
			jxl.write.WritableCellFormat f1_k = new jxl.write.WritableCellFormat(f1);
			f1_k.setWrap(true);
			f1_k.setAlignment(jxl.format.Alignment.CENTRE);
			f1_k.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.MEDIUM);
			f1_k.setBackground(jxl.format.Colour.GREY_25_PERCENT);

			// Normal format for visit rows with turquoise fill. A row switches to green (f3_k)
			// when the point was already visited earlier that day.
			jxl.write.WritableFont f2 = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 9, jxl.write.WritableFont.NO_BOLD);
			jxl.write.WritableCellFormat f2_k = new jxl.write.WritableCellFormat(f2);
			f2_k.setWrap(true);
			f2_k.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			f2_k.setBackground(jxl.format.Colour.LIGHT_TURQUOISE);

			jxl.write.WritableFont f3 = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 9, jxl.write.WritableFont.NO_BOLD);
			jxl.write.WritableCellFormat f3_k = new jxl.write.WritableCellFormat(f3);
			f3_k.setWrap(true);
			f3_k.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			f3_k.setBackground(jxl.format.Colour.LIGHT_GREEN);
			// White format without wrapping, used for null cells and for the rest of a row after
			// the first null cell.
			jxl.write.WritableFont f4 = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 9, jxl.write.WritableFont.NO_BOLD);
			jxl.write.WritableCellFormat f4_k = new jxl.write.WritableCellFormat(f4);
			f4_k.setWrap(false);
			f4_k.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			f4_k.setBackground(jxl.format.Colour.WHITE);

			// Orange format for column 0, which repeats gps_service.lastStatus on every visit and
			// travel row.
			jxl.write.WritableFont f6 = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 9, jxl.write.WritableFont.NO_BOLD);
			jxl.write.WritableCellFormat f6_k = new jxl.write.WritableCellFormat(f6);
			f6_k.setWrap(false);
			f6_k.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			f6_k.setBackground(jxl.format.Colour.LIGHT_ORANGE);

			// Yellow format for the "Переезд" (travel) rows inserted between visits.
			jxl.write.WritableFont f7 = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 9, jxl.write.WritableFont.NO_BOLD);
			jxl.write.WritableCellFormat f7_k = new jxl.write.WritableCellFormat(f7);
			f7_k.setWrap(false);
			f7_k.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			f7_k.setBackground(jxl.format.Colour.VERY_LIGHT_YELLOW);

			int colCount = 0;
			int rowCount = 0;
			String netcod;
			// Point codes already written to the sheet. A later visit to a code found here is
			// coloured as a repeat.
			ArrayList<String> alreadyWrite = new ArrayList<>();

			final String[] header = { "Мерчендайзер",
					context.getString(R.string.zone_name),
					context.getString(R.string.address), "Время прихода",
					"Время ухода", "Нахождение в ТТ, мин", "Действие",
					"Коментарий" };
			// Each of the 8 header columns gets width 16. The last one, the comment column, is
			// then widened to 32.
			for (colCount = 0; colCount < header.length; colCount++) {
				final int columnWidthPixels = 16;
				sheet.setColumnView(colCount, columnWidthPixels);
				if (colCount == header.length - 1) {
					sheet.setColumnView(colCount, 32);
				}
				sheet.addCell(new jxl.write.Label(colCount, 0, header[colCount], f1_k));
			}

			// Result columns in order: 0 net code, 1 address, 2 start, 3 finish (both HH:MM:SS
			// local time), 4 visit minutes as text, 5 work type name, 6 comment, 7 point code.
			// Rows are those whose sTime date equals the parameter's date after the 'localtime'
			// modifier, sorted by start time.
			cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
					"SELECT clients_tt.tradenet_cod AS net,clients_tt.adress_full AS address,strftime('%H:%M:%S', trade_log.sTime, 'localtime') AS start,strftime('%H:%M:%S', trade_log.fTime, 'localtime') AS finish, CAST(((strftime('%s',fTime)-strftime('%s',sTime))/60) AS TEXT),trade_type.name AS work, trade_log.comment, trade_log.cod_clients_tt AS cod FROM trade_log LEFT JOIN clients_tt ON trade_log.cod_clients_tt=clients_tt.cod LEFT JOIN trade_type ON trade_log.id_trade_type=trade_type.fid WHERE date(sTime)=date(?,'localtime') ORDER BY trade_log.sTime ASC",
					new String[] { String.valueOf(trade_date) });

			int summOflocat = 0;
			int summOfpoint = 0;
			String cLogPTime = null;
			// With no rows, the sheet holds only the header and two totals rows of 0.
			if (cursor!=null && cursor.getCount()>0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					// проверка на повторный визит
					netcod = null;
					// Column 7 is the visited point's code, so repeat detection is per point and
					// not per trade net.
					if (!cursor.isNull(7))
						netcod = cursor.getString(7);

					// rowCount = 1 это первая строка
					rowCount = rowCount + 1;

					// вставим строку, время переезда
					if (cLogPTime != null && cLogPTime != cursor.getString(2))
					{
						// The gap runs from the previous visit's finish to this visit's start. For
						// a finish of 10:15 and a start of 10:40 it is 25 minutes.
						int loc_min = timeDiffMinutes(cLogPTime,
								cursor.getString(2));
						// Gaps of 1 minute or less, and negative gaps, add no row. Otherwise the
						// travel row uses the current rowCount, and the visit moves down one row.
						if (loc_min > 1) {
							sheet.addCell(new jxl.write.Label(0, rowCount,
									gps_service.lastStatus, f6_k));
							sheet.addCell(new jxl.write.Label(1, rowCount, "Переезд", f7_k));
							sheet.addCell(new jxl.write.Label(2, rowCount, "",
									f7_k));
							sheet.addCell(new jxl.write.Label(3, rowCount, cLogPTime,
									f7_k));
							sheet.addCell(new jxl.write.Label(4, rowCount,
									cursor.getString(2),
									f7_k));
							sheet.addCell(new jxl.write.Number(5, rowCount, loc_min,
									f7_k));
							sheet.addCell(new jxl.write.Label(6, rowCount, "",
									f7_k));
							sheet.addCell(new jxl.write.Label(7, rowCount, "Переезд",
									f7_k));
							summOflocat = summOflocat + loc_min;
							rowCount = rowCount + 1;
						}
					}
					// Kept for the next iteration. A null finish time leaves it null, so no travel
					// row follows that visit.
					cLogPTime = cursor.getString(3);

					sheet.addCell(new jxl.write.Label(0, rowCount, gps_service.lastStatus,
							f6_k));
					jxl.write.WritableCellFormat rowStyle = f2_k;
					if (alreadyWrite.contains(netcod))
						rowStyle = f3_k;

					// Cursor column k goes to sheet column k+1, because sheet column 0 holds the
					// status. The point code from column 7 therefore lands in sheet column 8,
					// after the 8 headed columns.
					for (colCount = 0; colCount < cursor.getColumnCount(); colCount++) {
						if (!cursor.isNull(colCount))
						{
							// длительность визита в минутах
							if (colCount == 4) {
								// The duration text is read as an int, added to the in-point total
								// and written as a numeric cell so Excel can sum it.
								summOfpoint += cursor.getInt(colCount);
								sheet.addCell(new jxl.write.Number(colCount + 1,
										rowCount, cursor
												.getInt(colCount),
										rowStyle));
							} else {
								sheet.addCell(new jxl.write.Label(colCount + 1,
										rowCount,
										cursor.getString(colCount),
										rowStyle));
							}
						}
						else {
							// A null value gives an empty white cell. rowStyle is then switched,
							// so every later cell in the same row is white as well.
							sheet.addCell(new jxl.write.Label(colCount + 1,
									rowCount, cursor.getString(colCount),
									f4_k));
							rowStyle = f4_k;
						}
					}

					// The code is added only after the row is written, so the first visit to a
					// point keeps the normal colour.
					if (netcod != null)
						alreadyWrite.add(netcod);
					cursor.moveToNext();
				}
			}

			// The two totals rows come right after the last written row. Both totals are placed in
			// column 5, the minutes column.
			rowCount += 1;
			sheet.addCell(new jxl.write.Label(0, rowCount,
					"Итого на переезд", f1_k));
			sheet.addCell(new jxl.write.Number(5, rowCount, summOflocat, f1_k));
			rowCount += 1;
			sheet.addCell(new jxl.write.Label(0, rowCount,
					"Итого время в точке", f1_k));
			sheet.addCell(new jxl.write.Number(5, rowCount, summOfpoint, f1_k));

			// конец
			wb.write();
			// The workbook is written and closed before the stream. Any failure up to here returns
			// null.
			wb.close();
		} catch (Throwable e) {
			fileName = null;
			gps_timer.logAsync("Ошибка trade_log_to_XLS_97: " + e.getLocalizedMessage(), 0);
		}
		// Closing the stream and the cursor happens outside the try, so it runs on both success
		// and failure.
		if (fos != null) try { fos.close(); } catch (Exception closeExcp) { }

		if (cursor!=null) cursor.close();
		return fileName;
	}

	/**
	 * Выгрузить мониторинг в XML
	 * @param trade_date день выгрузки
	 * @return имя выгруженного файла
	 */
	public static String exportMonitoringToXml(final String trade_date) {
		String fileName = null;
		FileOutputStream fos = null;
		Cursor cursor = null;
		try {
			// Joins each monitored goods row to its monitoring document and keeps documents whose
			// DT date text equals trade_date. The parameter must therefore be "YYYY-MM-DD".
			String sqlText = "SELECT strftime('%Y-%m-%d %H:%M:%S',T2.DT) AS DATE, T2.TT_COD AS TT, T1.GoodGUID AS PRODUCT, T1.PRICE AS PRICE, T1.REST AS REST, T1.FACE AS FACE, T1.REFUND AS REFUND FROM monitoring_goods AS T1 LEFT JOIN monitoring AS T2 ON T2.GUID=T1.DocGUID WHERE strftime('%Y-%m-%d',T2.DT)=? ORDER BY T2.DT";
			cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sqlText, new String[] { String.valueOf(trade_date) });
			// With no rows, no file is created and null is returned.
			if (cursor!=null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fileName = tradeDirPath + "monitoring_" + trade_date + ".xml";
				BufferedWriter writer;
				// The file is overwritten, not appended. The stream uses the platform default
				// charset, which on Android is UTF-8 and so matches the declaration written next.
				fos = new FileOutputStream(fileName, false);
				writer = new BufferedWriter(new OutputStreamWriter(fos));

				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				writer.newLine();
				writer.write("<" + "monitoring" + ">");
				writer.newLine();

				for (int i = 0; i < cursor.getCount(); i++) {
					writer.write("\t<" + "item" + ">");
					writer.newLine();
					for (int k = 0; k < cursor.getColumnCount(); k++) {
						// Tag names are the lower-cased column aliases, giving tags such as date,
						// tt, product and price. A row with PRICE 12.5 gives
						// "<price>12.5</price>".
						writer.write("\t\t<" + cursor.getColumnName(k).toLowerCase() + ">");
						// A null value gives an empty element. Other values are HTML-escaped so
						// characters like < and & cannot break the XML.
						if (!cursor.isNull(k))
							writer.write(TextUtils.htmlEncode(cursor
									.getString(k)));
						writer.write("</" + cursor.getColumnName(k).toLowerCase() + ">");
						writer.newLine();
					}
					writer.write("\t</" + "item" + ">");
					writer.newLine();
					cursor.moveToNext();
				}

				writer.write("</" + "monitoring" + ">");
				writer.flush();
				writer.close();
			}
		} catch (Throwable e) {
			// fileName was already set before writing, so it is reset here so that a partial file
			// is never reported as a success.
			fileName = null;
			gps_timer.logAsync("Ошибка monitoring_to_XML: " + e.getLocalizedMessage(),
					0);
		}
		if (fos != null) try { fos.close(); } catch (Exception closeExcp) { }
		if (cursor!=null) cursor.close();
		return fileName;
	}

	/**
	 * Выгрузка результата запроса в XML
	 * @param SQLiteText sql-запрос для выгрузки
	 * @param FileName куда выгружать
	 * @param MainTag обертка вокруг данных, ее имя (например, trade)
	 * @param SecondTag имя данных (например, item)
	 * @return имя выгруженного файла или null, если данных нет
	 */
	public static String exportTableToXml(final String SQLiteText, final String FileName, final String MainTag, final String SecondTag) {
		String fileName = null;
		FileOutputStream fos = null;
		Cursor cursor = null;
		try {
			// The query runs without bound arguments, so any values must already be inside
			// SQLiteText.
			cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(SQLiteText, null);
			// An empty result writes nothing and returns null, so callers can tell "no data" from
			// success only by the null.
			if (cursor!=null && cursor.getCount() > 0) {
				BufferedWriter writer;
				fos = new FileOutputStream(FileName, false);
				writer = new BufferedWriter(new OutputStreamWriter(fos));

				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				writer.newLine();
				writer.write("<" + MainTag + ">");
				writer.newLine();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					writer.write("\t<" + SecondTag + ">");
					writer.newLine();
					for (int k = 0; k < cursor.getColumnCount(); k++) {
						// Column names are used as tags exactly as returned, with no lower-casing.
						// Query aliases must therefore be valid XML names.
						writer.write("\t\t<" + cursor.getColumnName(k) + ">");
						if (!cursor.isNull(k))
							writer.write(TextUtils.htmlEncode(cursor
									.getString(k)));
						writer.write("</" + cursor.getColumnName(k) + ">");
						writer.newLine();
					}
					writer.write("\t</" + SecondTag + ">");
					writer.newLine();
					cursor.moveToNext();
				}
				writer.write("</" + MainTag + ">");
				writer.flush();
				writer.close();
				// Set only after the writer is flushed and closed, so a non-null result means the
				// whole file was written.
				fileName = FileName;
			}
		} catch (Throwable e) {
			fileName = null;
			gps_timer.logAsync("Ошибка tradetable_to_XML: " + e.getLocalizedMessage(),
					0);
		}
		if (fos != null) try { fos.close(); } catch (Exception closeExcp) { }
		if (cursor!=null) cursor.close();
		return fileName;
	}

	// создание таблиц
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		try {
			// All statements share one try. If one fails, the error is shown, logged and rethrown,
			// so SQLiteOpenHelper rolls back and does not record the version.
			db.execSQL("CREATE TABLE tradenet (fid INTEGER PRIMARY KEY AUTOINCREMENT, cod TEXT UNIQUE, name TEXT 'Без названия', name_official TEXT, tradenet_type INTEGER, inn TEXT, kpp TEXT, okpo TEXT, comment TEXT, address_fact TEXT, address_official TEXT, phones TEXT, mails TEXT, contact TEXT, bank_rc TEXT, bank_name TEXT, longitude REAL, latitude REAL, pPath TEXT, isUser INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE clients_tt (fid INTEGER PRIMARY KEY AUTOINCREMENT, cod TEXT UNIQUE, tradenet_cod TEXT, name TEXT, adress_full TEXT DEFAULT 'Без адреса', longitude REAL, latitude REAL, radius REAL DEFAULT 0, tt_type INTEGER, comment TEXT, area REAL, kassa INTEGER, otdel TEXT, contact TEXT, phones TEXT, times_dost TEXT, pPath TEXT, isUser INTEGER DEFAULT 0);");
			// таблица видов работ
			db.execSQL("CREATE TABLE trade_type (fid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);");
			// таблица для учета фактов посещения т.с.
			db.execSQL("CREATE TABLE trade_log (fid INTEGER PRIMARY KEY AUTOINCREMENT, cod_clients_tt TEXT, id_trade_type INTEGER, sTime TIMESTAMP DEFAULT NULL, fTime TIMESTAMP DEFAULT NULL, comment TEXT DEFAULT '', cell_list TEXT DEFAULT NULL, is_gps INTEGER DEFAULT 0, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, is_send INTEGER DEFAULT 0);");
			// task_id is created here for new databases and added by onUpgrade for versions 58 to
			// 60, so both paths end with the same columns.
			db.execSQL("CREATE TABLE photo_log (fid INTEGER PRIMARY KEY AUTOINCREMENT, cod_clients_tt TEXT, pTime TIMESTAMP DEFAULT NULL, pPath TEXT, comment TEXT DEFAULT '', longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, photo_type INTEGER DEFAULT 0, goods_guid TEXT, task_id INTEGER DEFAULT 0);");
			// таблица для посещений
			db.execSQL("CREATE TABLE plan_log (fid INTEGER PRIMARY KEY AUTOINCREMENT, cod_clients_tt TEXT, pTime TIMESTAMP, pFromTime TIMESTAMP, pToTime TIMESTAMP, pStatus INTEGER DEFAULT 0, pPath TEXT, info TEXT, route TEXT);");
			// сообщения, mtype - тип сообщения
			db.execSQL("CREATE TABLE trade_message (fid INTEGER PRIMARY KEY AUTOINCREMENT, mtype INTEGER, mdate TIMESTAMP, message TEXT, is_process INTEGER DEFAULT 0, priority INTEGER DEFAULT 0, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, author TEXT DEFAULT '');");
			// task_id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so rows are expected
			// to arrive with their own ids.
			db.execSQL("CREATE TABLE trade_task (task_id INTEGER PRIMARY KEY, tt_id INTEGER DEFAULT NULL, good_id INTEGER DEFAULT NULL, form_id INTEGER DEFAULT NULL, user_name TEXT, tt_code TEXT DEFAULT NULL, code TEXT, priority INTEGER DEFAULT 0, create_date TIMESTAMP, term_date TIMESTAMP, message TEXT, description TEXT, finish_date TIMESTAMP DEFAULT NULL, finish_message, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, is_send INTEGER DEFAULT 0);");
			// Writing the same (task_id, id) pair again replaces the old row instead of failing.
			db.execSQL("CREATE TABLE trade_task_param (task_id INTEGER, id TEXT, label TEXT, value TEXT, UNIQUE (task_id, id) ON CONFLICT REPLACE)");
			db.execSQL("CREATE TABLE call_log (fid INTEGER PRIMARY KEY AUTOINCREMENT, is_send INTEGER DEFAULT 0, call_type INTEGER, phone TEXT, time_ring TIMESTAMP, time_start TIMESTAMP, time_end TIMESTAMP, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0);");
			db.execSQL("CREATE TABLE goods_categories (GUID TEXT PRIMARY KEY, Name TEXT, ParGuid TEXT, Level INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE goods_units (GUID TEXT PRIMARY KEY, Name TEXT);");
			db.execSQL("CREATE TABLE goods (GUID TEXT PRIMARY KEY, Name TEXT, Code TEXT, Rest REAL DEFAULT 0, Price REAL DEFAULT 0, UnitsGuid TEXT, CatGuid TEXT, ParGoodGuid TEXT, NameUpper TEXT, Description TEXT, Comment TEXT);");
			db.execSQL("CREATE TABLE goods_tt (GUID TEXT, Code TEXT,  PRIMARY KEY (GUID, Code));");
			// таблица мониторинга
			db.execSQL("CREATE TABLE monitoring (GUID TEXT PRIMARY KEY, DT TIMESTAMP, TT_COD TEXT);");
			// A second goods row for the same document and product is dropped silently. The first
			// values are kept.
			db.execSQL("CREATE TABLE monitoring_goods (GUID TEXT PRIMARY KEY, DocGUID TEXT, GoodGUID TEXT, PRICE REAL DEFAULT 0, REST REAL DEFAULT 0, FACE REAL DEFAULT 0, REFUND REAL DEFAULT 0, UNIQUE (DocGUID, GoodGUID) ON CONFLICT IGNORE);");
			// Cost routes
			db.execSQL("CREATE TABLE cost_route (fid INTEGER PRIMARY KEY AUTOINCREMENT, sTime TIMESTAMP DEFAULT NULL, fTime TIMESTAMP DEFAULT NULL, rideType INTEGER DEFAULT 0, region INTEGER DEFAULT 0, is_send INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE cost_route_points (fid INTEGER PRIMARY KEY AUTOINCREMENT, route_id INTEGER, pTime TIMESTAMP, route_cost REAL, mileage REAL, fuel_cost REAL, cod_clients_tt TEXT DEFAULT NULL, comment TEXT DEFAULT NULL);");
			db.execSQL("CREATE TABLE cost_route_ab_log (fid INTEGER PRIMARY KEY AUTOINCREMENT, cTime TIMESTAMP, uTime TIMESTAMP, cod_clients_tt TEXT, comment TEXT);");
			// UB
			db.execSQL("CREATE TABLE tasks_ub_debt (id INTEGER PRIMARY KEY, user_debt_id INTEGER, debtor TEXT, debtor_top TEXT);");
			// The defaults status 3 and priority 2 refer to the rows seeded below into
			// tasks_ub_status and tasks_ub_priority.
			db.execSQL("CREATE TABLE tasks_ub (id INTEGER PRIMARY KEY, debt_id INTEGER, user_task_id INTEGER, begin TIMESTAMP, end TIMESTAMP, type INTEGER, info TEXT DEFAULT NULL, comment TEXT DEFAULT NULL, status INTEGER DEFAULT 3, priority INTEGER INTEGER DEFAULT 2, employee_comment TEXT DEFAULT NULL);");
			db.execSQL("CREATE TABLE tasks_ub_type (id INTEGER PRIMARY KEY, title TEXT);");
			db.execSQL("CREATE TABLE tasks_ub_status (id INTEGER PRIMARY KEY, title TEXT);");
			db.execSQL("CREATE TABLE tasks_ub_priority (id INTEGER PRIMARY KEY, title TEXT);");
			db.execSQL("CREATE TABLE tasks_ub_log (id INTEGER PRIMARY KEY, eventTime TIMESTAMP, eventCode INTEGER, eventValue INTEGER);");
			db.execSQL("CREATE TABLE tasks_ub_media (id INTEGER PRIMARY KEY AUTOINCREMENT, debt_id INTEGER, mediatype INTEGER, stamp TIMESTAMP, path TEXT, comment TEXT DEFAULT NULL, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0);");
			// INSERT FIRST DATA
			db.execSQL("INSERT INTO trade_type (name) VALUES('Мерчандайзинг');");
			db.execSQL("INSERT INTO trade_type (name) VALUES('Мониторинг');");
			db.execSQL("INSERT INTO trade_type (name) VALUES('Мерчандайзинг/Мониторинг');");
			// типы задач
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(10, 'Визит домой');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(11, 'Визит к должнику');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(12, 'Визит на работу');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(13, 'Осмотр объекта ипотеки');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(14, 'Открыть УД');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(15, 'Проведение описи имущества');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(16, 'Проведение переговоров с должником');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(100, 'Прочее');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(101, 'Задача RM2');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(102, 'РМ2 - Выезд');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(103, 'РМ2 - Правонарушения');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(104, 'РМ2 - Книжка');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(105, 'РМ2 - Бизнес');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(106, 'РМ2 - Авторитет');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(107, 'РМ2 - Проверка доп. имущества');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(108, 'РМ2 - Проверка места работы');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(109, 'РМ2 - УД');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(20, 'Актуализация юридического статуса');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(21, 'Сопровождение сделки');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(22, 'Устранение просрочки по юридическому процессу');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(23, 'Участие в судебном заседании');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(201, 'Получение доверенности на реализацию');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(202, 'Подготовка документов на снятие обременений');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(203, 'Изготовление нотариальной доверенности на сделку');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(204, 'Запрос копий документов КД из архива');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(205, 'Запрос оригиналов документов КД из архива');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(206, 'Подготовка ответа на запрос должника/представителя');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(207, 'Привлечь новых участников');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(208, 'Инициировать новый процесс');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(209, 'Создать новый шаблон письма');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(210, 'Подать исполнительный документ');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(211, 'Отправить письмо должнику');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(212, 'Предоставить документы');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(213, 'РМ2 - ГИС');");
			db.execSQL("INSERT INTO tasks_ub_type (id, title) VALUES(214, 'KPI');");
			// статусы
			db.execSQL("INSERT INTO tasks_ub_status (id, title) VALUES(0, 'В ОЖИДАНИИ');");
			db.execSQL("INSERT INTO tasks_ub_status (id, title) VALUES(1, 'В ПРОЦЕССЕ');");
			db.execSQL("INSERT INTO tasks_ub_status (id, title) VALUES(2, 'НЕ НАЧАЛОСЬ');");
			db.execSQL("INSERT INTO tasks_ub_status (id, title) VALUES(3, 'ПРИНЯТО ВО ВНИМАНИЕ РС');");
			db.execSQL("INSERT INTO tasks_ub_status (id, title) VALUES(4, 'ВЫПОЛНЕНО  РС');");
			db.execSQL("INSERT INTO tasks_ub_status (id, title) VALUES(5, 'ОТЛОЖЕНА');");
			// приоритеты
			db.execSQL("INSERT INTO tasks_ub_priority (id, title) VALUES(0, 'НЕ СРОЧНО');");
			db.execSQL("INSERT INTO tasks_ub_priority (id, title) VALUES(1, 'НИЗКИЙ');");
			db.execSQL("INSERT INTO tasks_ub_priority (id, title) VALUES(2, 'ОБЫЧНЫЙ');");
			db.execSQL("INSERT INTO tasks_ub_priority (id, title) VALUES(3, 'ВЫСОКИЙ');");
			// анкеты
			db.execSQL("CREATE TABLE form_category (id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER, enabled INTEGER, position INTEGER);");
			db.execSQL("CREATE TABLE form (id INTEGER PRIMARY KEY, name TEXT, category_id INTEGER, enabled INTEGER, position INTEGER);");
			db.execSQL("CREATE TABLE form_section (id INTEGER PRIMARY KEY, name TEXT, form_id INTEGER, enabled INTEGER, position INTEGER);");
			db.execSQL("CREATE TABLE form_block (id INTEGER PRIMARY KEY, name TEXT, section_id INTEGER, enabled INTEGER, position INTEGER);");
			db.execSQL("CREATE TABLE form_question (id INTEGER PRIMARY KEY, question TEXT, block_id INTEGER, answer_type INTEGER, answer_count INTEGER, description TEXT, comment TEXT, required INTEGER, enabled INTEGER, position INTEGER);");
			db.execSQL("CREATE TABLE form_question_answer (id INTEGER PRIMARY KEY, answer TEXT, question_id INTEGER, answer_subtype INTEGER, position INTEGER);");
			db.execSQL("CREATE TABLE form_result (id INTEGER PRIMARY KEY AUTOINCREMENT, form_id INTEGER, begin TIMESTAMP DEFAULT NULL, end TIMESTAMP DEFAULT NULL, upload TIMESTAMP DEFAULT NULL, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, tt_code TEXT, task_id INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE form_result_log (id INTEGER PRIMARY KEY AUTOINCREMENT, result_id INTEGER, question_id INTEGER, answer_id INTEGER, answer_comment TEXT);");
			db.execSQL("CREATE TABLE iloan_log (id INTEGER PRIMARY KEY AUTOINCREMENT, dealNo TEXT, deliveryCode TEXT, insert_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, address TEXT, comment TEXT, send_time TIMESTAMP DEFAULT NULL);");
			// Also created by onUpgrade for version 58, so it must stay in both places.
			db.execSQL("CREATE TABLE getstatusdocuments (cod_clients_tt TEXT PRIMARY KEY, counter INTEGER DEFAULT 0);");
		} catch (Throwable e) {
			// Reports the failure on screen through the Context from the constructor, then logs it
			// before rethrowing.
			Toast.makeText(appContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			gps_timer.logAsync("Не создана БД: " + e.getLocalizedMessage(), 0);
			throw new RuntimeException(e);
		}
	}
	
	// обновление базы
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		try {
			// Versions 58 and later are patched in place and keep their data. For example, 58 gets
			// both steps, while 59 and 60 get only the new column.
			if (oldVersion>= 58)
			{
				if (oldVersion == 58) db.execSQL("CREATE TABLE getstatusdocuments (cod_clients_tt TEXT PRIMARY KEY, counter INTEGER DEFAULT 0);");
				if (oldVersion < 61) db.execSQL("ALTER TABLE photo_log ADD COLUMN task_id INTEGER DEFAULT 0;");
			}
			else // старые версии: пересоздание всех таблиц
			{
				// Older versions lose all data: every table is dropped and the current schema is
				// rebuilt.
				if (newVersion > oldVersion) {
					String delTableQuery = "SELECT tbl_name FROM sqlite_master WHERE type='table'";

					// Lists every table in sqlite_master, including SQLite's internal ones.
					Cursor cursor = db.rawQuery(delTableQuery, null);
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						try {
							// A table that cannot be dropped, such as the internal
							// sqlite_sequence, makes this statement throw. The inner catch skips
							// it, so the loop continues.
							db.execSQL("DROP TABLE " + cursor.getString(0));
						} catch (Exception delExcp) { }
						cursor.moveToNext();
					}
					cursor.close();
					// Rebuilds the full schema and seed data in the now empty database, so
					// onCreate must always describe the latest version.
					onCreate(db);
				}
			}
		} catch (Exception upE) {
			// The exception is rethrown, so the new version is not recorded and the upgrade is
			// retried on the next open.
			gps_timer.logAsync("Upgrade БД: " + upE.getLocalizedMessage(), 0);
			throw new RuntimeException(upE);
		}
	}

	/**
	 * Для клиентов с одинаковыми сетью и адресом дописывает в адрес
	 * порядковый номер в скобках
	 */
	public static void updateDuplicateAddresses() {
		// The two lists run in parallel: entry i pairs a row fid with the number to append to its
		// address.
		Cursor cursor = null;
		List<Integer> updListFid = new ArrayList<>();
		List<Integer> updListCount = new ArrayList<>();
		try {
			/*
			 * поиск дублей по сети и адресу
			 */
			cursor = AppUtils.tradeDbHelper.getReadableDatabase()
					.rawQuery("SELECT a.fid as fid,a.tradenet_cod as tradenet_cod,a.adress_full as adress_full FROM clients_tt a INNER JOIN (SELECT tradenet_cod, adress_full, COUNT(*) AS CountOf FROM clients_tt GROUP BY tradenet_cod, adress_full HAVING COUNT(*)>1) b ON a.tradenet_cod=b.tradenet_cod and a.adress_full=b.adress_full order by tradenet_cod, adress_full, fid", null);
			if (cursor!=null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int counter;
				int fid;
				String netcod;
				String adr;
				String lastNet="";
				String lastAdr="";
				counter = 0;
				for (int i = 0; i < cursor.getCount(); i++) {
					fid = cursor.getInt(0);
					netcod = cursor.getString(1);
					adr = cursor.getString(2);
					// The counter restarts at 1 for each new pair. It numbers rows within a group
					// in fid order.
					if (netcod.equals(lastNet) && adr.equals(lastAdr) ) counter += 1;
					else { counter = 1; lastAdr=adr; lastNet = netcod; }
					updListFid.add(fid);
					updListCount.add(counter);
					cursor.moveToNext();
				}
				// The read cursor is closed before any update runs. The updates then use the
				// writable database.
				cursor.close();
			}

			for (int i=0;i < updListFid.size();i++)
			{
				// дописываем скобки со счетчиком
				String sqlUpdate = "UPDATE clients_tt SET adress_full=adress_full || ' (" + Integer.toString(updListCount.get(i)) + ")' WHERE fid=" + Integer.toString(updListFid.get(i));
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sqlUpdate);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ошибка updateDuplicateAdress: " + e.getLocalizedMessage(), 0);
		}
		// Covers the path where the query succeeded but an exception happened before the cursor
		// was closed inside the try.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

}
