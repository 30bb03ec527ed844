/*
 * Builds an on-screen report table off the UI thread. onPreExecute shows a non-cancelable spinner
 * and records the screen width. doInBackground runs doReport, which queries order tables for a
 * date range and fills two view fields: reportTable for the data and totals rows, and totalRow for
 * the column header. onPostExecute swaps both into the layout, dismisses the spinner, and, if
 * doReport returned a message, shows it and finishes the activity. Only the trademark report type
 * adds rows; any other type yields an empty table and an empty header.
 */
package com.welmedor.main;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ReportTask extends AsyncTask<Object, Object, Object> {

	final ReportActivity activity;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Filled by doReport and read in onPostExecute: totalRow holds the column header row for the
	 * separate report_header table, while reportTable holds the data rows and the totals row.
	 */
	private TableRow totalRow;
	private TableLayout reportTable;

	private int reportType;
	/**
	 * Display width in pixels, set in onPreExecute before doReport uses it to widen the columns.
	 */
	private float screenWidth;

	private SimpleDateFormat dateFormat;
	private SimpleDateFormat shortDateFormat;
	private DecimalFormat mDecimalFormat;
	
	public ReportTask(ReportActivity context, int reportType) {
		activity = context;
		progressDialog = null;
		reportTable = null;
		totalRow = null;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		shortDateFormat = new SimpleDateFormat("dd.MM.yy");
		mDecimalFormat = new DecimalFormat("#0.00");
		this.reportType = reportType;
	}
	
	/**
	 * Expects params[0] as the start date and params[1] as the end date. Returns null on success
	 * or a user message when no data exists, in which case totalRow stays null.
	 */
	private String doReport(Date... params) {
		Date dateFrom = params[0];
		Date dateTo = params[1];

		float dp_scale = activity.getResources().getDisplayMetrics().density;
		// 3 dp converted to pixels, used as cell side padding; for example, density 2 gives 6.
		int sdp5 = Math.round(3 * dp_scale);

		//определяем ширину и наименования колонок
		String[] columnNames = new String[0];
		// Widths are in dp and are multiplied by density when applied; with no matching report
		// type both arrays stay empty.
		Integer[] columnWidths = new Integer[0];
		
		//строим сам отчет как таблицу
		reportTable = new TableLayout(activity);
		reportTable.setGravity(Gravity.TOP);
		
		String query = "";
		String[] myProducts;
		
		if (reportType==StringIds2.report_trademarks) {
			// Collects every distinct unit name used by order lines in the range. DT is compared
			// as text, so the bounds cover whole days only if DT holds 'yyyy-MM-dd HH:mm:ss'
			// strings.
			query = "SELECT DISTINCT T2.Name FROM DOCUMENT_ORDER_PRODUCT AS T1 LEFT JOIN DOCUMENT_ORDER AS T0 ON T0.GUID=T1.DocID LEFT JOIN CATALOG_UNITS AS T2 ON T2.GUID=T1.A03 WHERE T0.DT>='"+dateFormat.format(dateFrom)+" 00:00:00' AND T0.DT<='"+dateFormat.format(dateTo)+" 23:59:59'";
			myProducts = AppUtils2.getTableStringArray(activity, query);
			//если нет ни одного товара в отчетах, то выводим сообщение и выходим
			if (myProducts.length==0) { return activity.getString(StringIds2.report) + ": " + activity.getString(StringIds2.no_data).toLowerCase(); }
			
			// Three fixed columns (group, sum, count) come first, then one column per unit name,
			// in myProducts order.
			columnNames = new String[myProducts.length + 3];
			columnWidths = new Integer[myProducts.length + 3];
			
			columnNames[0] = activity.getString(StringIds2.col_group);
			columnNames[1] = shortDateFormat.format(dateFrom) + " - " + shortDateFormat.format(dateTo);
			columnNames[2] = activity.getString(StringIds2.col_count);
			columnWidths[0] = 120;
			columnWidths[1] = 50;
			columnWidths[2] = 25;
			
			double[] tmrsSum = new double[myProducts.length];
			for (int i=0; i<myProducts.length; i++) {
				//единицы измерения
				columnNames[i+3] = myProducts[i];
				columnWidths[i+3] = 25;
				//стартовые значения сумм по колонкам
				tmrsSum[i] = 0;
			}
			
			float actualWidth = 0;
			for (int i=0; i<columnNames.length; i++) { actualWidth = actualWidth + columnWidths[i]*dp_scale; }
			
			if (screenWidth>actualWidth) {
				// Spare pixels are spread evenly as dp per column: at density 2, widths
				// 120+50+25+25+25=245 dp (490 px) on a 1080 px screen give (1080-490)/5/2 = 59 dp
				// more each.
				float addWidth = ((screenWidth-actualWidth)/columnNames.length)/dp_scale;
				for (int i=0; i<columnNames.length; i++) { columnWidths[i] += Math.round(addWidth); }
			}

			//далее строим запрос
			
			//определяем название группы
			String tmrsGroup = "LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T4 ON T4.GUID=T3.GrpID0 LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T5 ON T5.GUID=T4.ParId LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T6 ON T6.GUID=T5.ParId ";
			
			// With version code 31 and grouping mode 1, groups are walked through the category
			// hierarchy via GrpID1 instead of the parent hierarchy via GrpID0.
			if ((AppUtils2.getVersionCode(activity)==31) && (PrefsTrade.getGroupingMode(activity)==1)) {
				tmrsGroup = "LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T4 ON T4.GUID=T3.GrpID1 LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T5 ON T5.GUID=T4.ParId LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T6 ON T6.GUID=T5.ParId ";
			}
			
			query = "SELECT ";
			// The row label is the highest of up to three ancestor groups whose name starts with
			// 'ТМ', checked in the order T6, T5, T4; rows without such a group fall into one
			// fallback bucket.
			query += "CASE WHEN T6.Name LIKE 'ТМ%' THEN T6.Name WHEN T5.Name LIKE 'ТМ%' THEN T5.Name WHEN T4.Name LIKE 'ТМ%' THEN T4.Name ELSE 'ТМ ?' END, ";
			query += "SUM(T1.A06), COUNT(*) ";
			
			for (int i=0; i<myProducts.length; i++) {
				// Adds one summed quantity column per unit, in myProducts order, so cursor column
				// i+3 matches header column i+3; quotes are doubled to keep the name a valid SQL
				// literal.
				query += ", SUM(CASE WHEN T2.Name='"+myProducts[i].replace("'", "''")+"' THEN T1.A04 ELSE 0 END) ";
			}
			query += "FROM DOCUMENT_ORDER_PRODUCT AS T1 LEFT JOIN DOCUMENT_ORDER AS T0 ON T0.GUID=T1.DocID ";
			query += "LEFT JOIN CATALOG_UNITS AS T2 ON T2.GUID=T1.A03 ";
			query += "LEFT JOIN CATALOG_NOMENCLATURE AS T3 ON T3.GUID=T1.A01 ";
			query += tmrsGroup;
			query += "WHERE T0.DT>='"+dateFormat.format(dateFrom)+" 00:00:00' AND T0.DT<='"+dateFormat.format(dateTo)+" 23:59:59'";
			// The GROUP BY repeats the label expression, so the two must stay identical.
			query += " GROUP BY CASE WHEN T6.Name LIKE 'ТМ%' THEN T6.Name WHEN T5.Name LIKE 'ТМ%' THEN T5.Name WHEN T4.Name LIKE 'ТМ%' THEN T4.Name ELSE 'ТМ ?' END";
			
			double finalTotalSum = 0;
			int finalTotalQty = 0;
			
			Cursor cur = null;
			try {
				// Cursor columns are 0 label, 1 summed A06, 2 row count, and 3 onward per-unit
				// sums; every loop below relies on this order.
				cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
				if (cur!=null) {
					if (cur.getCount()>0) {
						cur.moveToFirst();
						TableRow aRow;
						TextView aText;
						String myValue;
						for (int i=0; i<cur.getCount(); i++) {
							aRow = new TableRow(activity);
							aRow.setBackgroundResource(DrawableIds.row_background);
							for (int j=0; j<columnNames.length; j++) {
								aText = new TextView(activity);
								aText.setWidth(Math.round(columnWidths[j]*dp_scale));
								aText.setHeight(Math.round(40*dp_scale));
								aText.setTextColor(Color.BLACK);
								aText.setBackgroundResource(DrawableIds.cell_background); 
								// Each cell also feeds the running totals: column 1 into
								// finalTotalSum, column 2 into finalTotalQty, and columns 3 onward
								// into tmrsSum[j-3].
								if (j==0) {
									//Наименование
									myValue = cur.getString(j);
									aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
									aText.setPadding(sdp5, 0, 0, 0);
								} else if (j==1) {
									//Сумма
									finalTotalSum += cur.getDouble(j); 
									myValue = mDecimalFormat.format(cur.getDouble(j));
									aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
									aText.setPadding(0, 0, sdp5, 0);
								} else if (j==2) {
									//Кол-во
									finalTotalQty += cur.getInt(j); 
									myValue = Integer.toString(cur.getInt(j));
									aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
								} else {
									//единицы измерения
									tmrsSum[j-3] += cur.getDouble(j);
									// Unit sums are shown rounded to whole numbers; for example,
									// 12.5 becomes 13.
									myValue = Long.toString(Math.round(cur.getDouble(j)));
									aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
									aText.setPadding(0, 0, sdp5, 0);
								}
								aText.setText(myValue);
								aRow.addView(aText);
							}
							reportTable.addView(aRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							//следующая строка
							cur.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				// On any query or view error, the error is logged and the report continues with
				// the rows built so far and their totals.
				AppUtils2.sendLogInBackground("Ош.отчета:"+e.getMessage(), activity);
			}
			
			//закрываем курсор
			if (cur!=null) { if (!cur.isClosed()) { cur.close(); } }

			// The totals row reuses columnWidths so it lines up with the data rows above it.
			TableRow aRow = new TableRow(activity);
			aRow.setBackgroundResource(DrawableIds.row_background);
			TextView aText;
			String myValue;
			for (int j=0; j<columnNames.length; j++) {
				aText = new TextView(activity);
				aText.setWidth(Math.round(columnWidths[j]*dp_scale));
				aText.setHeight(Math.round(30*dp_scale));
				aText.setTextColor(Color.rgb(28, 152, 208));
				aText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
				aText.setBackgroundResource(DrawableIds.cell_background);
				if (j==0) {
					//итог
					myValue = activity.getString(StringIds2.total);
					aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					aText.setPadding(sdp5, 0, 0, 0);
				} else if (j==1) {
					//Сумма
					myValue = mDecimalFormat.format(finalTotalSum);
					aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					aText.setPadding(0, 0, sdp5, 0);
				} else if (j==2) {
					//Кол-во
					myValue = Integer.toString(finalTotalQty);
					aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				} else {
					myValue = Long.toString(Math.round(tmrsSum[j-3]));
					aText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					aText.setPadding(0, 0, sdp5, 0);
				}
				aText.setText(myValue);
				aRow.addView(aText);
			}
			reportTable.addView(aRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
		}
		
		//строим шапку отчета - вся шапка в строке totalRow
		TextView aText;
		// Header cells use the same widths as the body, so the separately placed header stays
		// aligned with the scrolled table.
		totalRow = new TableRow(activity);
		totalRow.setGravity(Gravity.CENTER);

		//добавляем колонки шапки
		for (int i=0; i<columnNames.length; i++) {
			aText = new TextView(activity);
			aText.setWidth(Math.round(columnWidths[i]*dp_scale));
			aText.setHeight(Math.round(45*dp_scale));
			aText.setText(columnNames[i]);
			aText.setTextColor(Color.rgb(28, 152, 208));
			aText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
			aText.setPadding(3, 3, 3, 3);
			aText.setGravity(Gravity.CENTER);
			aText.setBackgroundResource(DrawableIds.header_background);

			totalRow.addView(aText);
		}

		// Null signals success to onPostExecute.
		return null;
	}
	
	protected final Object doInBackground(Object... params) {
		// The cast requires the caller to pass an actual Date array; an Object array holding dates
		// would throw ClassCastException.
		return doReport((Date[])params);
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// totalRow is null when doReport returned early with no data.
		if (totalRow!=null) {
			TableLayout mTotalTable = (TableLayout)activity.findViewById(ViewIds.report_header);
			mTotalTable.removeAllViews();
			mTotalTable.setGravity(Gravity.TOP);
			mTotalTable.addView(totalRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		// reportTable is set as soon as doReport starts, even on the no-data path, so the old body
		// is replaced by an empty table.
		if ((reportTable!=null)) {
			ScrollView mReportScroll = (ScrollView)activity.findViewById(ViewIds.report_scroll);
			mReportScroll.removeAllViews();
			mReportScroll.addView(reportTable, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		
		//скрываем окошко
		try {
			// Any exception from dismiss is swallowed, so the message and finish below still run.
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}			
		} catch (Exception e) {}
		
		//выводим сообщение
		if (result!=null) {
			// A non-null result is the no-data message, and the activity is closed after showing
			// it.
			AppUtils2.showToast(activity, (String)result, true);
			activity.finish();
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(activity.getString(StringIds2.loading)+"...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Read here on the UI thread before doInBackground starts.
	    screenWidth = (float)metrics.widthPixels;
	}
}
