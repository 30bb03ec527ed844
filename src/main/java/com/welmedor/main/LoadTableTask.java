/*
 * Loads one list screen, chosen by a mode id, and shows it as a fixed header row above a
 * scrollable table. onPreExecute shows a blocking spinner. doInBackground passes the first execute
 * parameter to loadRows, which picks column titles, widths and an SQL query for that mode, adds
 * the static FilterActivity criteria and, when enabled, the currently open visit for many modes,
 * then runs the query and builds every row view with click, long-click and focus listeners plus an
 * optional totals row. onPostExecute swaps the prepared header and table into the activity's
 * layout, dismisses the spinner and, for search runs, reports the hit count and may click a single
 * hit. The task reads many InTabActivity fields (search text, widths, formatting) and, when rows
 * come back, replaces its menuIconIds and menuLabelIds arrays.
 */
package com.welmedor.main;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmedor.prefs.PrefsTrade;
import com.welmedor.prefs.PrefsTradeScan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The input is a mode id matched against StringRes constants. The result is the number of data
 * rows, or null when no query was built for the mode.
 */
final class LoadTableTask extends AsyncTask<Integer, Void, Integer> {
	/**
	 * Owning screen, package-visible. Its fields supply the search text, screen width and number
	 * format, and receive the per-row menu id arrays.
	 */
	final InTabActivity activity;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Built by loadRows in the background step and attached to the header table in onPostExecute.
     */
    private TableRow headerRow = null;
    /**
     * Holds the data rows, then the totals row if one is built. The header lives elsewhere, so
     * child 0 is the first data row.
     */
    private TableLayout table = null;

    /**
     * Only reachable through the package-visible overload below.
     */
    private LoadTableTask(InTabActivity activity) {
        this.activity = activity;
    }

    LoadTableTask(InTabActivity activity, byte marker) {
        this(activity);
    }

    /**
     * All query and view building happens here, and only params[0] is read.
     */
    @Override
    protected final Integer doInBackground(Integer... params) {
        return loadRows(params);
    }

    /**
     * Runs on the UI thread after loadRows: it replaces the header and body, closes the spinner,
     * then handles search feedback.
     */
    @Override
    protected final void onPostExecute(Integer count) {
        super.onPostExecute(count);
        if( headerRow != null ) {
            final TableLayout layoutHead = (TableLayout)activity.
                    findViewById(IdRes.ListOfTabDocumentHeaderTable);
            // Clearing first keeps a repeated load from stacking header rows left by earlier runs.
            layoutHead.removeAllViews();
            layoutHead.setGravity(Gravity.TOP);
            layoutHead.addView(headerRow,
                    new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if( table != null ) {
            final ScrollView scroll = (ScrollView)
                    activity.findViewById(IdRes.ListOfTabDocumentTableScroll);
            // A ScrollView takes a single child, so the previous table must be removed before the
            // new one is added.
            scroll.removeAllViews();
            scroll.addView(table,
                    new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Any failure in dismiss is swallowed so the search toast and the auto-click below still
        // run.
        try {
            if( progressDialog!=null )
                progressDialog.dismiss();
		} catch( Exception ignored ) {}
        // Feedback is given only for search runs, meaning activity.barcode is set and a query
        // actually ran. The wording picks the barcode phrase when searchField is 1 and the name
        // phrase otherwise, then appends the count.
        if( count!=null && activity.barcode!=null ) {
            final String search = "Поиск по "+((activity.searchField==1)?
                    "штрих-коду":"названию")+" найдено: "+
                    Integer.toString(count);
            final Toast toast = Toast.makeText(activity, search, Toast.LENGTH_LONG);
            // Uses bottom gravity with half of the toast's own default x and y offsets.
            toast.setGravity(Gravity.BOTTOM,
                    toast.getXOffset()/2, toast.getYOffset()/2);
            toast.show();
            try {
                // With exactly one hit and the PrefsTradeScan option on, performClick on that row
                // fires the same RowClickListener a tap would. Any exception is sent to the
                // background log instead of propagating.
                if( count==1 && PrefsTradeScan.autoOpenSingleResult(activity) ) {
                    // The header sits in a separate table, so child 0 here is the single data row
                    // and not a title row.
                    final TableRow row = (TableRow)table.getChildAt(0);
                    row.performClick();
                }
            } catch( Exception e ) {
				AppUtils2.sendLogInBackground("Ош.автоклика: "+
						e.getLocalizedMessage(), activity);
            }
        }
    }

    /**
     * Shows a non-cancelable spinner with the loading text plus "..." before the background work
     * starts. Back cannot close it, so it stays until onPostExecute dismisses it.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(
				StringRes.loading)+ "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds the header and body views for the mode in params[0] and returns the data row count: 0
     * when the query returns nothing, null when the mode set no SQL. Each mode block sets three
     * parallel values: titles, width (dp, same length as titles) and sql. Column 0 of sql is a row
     * key, and columns 1..n feed titles 0..n-1; debts, orders and cash add one trailing hidden
     * column. The mode blocks are independent ifs, so mode alone decides which one fills them.
     */
    private Integer loadRows(Integer... params) {
        // With these empty defaults, an unmatched mode gets an empty header and, since sql stays
        // null, an empty table.
        String[] titles = new String[0];
        Integer[] width = new Integer[0];
        String sql = null;
        // Text colour for flagged debt rows. It is replaced below when the configured constant
        // splits into three comma-separated parts.
        int highlightColor = Color.RED;
        // A call with no parameters throws ArrayIndexOutOfBoundsException here, and a null first
        // value throws NullPointerException on unboxing.
        final int mode = params[0];
		// Screen density. The dp values in width and rowHeight are multiplied by it to get pixels;
		// for example, 80 dp at density 2.0 is 160 px.
		final float fl = activity.getResources().
				getDisplayMetrics().density;
		// Three dp of cell padding converted to pixels; at density 1.5 this is round(4.5) = 5.
		final int pad = Math.round(3 * fl);
		// Row height in dp, starting from 30 passed through PrefsTrade.scaleByRowHeight. It may
		// grow while rows are measured, and messages raise the base to 50.
		int rowHeight = PrefsTrade.scaleByRowHeight(activity,30);

		// Refreshes two shared AppUtils2 values from 1C constants on every load. visitCode1C is
		// overwritten each time, while initialized is only ever set to true here, never back to
		// false.
		AppUtils2.visitCode1C = AppUtils2.getConstant1C(activity, "13FAF2A0-3D1E-469E-BC53-CDADA6AC1375");
        String visitHeader = AppUtils2.getConstant1C(activity, "B8396958-7D13-4633-A6C3-C8D639CBF9E6");
        // Only "1" (any case) counts. Null or any other text leaves initialized as it was.
        if (visitHeader!=null && visitHeader.equalsIgnoreCase("1")) {
			AppUtils2.initialized = true;
        }

        // Debts: the LEFT JOINs keep debts whose contractor or trade point is missing, showing
        // empty names. A014 is read for the date-cell highlight and is the trailing column that is
        // never drawn.
        if( mode==StringRes.debts ) {
            titles = new String[] {"",
                    activity.getString(StringRes.date),
                    activity.getString(StringRes.contractor),
                    activity.getString(StringRes.tradePoint),
                    activity.getString(StringRes.sum),
                    activity.getString(StringRes.dueDate),
                    activity.getString(StringRes.number)};
            // Seven widths for seven titles. The leading 33 dp column holds the posting icon and
            // checkbox.
            width = new Integer[]{33,80,140,120,80,80,100};
            sql = "SELECT X1.GUID, X1.IsPost, "+
                    "strftime('%d.%m.%Y',X1.DT), "+
                    "X2.Name, X3.Name, X1.A07 AS SUM, "+
                    "strftime('%d.%m.%Y',X1.A06), "+
                    "X1.DocNumber, X1.A014 AS A014 FROM "+
                    "DOCUMENT_DEBT AS X1 LEFT JOIN "+
                    "CATALOG_CONTRACTORS AS X2 ON "+
					"X1.A03=X2.GUID LEFT JOIN "+
                    "CATALOG_TRADE_POINTS AS X3 ON "+
					"X1.A04=X3.GUID";

			// When getVersionCode returns 31, the trade point title, width and join are all
			// dropped, so X3 does not exist. That is why the filter below leaves out the trade
			// point condition in that case.
			if (AppUtils2.getVersionCode(activity)==31) {
				titles = new String[] {"",
						activity.getString(StringRes.date),
						activity.getString(StringRes.contractor),
						activity.getString(StringRes.sum),
						activity.getString(StringRes.dueDate),
						activity.getString(StringRes.number)};
				width = new Integer[]{33,80,140,80,80,100};
				sql = "SELECT X1.GUID, X1.IsPost, "+
						"strftime('%d.%m.%Y',X1.DT), "+
						"X2.Name, X1.A07 AS SUM, "+
						"strftime('%d.%m.%Y',X1.A06), "+
						"X1.DocNumber, X1.A014 AS A014 FROM "+
						"DOCUMENT_DEBT AS X1 LEFT JOIN "+
						"CATALOG_CONTRACTORS AS X2 ON "+
						"X1.A03=X2.GUID";
			}

            // Each condition is appended with a trailing " AND", and when any were added the last
            // four characters are cut off. For example, a contractor alone gives " X2.GUID='g'
            // AND", trimmed to " X2.GUID='g'", producing "... WHERE X2.GUID='g'". An enabled
            // filter with no criteria adds no WHERE.
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " X2.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null &&
						!(AppUtils2.getVersionCode(activity)==31))
                    sWhere += " X3.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
                if( FilterActivity.filterContractGuid!=null )
                    sWhere += " X1.A05='"+FilterActivity.filterContractGuid+"' AND";
                // When filterActiveOnly is set, debts ignore the date range; the other modes apply
                // it regardless of that flag.
                if( !FilterActivity.filterActiveOnly ) {
                    // Filter dates are epoch milliseconds. Dividing by 1000 gives the seconds that
                    // SQLite's datetime(...,'unixepoch','localtime') expects, e.g. 86400000 ms
                    // becomes 86400. A value of 0 means no bound.
                    if( FilterActivity.filterDateFrom!=0 )
                        sWhere += " X1.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                    if( FilterActivity.filterDateTo!=0 )
                        sWhere += " X1.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                }
                if( sWhere.length()>4 )
                    sql += " WHERE"+sWhere.substring(0,sWhere.length()-4);
            }

			// only documents of the currently open visit
			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				// The open visit is the TT_VISIT_LOG row with no endTime and a non-null
				// Visit_GUID, taking the highest fid when several qualify. If there is none, no
				// visit condition is added.
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null ) {
					final String WHERE = " WHERE ";
					// The search for " WHERE " starts just past "FROM DOCUMENT_DEBT", so only a
					// WHERE added by the filter above decides between AND and WHERE. The filter's
					// clause matches because every condition starts with a space, giving " WHERE
					// X2...". If the FROM text were absent, indexOf returns -1 and the search
					// starts at 0.
					if( sql.indexOf(WHERE,sql.indexOf("FROM DOCUMENT_DEBT")+1) >= 0 )
						sql += " AND X1.Parent_GUID='"+visitGuid+"'";
					else
						sql += " WHERE X1.Parent_GUID='"+visitGuid+"'";
				}
			}

            // LIMIT has to come last, after every WHERE addition above.
            sql += " LIMIT 1000";

			// Only a constant that splits into exactly three comma parts, such as "255,0,0", is
			// passed to AppUtils2.parseColor. Anything else keeps red.
			String receivable_color = AppUtils2.getConstant1C(activity, "9C60A778-7DB0-4B3A-89D5-EBE6B56B1D7F");
			if( receivable_color!=null && receivable_color.split(",").length==3 ) {
				highlightColor = AppUtils2.parseColor(receivable_color);
			}
        }
        if( mode==StringRes.orders ) {
            titles = new String[]{"",
                    activity.getString(StringRes.date),
                    activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint),
					activity.getString(StringRes.sum),
                    activity.getString(StringRes.number),
					activity.getString(StringRes.total)};
			// These line up with the seven titles, because body column j is drawn at width[j-1].
			width = new Integer[]{32,80,140,120,70,100,70};
            sql = "SELECT DOCUMENT_ORDER.GUID, "+
                    "DOCUMENT_ORDER.IsPost, "+
                    "strftime('%d.%m.%Y %H:%M',DOCUMENT_ORDER.DT), "+
                    "CATALOG_CONTRACTORS.Name, "+
                    "CATALOG_TRADE_POINTS.Name, "+
                    "DOCUMENT_ORDER.A08 AS SUM, "+
                    "DOCUMENT_ORDER.DocNumber, "+
                    "(DOCUMENT_ORDER.A08-ifnull("+
					"(SELECT SUM(ifnull(DBP.A04,0)*ifnull(DBP.A05,0)) "+
                    "FROM DOCUMENT_BACKPRODUCT_PRODUCT AS DBP "+
                    "WHERE DBP.DocID=DOCUMENT_ORDER.GUID_BACKPRODUCT),0)) AS TOTAL, "+
                    "DOCUMENT_CATEGORY.A02 AS COLOR "+
                    "FROM DOCUMENT_ORDER LEFT JOIN "+
                    "CATALOG_ORGANIZATION ON "+
					"DOCUMENT_ORDER.A02=CATALOG_ORGANIZATION.GUID "+
                    "LEFT JOIN CATALOG_CONTRACTORS ON "+
					"DOCUMENT_ORDER.A03=CATALOG_CONTRACTORS.GUID "+
                    "LEFT JOIN CATALOG_TRADE_POINTS ON "+
					"DOCUMENT_ORDER.A04=CATALOG_TRADE_POINTS.GUID "+
                    "LEFT JOIN DOCUMENT_CATEGORY ON "+
                    "DOCUMENT_ORDER.A012=DOCUMENT_CATEGORY.GUID";

			// With version code 31, the trade point column and its join are removed and no
			// delivery column is offered.
			if (AppUtils2.getVersionCode(activity)==31) {
				titles = new String[]{"",
						activity.getString(StringRes.date),
						activity.getString(StringRes.contractor),
						activity.getString(StringRes.sum),
						activity.getString(StringRes.number),
						activity.getString(StringRes.total)};
				width = new Integer[]{32,80,140,70,100,70};

				sql = "SELECT DOCUMENT_ORDER.GUID, "+
						"DOCUMENT_ORDER.IsPost, "+
						"strftime('%d.%m.%Y %H:%M',DOCUMENT_ORDER.DT), "+
						"CATALOG_CONTRACTORS.Name, "+
						"DOCUMENT_ORDER.A08 AS SUM, "+
						"DOCUMENT_ORDER.DocNumber, "+
						"(DOCUMENT_ORDER.A08-ifnull("+
						"(SELECT SUM(ifnull(DBP.A04,0)*ifnull(DBP.A05,0)) "+
						"FROM DOCUMENT_BACKPRODUCT_PRODUCT AS DBP "+
						"WHERE DBP.DocID=DOCUMENT_ORDER.GUID_BACKPRODUCT),0)) AS TOTAL, "+
						"DOCUMENT_CATEGORY.A02 AS COLOR "+
						"FROM DOCUMENT_ORDER LEFT JOIN "+
						"CATALOG_ORGANIZATION ON "+
						"DOCUMENT_ORDER.A02=CATALOG_ORGANIZATION.GUID "+
						"LEFT JOIN CATALOG_CONTRACTORS ON "+
						"DOCUMENT_ORDER.A03=CATALOG_CONTRACTORS.GUID "+
						"LEFT JOIN DOCUMENT_CATEGORY ON "+
						"DOCUMENT_ORDER.A012=DOCUMENT_CATEGORY.GUID";

			} else {
				// A 1C constant turns on the delivery type column in two cases. If it equals "1",
				// the caption is the deliveryType string. If it is longer than one character, the
				// constant's own text becomes the caption, e.g. "Shipping". The delivery name is
				// selected before COLOR so the hidden column stays last.
				final String pickDelivery = AppUtils2.getConstant1C(activity, "EA614964-30B8-4065-BD65-940E38DB1F31");
				if( pickDelivery!=null && (pickDelivery.equalsIgnoreCase("1")
						|| pickDelivery.length() > 1) ) {
					String caption = activity.getString(StringRes.deliveryType);
					if( pickDelivery.length()>1 )
						caption = pickDelivery;
					titles = new String[]{"",
							activity.getString(StringRes.date),
							activity.getString(StringRes.contractor),
							activity.getString(StringRes.tradePoint),
							activity.getString(StringRes.sum),
							activity.getString(StringRes.number),
							activity.getString(StringRes.total),
							caption};
					width = new Integer[]{32,80,140,120,70,100,70,100};
					sql = "SELECT DOCUMENT_ORDER.GUID, "+
							"DOCUMENT_ORDER.IsPost, "+
							"strftime('%d.%m.%Y %H:%M',DOCUMENT_ORDER.DT), "+
							"CATALOG_CONTRACTORS.Name, "+
							"CATALOG_TRADE_POINTS.Name, "+
							"DOCUMENT_ORDER.A08 AS SUM, "+
							"DOCUMENT_ORDER.DocNumber, "+
							"(DOCUMENT_ORDER.A08-ifnull("+
							"(SELECT SUM(ifnull(DBP.A04,0)*ifnull(DBP.A05,0)) "+
							"FROM DOCUMENT_BACKPRODUCT_PRODUCT AS DBP "+
							"WHERE DBP.DocID=DOCUMENT_ORDER.GUID_BACKPRODUCT),0)) AS TOTAL, "+
							"CATALOG_DELIVERY_TYPE.Name, "+
							"DOCUMENT_CATEGORY.A02 AS COLOR "+
							"FROM DOCUMENT_ORDER LEFT JOIN "+
							"CATALOG_ORGANIZATION ON "+
							"DOCUMENT_ORDER.A02=CATALOG_ORGANIZATION.GUID "+
							"LEFT JOIN CATALOG_CONTRACTORS ON "+
							"DOCUMENT_ORDER.A03=CATALOG_CONTRACTORS.GUID "+
							"LEFT JOIN CATALOG_TRADE_POINTS ON "+
							"DOCUMENT_ORDER.A04=CATALOG_TRADE_POINTS.GUID "+
							"LEFT JOIN CATALOG_DELIVERY_TYPE ON "+
							"DOCUMENT_ORDER.A020=CATALOG_DELIVERY_TYPE.GUID "+
							"LEFT JOIN DOCUMENT_CATEGORY ON "+
							"DOCUMENT_ORDER.A012=DOCUMENT_CATEGORY.GUID";
				}
			}
            // Uses the same trailing " AND" trimming as debts. The delivery type condition is
            // added whenever filterDeliveryTypeGuid is set, whether or not the delivery column was
            // selected, since A020 is read straight from DOCUMENT_ORDER.
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null &&
						!(AppUtils2.getVersionCode(activity)==31))
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
                if( FilterActivity.filterContractGuid!=null )
                    sWhere += " DOCUMENT_ORDER.A05='"+FilterActivity.filterContractGuid+"' AND";
                if( FilterActivity.filterDeliveryTypeGuid!=null )
                    sWhere += " DOCUMENT_ORDER.A020='"+FilterActivity.filterDeliveryTypeGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_ORDER.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " DOCUMENT_ORDER.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                // With, for example, contractor and date-from set, sWhere ends in " AND", and the
                // trim leaves the two conditions joined by one AND.
                if( sWhere.length()>4 )
                    sql += " WHERE"+sWhere.substring(0,sWhere.length()-4);
            }

			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null ) {
					final String WHERE = " WHERE ";
					// Starting past "FROM DOCUMENT_ORDER" skips the " WHERE " inside the TOTAL
					// subquery, which comes before the main FROM. Without that offset the
					// subquery's WHERE would be found and " AND" appended even when the main query
					// has no WHERE.
					if( sql.indexOf(WHERE,sql.indexOf("FROM DOCUMENT_ORDER")+1) >= 0 )
						sql += " AND DOCUMENT_ORDER.Parent_GUID='"+visitGuid+"'";
					else
						sql += " WHERE DOCUMENT_ORDER.Parent_GUID='"+visitGuid+"'";
				}
			}

			// ORDER BY and LIMIT follow every WHERE addition. Version code 31 lists the oldest
			// orders first; other values list the newest first.
			if (AppUtils2.getVersionCode(activity)==31) {
				sql += " ORDER BY DOCUMENT_ORDER.DT ASC LIMIT 1000";
			} else {
				sql += " ORDER BY DOCUMENT_ORDER.DT DESC LIMIT 1000";
			}

        }
        // Merchandising picks one of three identical SELECTs so that a WHERE is attached only when
        // the filter produced a condition, using the same four-character trim.
        if( mode==StringRes.merchandising ) {
            titles = new String[]{"",
                    activity.getString(StringRes.date),
                    activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint)};
            width = new Integer[]{32,80,140,120};
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null )
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
				if( FilterActivity.filterContractGuid!=null )
					sWhere += " DOCUMENT_MERCH.A04='"+FilterActivity.filterContractGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_MERCH.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " DOCUMENT_MERCH.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                if( sWhere.length()>4 )
					sql = "SELECT DOCUMENT_MERCH.GUID, DOCUMENT_MERCH.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_MERCH.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name FROM DOCUMENT_MERCH LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_MERCH.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_MERCH.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_MERCH.A03=CATALOG_TRADE_POINTS.GUID WHERE"+sWhere.substring(0,sWhere.length()-4);
				else
					sql = "SELECT DOCUMENT_MERCH.GUID, DOCUMENT_MERCH.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_MERCH.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name FROM DOCUMENT_MERCH LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_MERCH.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_MERCH.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_MERCH.A03=CATALOG_TRADE_POINTS.GUID";
            } else
                sql = "SELECT DOCUMENT_MERCH.GUID, DOCUMENT_MERCH.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_MERCH.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name FROM DOCUMENT_MERCH LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_MERCH.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_MERCH.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_MERCH.A03=CATALOG_TRADE_POINTS.GUID";

			// This query has no subquery, so the search past "FROM DOCUMENT_MERCH" finds " WHERE "
			// only when the filter added one.
			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null ) {
					final String WHERE = " WHERE ";
					if( sql.indexOf(WHERE,sql.indexOf("FROM DOCUMENT_MERCH")+1) >= 0 )
						sql += " AND DOCUMENT_MERCH.Parent_GUID='"+visitGuid+"'";
					else
						sql += " WHERE DOCUMENT_MERCH.Parent_GUID='"+visitGuid+"'";
				}
			}

            sql += " ORDER BY DOCUMENT_MERCH.DT DESC LIMIT 1000";
        }
        // Movements: S1 and S2 are two joins of CATALOG_STORAGE, on A03 and A04, shown under two
        // identical storage titles. Only the date bounds are filtered.
        if( mode==StringRes.movements ) {
            titles = new String[]{"",
                    activity.getString(StringRes.date),
                    activity.getString(StringRes.storage),
                    activity.getString(StringRes.storage)};
            // Two 140 dp columns, one for each storage join.
            width = new Integer[]{32,80,140,140};
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_MOVEMENT.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " DOCUMENT_MOVEMENT.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                if( sWhere.length()>4 )
					sql = "SELECT DOCUMENT_MOVEMENT.GUID, DOCUMENT_MOVEMENT.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_MOVEMENT.DT), S1.Name, S2.Name FROM DOCUMENT_MOVEMENT LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_MOVEMENT.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_STORAGE AS S1 ON DOCUMENT_MOVEMENT.A03=S1.GUID "+
						"LEFT JOIN CATALOG_STORAGE AS S2 ON DOCUMENT_MOVEMENT.A04=S2.GUID "+
                        "WHERE"+sWhere.substring(0,sWhere.length()-4);
				else
					sql = "SELECT DOCUMENT_MOVEMENT.GUID, DOCUMENT_MOVEMENT.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_MOVEMENT.DT), S1.Name, S2.Name FROM DOCUMENT_MOVEMENT LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_MOVEMENT.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_STORAGE AS S1 ON DOCUMENT_MOVEMENT.A03=S1.GUID " +
						"LEFT JOIN CATALOG_STORAGE AS S2 ON DOCUMENT_MOVEMENT.A04=S2.GUID";
            } else
                sql = "SELECT DOCUMENT_MOVEMENT.GUID, DOCUMENT_MOVEMENT.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_MOVEMENT.DT), S1.Name, S2.Name FROM DOCUMENT_MOVEMENT LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_MOVEMENT.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_STORAGE AS S1 ON DOCUMENT_MOVEMENT.A03=S1.GUID " +
						"LEFT JOIN CATALOG_STORAGE AS S2 ON DOCUMENT_MOVEMENT.A04=S2.GUID";

			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null ) {
					final String WHERE = " WHERE ";
					if( sql.indexOf(WHERE,sql.indexOf("FROM DOCUMENT_MOVEMENT")+1) >= 0 )
						sql += " AND DOCUMENT_MOVEMENT.Parent_GUID='"+visitGuid+"'";
					else
						sql += " WHERE DOCUMENT_MOVEMENT.Parent_GUID='"+visitGuid+"'";
				}
			}

            sql += " ORDER BY DOCUMENT_MOVEMENT.DT DESC LIMIT 1000";
        }
        // Routes: for each route document, dw lists the distinct weekday numbers of its points
        // (strftime '%w', where 0 is Sunday), dt lists the distinct dd.mm dates, and cnt counts
        // the points; '???' appears when a route has no points. GROUP_CONCAT's commas are widened
        // to ", ", so "1,3" becomes "1, 3".
        if( mode==StringRes.routes ) {
            titles = new String[]{"", "",
                    activity.getString(StringRes.date),
                    activity.getString(StringRes.routePoints),
					activity.getString(StringRes.pointCount),
					activity.getString(StringRes.createdAt)};
            // Six titles with the first two empty: column 1 (IsPost) gets the icon cell and column
            // 2 (dw) shows weekday names.
            width = new Integer[]{32,42,60,90,55,80};
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
				// The date bounds select routes with at least one point in range through IN on
				// DOCUMENT_ROUTE_POINTS, not by the route's own DT. Both bounds sit in one
				// subquery, so a single point must meet both.
				if( FilterActivity.filterDateFrom!=0 || FilterActivity.filterDateTo!=0 ) {
					final List<String> list = new ArrayList<>();
					if( FilterActivity.filterDateFrom!=0 )
						list.add("T2.A03>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
								",'unixepoch','localtime')");
					if( FilterActivity.filterDateTo!=0 )
						list.add("T2.A03<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
								",'unixepoch','localtime')");
					sWhere += " T1.GUID IN (SELECT T2.DocID FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE "+ TextUtils.join(" AND ",list)+")";
				}
                // There is no trailing AND here; sWhere is either empty or one IN condition
                // already starting with a space.
                if( sWhere.length()>0 )
                    sql = "SELECT T1.GUID, T1.IsPost, IFNULL((SELECT REPLACE(GROUP_CONCAT(DISTINCT strftime('%w',T2.A03)),',',', ') FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),'???') AS dw, IFNULL((SELECT REPLACE(GROUP_CONCAT(DISTINCT strftime('%d.%m',T2.A03)),',',', ') FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),'???') AS dt, T1.DocNumber, IFNULL((SELECT COUNT(*) FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),0) AS cnt, strftime('%d.%m.%Y %H:%M',T1.DT) FROM DOCUMENT_ROUTE AS T1 WHERE"+sWhere;
				else
					sql = "SELECT T1.GUID, T1.IsPost, IFNULL((SELECT REPLACE(GROUP_CONCAT(DISTINCT strftime('%w',T2.A03)),',',', ') FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),'???') AS dw, IFNULL((SELECT REPLACE(GROUP_CONCAT(DISTINCT strftime('%d.%m',T2.A03)),',',', ') FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),'???') AS dt, T1.DocNumber, IFNULL((SELECT COUNT(*) FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),0) AS cnt, strftime('%d.%m.%Y %H:%M',T1.DT) FROM DOCUMENT_ROUTE AS T1";
            } else
                sql = "SELECT T1.GUID, T1.IsPost, IFNULL((SELECT REPLACE(GROUP_CONCAT(DISTINCT strftime('%w',T2.A03)),',',', ') FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),'???') AS dw, IFNULL((SELECT REPLACE(GROUP_CONCAT(DISTINCT strftime('%d.%m',T2.A03)),',',', ') FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),'???') AS dt, T1.DocNumber, IFNULL((SELECT COUNT(*) FROM DOCUMENT_ROUTE_POINTS AS T2 WHERE T2.DocID=T1.GUID),0) AS cnt, strftime('%d.%m.%Y %H:%M',T1.DT) FROM DOCUMENT_ROUTE AS T1";
            // Up to 5000 route documents, newest DT first.
            sql += " ORDER BY T1.DT DESC LIMIT 5000";
        }
		// Trade history: the product name prefers CATALOG_NOMENCLATURE_INFO over
		// CATALOG_NOMENCLATURE via ifnull. Column 1 is ROWID, which this mode draws as plain text
		// under the empty first title because it is not in the icon list.
		if( mode==StringRes.tradeHistory ) {
			titles = new String[] {"",
					activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint),
					activity.getString(StringRes.product),
					activity.getString(StringRes.date),
					activity.getString(StringRes.price)};
			width = new Integer[] {32,140,140,120,140,140};
			sql = "SELECT T1.GUID, T1.ROWID, T2.Name, T3.Name, ifnull(T5.Name,T4.Name), T1.A07, T1.A08 FROM CATALOG_TRADE_HISTORY AS T1 " +
					"LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T2.GUID=T1.A02 " +
					"LEFT JOIN CATALOG_TRADE_POINTS AS T3 ON T3.GUID=T1.A02 " +
					"LEFT JOIN CATALOG_NOMENCLATURE AS T4 ON T4.GUID=T1.A04 "+
					"LEFT JOIN CATALOG_NOMENCLATURE_INFO AS T5 ON T5.GUID=T1.A04";

			// With version code 31, the trade point title, join and filter are dropped, and the
			// five titles follow ROWID with contractor, product, quantity and price.
			if (AppUtils2.getVersionCode(activity)==31) {
				titles = new String[] {"",
						activity.getString(StringRes.contractor),
						activity.getString(StringRes.product),
						activity.getString(StringRes.quantity),
						activity.getString(StringRes.price)};
				width = new Integer[] {32,140,120,140,140};
				sql = "SELECT T1.GUID, T1.ROWID, T2.Name, ifnull(T5.Name,T4.Name),T1.A07, T1.A08 FROM CATALOG_TRADE_HISTORY AS T1 " +
						"LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T2.GUID=T1.A02 " +
						"LEFT JOIN CATALOG_NOMENCLATURE AS T4 ON T4.GUID=T1.A04 "+
						"LEFT JOIN CATALOG_NOMENCLATURE_INFO AS T5 ON T5.GUID=T1.A04";
			}

			if( FilterActivity.filterEnabled ) {
				String sWhere = "";
				if( FilterActivity.filterContractorGuid!=null )
					sWhere += " T2.GUID='"+FilterActivity.filterContractorGuid+"' AND";
				if( FilterActivity.filterTradePointGuid!=null &&
						!(AppUtils2.getVersionCode(activity)==31) )
					sWhere += " T3.GUID='"+FilterActivity.filterTradePointGuid+"' AND";

				// Same four-character trim of the trailing " AND" as the other modes.
				if( sWhere.length()>4 )
					sql += " WHERE"+sWhere.substring(0,sWhere.length()-4);
			}
			// Sorted by contractor name and capped at 100 rows, the lowest cap in this method.
			sql += " ORDER BY T2.Name LIMIT 100";
		}
        // Route points are limited to activity.guid's route when it is set, and otherwise cover
        // every route. They are ordered by A05 then A03, and the ROWID in column 1 is shown as a
        // running number in the body.
        if( mode==StringRes.routePoints ) {
            titles = new String[]{"",
                    activity.getString(StringRes.date),
                    activity.getString(StringRes.contractor),
                    activity.getString(StringRes.tradePoint),
					activity.getString(StringRes.note)};
            width = new Integer[]{32,85,140,120,140};
            if( activity.guid!=null )
                sql = "SELECT T1.GUID, T1.ROWID, strftime('%d.%m %H:%M',T1.A03), T2.Name, T3.Name, T1.A04 FROM "+
                        "DOCUMENT_ROUTE_POINTS AS T1 LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T2.GUID=T1.A01 "+
                        "LEFT JOIN CATALOG_TRADE_POINTS AS T3 ON T3.GUID=T1.A02 "+
                        "WHERE T1.DocID='"+activity.guid+"' ";
            else
                sql = "SELECT T1.GUID, T1.ROWID, strftime('%d.%m %H:%M',T1.A03), T2.Name, T3.Name, T1.A04 FROM "+
                        "DOCUMENT_ROUTE_POINTS AS T1 LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T2.GUID=T1.A01 "+
                        "LEFT JOIN CATALOG_TRADE_POINTS AS T3 ON T3.GUID=T1.A02 ";
            // No leading space is needed because both queries above end with one.
            sql += "ORDER BY T1.A05, T1.A03 LIMIT 1000";
        }
        // Cash: DOCUMENT_CATEGORY supplies COLOR for the text colour and is the trailing column
        // that is not drawn. SUM, at cursor column 5, feeds the running total.
        if( mode==StringRes.cash ) {
            titles = new String[]{"",
					activity.getString(StringRes.date),
					activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint),
                    activity.getString(StringRes.sum)};
            width = new Integer[]{32,80,140,120,70};
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null )
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
				if( FilterActivity.filterContractGuid!=null )
					sWhere += " DOCUMENT_CASH.A04='"+FilterActivity.filterContractGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_CASH.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " DOCUMENT_CASH.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                // The same trailing " AND" trim decides between the filtered and unfiltered
                // SELECT.
                if( sWhere.length()>4 )
					sql = "SELECT DOCUMENT_CASH.GUID, DOCUMENT_CASH.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_CASH.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name, DOCUMENT_CASH.A07 AS SUM, DOCUMENT_CATEGORY.A02 AS COLOR FROM DOCUMENT_CASH LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_CASH.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_CASH.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_CASH.A03=CATALOG_TRADE_POINTS.GUID "+
                            "LEFT JOIN DOCUMENT_CATEGORY ON DOCUMENT_CASH.A011=DOCUMENT_CATEGORY.GUID "+
                            "WHERE"+sWhere.substring(0,sWhere.length()-4);
				else
					sql = "SELECT DOCUMENT_CASH.GUID, DOCUMENT_CASH.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_CASH.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name, DOCUMENT_CASH.A07 AS SUM, DOCUMENT_CATEGORY.A02 AS COLOR FROM DOCUMENT_CASH LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_CASH.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_CASH.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_CASH.A03=CATALOG_TRADE_POINTS.GUID "+
							"LEFT JOIN DOCUMENT_CATEGORY ON DOCUMENT_CASH.A011=DOCUMENT_CATEGORY.GUID";
            } else
				sql = "SELECT DOCUMENT_CASH.GUID, DOCUMENT_CASH.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_CASH.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name, DOCUMENT_CASH.A07 AS SUM, DOCUMENT_CATEGORY.A02 AS COLOR FROM DOCUMENT_CASH LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_CASH.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_CASH.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_CASH.A03=CATALOG_TRADE_POINTS.GUID "+
						"LEFT JOIN DOCUMENT_CATEGORY ON DOCUMENT_CASH.A011=DOCUMENT_CATEGORY.GUID";

			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null ) {
					final String WHERE = " WHERE ";
					// As in the other modes, only a WHERE found after the main FROM decides
					// between AND and WHERE.
					if( sql.indexOf(WHERE,sql.indexOf("FROM DOCUMENT_CASH")+1) >= 0 )
						sql += " AND DOCUMENT_CASH.Parent_GUID='"+visitGuid+"'";
					else
						sql += " WHERE DOCUMENT_CASH.Parent_GUID='"+visitGuid+"'";
				}
			}

            sql += " ORDER BY DOCUMENT_CASH.DT DESC LIMIT 1000";
        }
        // Visits: the filter has no contract condition. The visit-control colouring happens per
        // cell in the body, not in this query.
        if( mode==StringRes.visits ) {
            titles = new String[]{"",
					activity.getString(StringRes.date),
					activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint),
                    activity.getString(StringRes.visitResult)};
            width = new Integer[]{32,80,140,120,70};
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null )
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " X1.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " X1.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                if( sWhere.length()>4 )
					sql = "SELECT X1.GUID, X1.IsPost, strftime('%d.%m.%Y %H:%M',X1.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name, CATALOG_VISIT_RESULT.Name FROM DOCUMENT_VISIT AS X1 LEFT JOIN CATALOG_ORGANIZATION ON X1.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON X1.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON X1.A03=CATALOG_TRADE_POINTS.GUID LEFT JOIN CATALOG_VISIT_RESULT ON X1.A04=CATALOG_VISIT_RESULT.GUID WHERE"+sWhere.substring(0,sWhere.length()-4);
				else
					sql = "SELECT X1.GUID, X1.IsPost, strftime('%d.%m.%Y %H:%M',X1.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name, CATALOG_VISIT_RESULT.Name FROM DOCUMENT_VISIT AS X1 LEFT JOIN CATALOG_ORGANIZATION ON X1.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON X1.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON X1.A03=CATALOG_TRADE_POINTS.GUID LEFT JOIN CATALOG_VISIT_RESULT ON X1.A04=CATALOG_VISIT_RESULT.GUID";
            } else
                sql = "SELECT X1.GUID, X1.IsPost, strftime('%d.%m.%Y %H:%M',X1.DT), CATALOG_CONTRACTORS.Name, CATALOG_TRADE_POINTS.Name, CATALOG_VISIT_RESULT.Name FROM DOCUMENT_VISIT AS X1 LEFT JOIN CATALOG_ORGANIZATION ON X1.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON X1.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON X1.A03=CATALOG_TRADE_POINTS.GUID LEFT JOIN CATALOG_VISIT_RESULT ON X1.A04=CATALOG_VISIT_RESULT.GUID";
            sql += " ORDER BY X1.DT DESC LIMIT 1000";
        }
        // Reports: a single name column. A01 is column 0 and becomes the row tag, so there is no
        // icon column and no filter.
        if( mode==StringRes.reports ) {
            titles = new String[]{activity.getString(StringRes.name)};
            width = new Integer[]{240};
            sql = "SELECT A01, Name FROM CATALOG_REPORTS ORDER BY Name";
        }
        // Tasks: the CASE maps A14 values 0 and 1 to localized labels, and anything else,
        // including null, to '-'.
        if( mode==StringRes.tasks ) {
            titles = new String[]{"",
                    activity.getString(StringRes.date),
					activity.getString(StringRes.number),
                    activity.getString(StringRes.contractor),
                    activity.getString(StringRes.description),
                    activity.getString(StringRes.status),
                    activity.getString(StringRes.taskType)};
            width = new Integer[]{32,80,60,140,120,140,120};
            sql = "SELECT DOCUMENT_TASK.GUID, "+
                    "DOCUMENT_TASK.IsPost, "+
                    "strftime('%d.%m.%Y %H:%M',DOCUMENT_TASK.DT), "+
                    "DOCUMENT_TASK.DocNumber, "+
                    "CATALOG_CONTRACTORS.Name, "+
                    "replace(DOCUMENT_TASK.A05,'\\n',''), "+
                    "DOCUMENT_TASK_STATUS.Name, "+
                    "CASE WHEN DOCUMENT_TASK.A14=0 THEN '"+activity.getString(StringRes.taskTypeCodeZero)+"' "+
                    "WHEN DOCUMENT_TASK.A14=1 THEN '"+activity.getString(StringRes.taskTypeCodeOne)+"' "+
                    "ELSE '-' END AS task_type FROM DOCUMENT_TASK "+
                    "LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_TASK.A01=CATALOG_ORGANIZATION.GUID "+
                    "LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_TASK.A02=CATALOG_CONTRACTORS.GUID "+
                    "LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_TASK.A03=CATALOG_TRADE_POINTS.GUID "+
                    "LEFT JOIN DOCUMENT_TASK_STATUS ON DOCUMENT_TASK.A06=DOCUMENT_TASK_STATUS.GUID";
            if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null )
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
				if( FilterActivity.filterContractGuid!=null )
					sWhere += " DOCUMENT_TASK.A04='"+FilterActivity.filterContractGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_TASK.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " DOCUMENT_TASK.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                if( sWhere.length()>4 )
                    sql += " WHERE"+sWhere.substring(0,sWhere.length()-4);
            }

			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null ) {
					final String WHERE = " WHERE ";
					if( sql.indexOf(WHERE,sql.indexOf("FROM DOCUMENT_TASK")+1) >= 0 )
						sql += " AND DOCUMENT_TASK.Parent_GUID='"+visitGuid+"'";
					else
						sql += " WHERE DOCUMENT_TASK.Parent_GUID='"+visitGuid+"'";
				}
			}

            // Tasks are capped at 5000 rows, newest first.
            sql += " ORDER BY DOCUMENT_TASK.DT DESC LIMIT 5000";
        }
        // Messages: no filter, no visit restriction and no ORDER BY, so rows come in whatever
        // order SQLite returns them, capped at 5000.
        if( mode==StringRes.messages ) {
            titles = new String[]{"",
                    activity.getString(StringRes.messageDate),
                    activity.getString(StringRes.messageSubject),
                    activity.getString(StringRes.messageText)};
			width = new Integer[]{32,100,140,120};
            sql = "SELECT DOCUMENT_MESSAGE.GUID, "+
					"DOCUMENT_MESSAGE.IsPost, "+
					"strftime('%d.%m.%Y %H:%M',DOCUMENT_MESSAGE.A01), "+
					"DOCUMENT_MESSAGE.A03, "+
					"DOCUMENT_MESSAGE.A04 FROM DOCUMENT_MESSAGE LIMIT 5000";
			// Messages use a taller base row of 50 instead of 30 before scaling.
			rowHeight = PrefsTrade.scaleByRowHeight(activity,50);
		}
		// Realizations: a missing trade point shows '-' through ifnull instead of an empty cell.
		if( mode==StringRes.realizations ) {
			titles = new String[]{"",
					activity.getString(StringRes.date),
					activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint),
					activity.getString(StringRes.sum)};
			width = new Integer[]{32,80,140,120,70};
			if( FilterActivity.filterEnabled ) {
                String sWhere = "";
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null )
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
				if( FilterActivity.filterContractGuid!=null )
					sWhere += " DOCUMENT_REALIZATION.A04='"+FilterActivity.filterContractGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_REALIZATION.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
					sWhere += " DOCUMENT_REALIZATION.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                // The same four-character trim of the trailing " AND" is used before "WHERE".
                if( sWhere.length()>4 )
					sql = "SELECT DOCUMENT_REALIZATION.GUID, DOCUMENT_REALIZATION.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_REALIZATION.DT), CATALOG_CONTRACTORS.Name, ifnull(CATALOG_TRADE_POINTS.Name,'-'), DOCUMENT_REALIZATION.A07 AS SUM FROM DOCUMENT_REALIZATION LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_REALIZATION.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_REALIZATION.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_REALIZATION.A03=CATALOG_TRADE_POINTS.GUID WHERE"+sWhere.substring(0,sWhere.length()-4);
				else
					sql = "SELECT DOCUMENT_REALIZATION.GUID, DOCUMENT_REALIZATION.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_REALIZATION.DT), CATALOG_CONTRACTORS.Name, ifnull(CATALOG_TRADE_POINTS.Name,'-'), DOCUMENT_REALIZATION.A07 AS SUM FROM DOCUMENT_REALIZATION LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_REALIZATION.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_REALIZATION.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_REALIZATION.A03=CATALOG_TRADE_POINTS.GUID";
			} else
				sql = "SELECT DOCUMENT_REALIZATION.GUID, DOCUMENT_REALIZATION.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_REALIZATION.DT), CATALOG_CONTRACTORS.Name, ifnull(CATALOG_TRADE_POINTS.Name,'-'), DOCUMENT_REALIZATION.A07 AS SUM FROM DOCUMENT_REALIZATION LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_REALIZATION.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_REALIZATION.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_REALIZATION.A03=CATALOG_TRADE_POINTS.GUID";

			sql += " ORDER BY DOCUMENT_REALIZATION.DT DESC LIMIT 1000";
		}
		if( mode==StringRes.backproducts ) {
			titles = new String[]{"",
					activity.getString(StringRes.date),
					activity.getString(StringRes.contractor),
					activity.getString(StringRes.tradePoint),
					activity.getString(StringRes.quantity),
					activity.getString(StringRes.sum)};
			width = new Integer[]{32,80,140,120,80,80};
			sql = "SELECT DOCUMENT_BACKPRODUCT.GUID, DOCUMENT_BACKPRODUCT.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_BACKPRODUCT.DT), " +
					"CATALOG_CONTRACTORS.Name, ifnull(CATALOG_TRADE_POINTS.Name,'-'), " +
					"ifnull((SELECT SUM(DBP.A04) FROM DOCUMENT_BACKPRODUCT_PRODUCT AS DBP WHERE DBP.DocID=DOCUMENT_BACKPRODUCT.GUID),0) AS TOTAL, " +
					"ifnull((SELECT SUM(DBP.A04*DBP.A05) FROM DOCUMENT_BACKPRODUCT_PRODUCT AS DBP WHERE DBP.DocID=DOCUMENT_BACKPRODUCT.GUID),0) AS SUM " +
					"FROM DOCUMENT_BACKPRODUCT LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_BACKPRODUCT.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_BACKPRODUCT.A02=CATALOG_CONTRACTORS.GUID LEFT JOIN CATALOG_TRADE_POINTS ON DOCUMENT_BACKPRODUCT.A03=CATALOG_TRADE_POINTS.GUID";

			// With version code 31, only date, contractor and quantity remain, and the running
			// total then adds up the TOTAL quantity.
			if (AppUtils2.getVersionCode(activity)==31) {
				titles = new String[]{"",
						activity.getString(StringRes.date),
						activity.getString(StringRes.contractor),
						activity.getString(StringRes.quantity)};
				width = new Integer[]{32,80,140,100};
				sql = "SELECT DOCUMENT_BACKPRODUCT.GUID, DOCUMENT_BACKPRODUCT.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_BACKPRODUCT.DT), " +
						"CATALOG_CONTRACTORS.Name, " +
						"ifnull((SELECT SUM(DBP.A04) FROM DOCUMENT_BACKPRODUCT_PRODUCT AS DBP WHERE DBP.DocID=DOCUMENT_BACKPRODUCT.GUID),0) AS TOTAL " +
						"FROM DOCUMENT_BACKPRODUCT LEFT JOIN CATALOG_ORGANIZATION ON DOCUMENT_BACKPRODUCT.A01=CATALOG_ORGANIZATION.GUID LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_BACKPRODUCT.A02=CATALOG_CONTRACTORS.GUID";

			}

			// Declared outside the filter block because it is appended after the fixed WHERE
			// below. When set, it becomes " AND ..." so it chains onto that condition.
			String sWhere = "";
			if( FilterActivity.filterEnabled ) {
                if( FilterActivity.filterContractorGuid!=null )
                    sWhere += " CATALOG_CONTRACTORS.GUID='"+FilterActivity.filterContractorGuid+"' AND";
                if( FilterActivity.filterTradePointGuid!=null &&
						!(AppUtils2.getVersionCode(activity)==31))
                    sWhere += " CATALOG_TRADE_POINTS.GUID='"+FilterActivity.filterTradePointGuid+"' AND";
				if( FilterActivity.filterContractGuid!=null )
					sWhere += " DOCUMENT_BACKPRODUCT.A04='"+FilterActivity.filterContractGuid+"' AND";
                if( FilterActivity.filterDateFrom!=0 )
                    sWhere += " DOCUMENT_BACKPRODUCT.DT>=datetime("+Long.toString(FilterActivity.filterDateFrom/1000)+
                            ",'unixepoch','localtime') AND";
                if( FilterActivity.filterDateTo!=0 )
                    sWhere += " DOCUMENT_BACKPRODUCT.DT<=datetime("+Long.toString(FilterActivity.filterDateTo/1000)+
                            ",'unixepoch','localtime') AND";
                // For example, " CATALOG_CONTRACTORS.GUID='g' AND" becomes " AND
                // CATALOG_CONTRACTORS.GUID='g'".
                if( sWhere.length()>4 )
					sWhere = " AND"+sWhere.substring(0,sWhere.length()-4);
            }

			// hide empty returns that are already attached to an order
			sql += " WHERE "+
					"((SELECT COUNT(*) FROM DOCUMENT_BACKPRODUCT_PRODUCT AS dbp WHERE dbp.DocID=DOCUMENT_BACKPRODUCT.GUID)>0 "+
					"OR (SELECT COUNT(*) FROM DOCUMENT_ORDER AS dor WHERE dor.GUID_BACKPRODUCT=DOCUMENT_BACKPRODUCT.GUID)=0)" + sWhere;

			// The fixed WHERE above is always present, so the visit condition is always joined
			// with AND and needs no search.
			if( PrefsTrade.isUseVisitControl(activity) &&
					PrefsTrade.isFilterByParent(activity) ) {
				final String visitGuid = AppUtils2.getTableStringValue(activity,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
				if( visitGuid != null )
					sql += " AND DOCUMENT_BACKPRODUCT.Parent_GUID='"+visitGuid+"'";
			}

			sql += " ORDER BY DOCUMENT_BACKPRODUCT.DT DESC LIMIT 1000";
		}
		// Product search: typeCode picks the price list, falling back to "0" when the price type
		// is missing or its code is not an integer. With searchField 1 the text is matched against
		// barcode names, otherwise against NameUpper. A null barcode in name mode leaves sql null,
		// so the table stays empty and null is returned.
		if( mode==StringRes.nomenclatureSearch ) {
			String typeCode = AppUtils2.getTableStringValue(activity,
					"SELECT Code FROM PRICE_TYPE WHERE GUID='"+activity.priceTypeGuid+"'");
			if( typeCode==null || !AppUtils2.isInteger(typeCode) )
				typeCode = "0";

			titles = new String[]{activity.getString(StringRes.productName),
					activity.getString(StringRes.article),
					activity.getString(StringRes.unit),
					activity.getString(StringRes.price)};
			width = new Integer[]{160,80,80,70};

			if( activity.barcode!=null && activity.searchField == 1 ) {
				// Single quotes are doubled for the SQL literal, so O'Neil becomes O''Neil.
				final String searchText = activity.barcode.replace("'", "''");
				// Column 0 joins the product, unit and info GUIDs with ':', using empty text for a
				// missing unit or info, e.g. "n::" when only the product is known. The price
				// prefers the info price T6, then the product price T5, then 0. A barcode with no
				// product shows a fixed placeholder name.
				sql = "SELECT T2.GUID||':'||ifnull(T3.GUID,'')||':'||ifnull(T4.GUID,'') AS GUID,"+
						"ifnull(T2.Name,'ШК без номеклатуры'),"+
						"T2.A011,T3.Name,"+
						"ifnull(ifnull(T6.A01,T5.A01),0) AS SUM FROM DOCUMENT_BARCODE AS T1 "+
						"LEFT JOIN CATALOG_NOMENCLATURE AS T2 ON T1.A01=T2.GUID "+
						"LEFT JOIN CATALOG_UNITS AS T3 ON T1.A02=T3.GUID "+
						"LEFT JOIN CATALOG_NOMENCLATURE_INFO AS T4 ON T4.A02=T2.GUID "+
						"LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T5 ON T5.Code='"+typeCode+"' AND T5.CtlgID=T2.GUID "+
						"LEFT JOIN CATALOG_NOMENCLATURE_INFO_PRICE AS T6 ON T6.Code='"+typeCode+"' AND T6.CtlgID=T4.GUID "+
						"WHERE T1.Name LIKE '%"+searchText+"%' LIMIT 1000";
			} else {
				if( activity.barcode!=null ) {
					// Uppercased because the match is against NameUpper. LIKE with % on both sides
					// finds the text anywhere in the name.
					final String searchText = activity.barcode.toUpperCase().replace("'", "''");
					sql = "SELECT T1.GUID||':'||ifnull(T3.GUID,'')||':'||ifnull(T2.GUID,'') AS GUID,"+
							"T1.Name,T1.A011,"+
							"T3.Name,"+
							"ifnull(ifnull(T5.A01,T4.A01),0) AS SUM FROM CATALOG_NOMENCLATURE AS T1 "+
							"LEFT JOIN CATALOG_NOMENCLATURE_INFO AS T2 ON T2.A02=T1.GUID "+
							"LEFT JOIN CATALOG_UNITS AS T3 ON T1.A06=T3.GUID "+
							"LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T4 ON T4.Code='"+typeCode+"' AND T4.CtlgID=T1.GUID "+
							"LEFT JOIN CATALOG_NOMENCLATURE_INFO_PRICE AS T5 ON T5.Code='"+typeCode+"' AND T5.CtlgID=T2.GUID "+
							"WHERE T1.NameUpper LIKE '%"+searchText+"%' LIMIT 1000";
				}
			}
		}
		// Photos: column 0 is the picture GUID. The description column names the owning document
		// type, checking merchandising, then order, then return, and shows '-' when none of those
		// joins matched.
		if( mode==StringRes.photos ) {
			titles = new String[]{"",
					activity.getString(StringRes.date),
					activity.getString(StringRes.name),
					activity.getString(StringRes.description)};
			width = new Integer[]{32,80,120,140};

			sql = "SELECT PICTURES.GUID, DOCUMENT_PHOTOS.IsPost, strftime('%d.%m.%Y %H:%M',DOCUMENT_PHOTOS.DT), " +
					"CASE WHEN DOCUMENT_MERCH.DT IS NOT NULL THEN '"+activity.getString(StringRes.merchandising)+"' "+
					"WHEN DOCUMENT_ORDER.DT IS NOT NULL THEN '"+activity.getString(StringRes.order)+"' "+
					"WHEN DOCUMENT_BACKPRODUCT.DT IS NOT NULL THEN '"+activity.getString(StringRes.backproducts)+"' "+
					"ELSE '-' END, PICTURES.Description "+
					"FROM DOCUMENT_PHOTOS "+
					"LEFT JOIN PICTURES ON PICTURES.GUID=DOCUMENT_PHOTOS.A04 "+
					"LEFT JOIN DOCUMENT_MERCH ON DOCUMENT_MERCH.GUID=DOCUMENT_PHOTOS.A03 "+
					"LEFT JOIN DOCUMENT_ORDER ON DOCUMENT_ORDER.GUID=DOCUMENT_PHOTOS.A01 "+
					"LEFT JOIN DOCUMENT_BACKPRODUCT ON DOCUMENT_BACKPRODUCT.GUID=DOCUMENT_PHOTOS.A011 ";

			sql += " ORDER BY DOCUMENT_PHOTOS.DT DESC LIMIT 1000";
		}

		// stretch the columns evenly when the table is narrower than the screen
		float screenWidth=0;
		// Total natural width in pixels. activity.screenWidth is compared against this pixel sum,
		// and columns stay as set when they already fill or exceed it.
		for( int i=0; i<titles.length; i++ )
			screenWidth += width[i]*fl;
		if( activity.screenWidth>screenWidth ) {
			// Extra dp per column, added after rounding. For example, widths {32,80,140,120} at
			// density 2.0 total 744 px; on a 1080 px screen each column gains
			// round((1080-744)/4/2) = 42 dp.
			final float rez = (float)((activity.screenWidth-screenWidth)/
					titles.length/fl);
			for( int i=0; i<titles.length; i++ )
				width[i] = width[i]+Math.round(rez);
		}

        // Header cells take the final widths in pixels and a fixed 45 dp height, with one cell per
        // title.
        headerRow = new TableRow(activity);
        headerRow.setGravity(Gravity.CENTER);
        for( int i=0; i<titles.length; i++ ) {
            final TextView cellView =
					new TextView(activity);
            cellView.setWidth(Math.round(width[i]*fl));
            cellView.setHeight(Math.round(45*fl));
            cellView.setText(titles[i]);
            cellView.setTextColor(Color.rgb(28,152,208));
            cellView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), 
            		Typeface.BOLD_ITALIC);
            // This padding is 3 raw pixels, not 3 dp like pad.
            cellView.setPadding(3,3,3,3);
            cellView.setGravity(Gravity.CENTER);
            cellView.setBackgroundResource(
					DrawableRes.headerCell);
            headerRow.addView(cellView);
        }

        // The body table is created even when sql is null, so onPostExecute always replaces the
        // previous table with this one.
        table = new TableLayout(activity);
        table.setGravity(Gravity.TOP);
        if( sql!=null ) {
            int count=0;
            double totalQty=0;
            double totalSum=0;
			// Reads through the shared AppUtils2.dbHelper. Every value is already written into the
			// SQL text, so no selection arguments are passed.
			final SQLiteDatabase db = AppUtils2.dbHelper.getReadableDatabase();
			final Cursor cursor = db.rawQuery(sql, null);
			try {
            // An empty result skips row building and the totals row, leaves count at 0 and keeps
            // the activity's previous menu id arrays.
            if( cursor!=null && cursor.getCount()>0 ) {
				count = cursor.getCount();
				// One slot per row, indexed by row position i. Only modes that draw the icon cell
				// fill them; the others leave zeros.
				activity.menuLabelIds = new int[cursor.getCount()];
				activity.menuIconIds = new int[cursor.getCount()];
				cursor.moveToFirst();
                // Walks the rows by index after moveToFirst; the moveToNext at the end of each
                // pass keeps the cursor aligned with i.
                for( int i=0; i<cursor.getCount(); i++ ) {
                    final TableRow row =
							new TableRow(activity);
					row.setClickable(true);
					row.setFocusable(true);
					row.setBackgroundResource(DrawableRes.tableRow);

					// grow the row height to fit the tallest cell text
					if (PrefsTrade.getRowScale(activity) == 0) {
						// rowHeight is declared outside the row loop and never reset, so it only
						// grows. Each row is at least as tall as the tallest cell measured so far.
						for (int j = 1; j < cursor.getColumnCount(); j++) {
							// The trailing cursor column is not drawn for debts, orders and cash, so it
							// is left out of the measurement. Every other column j is measured at
							// width[j-1], so width must have one entry per visible column.
							if (j == cursor.getColumnCount() - 1 && ((mode == StringRes.debts) || (mode == StringRes.orders) || (mode == StringRes.cash))) continue;
							final TextView cellView =
									new TextView(activity);
							cellView.setWidth(Math.round(width[j - 1] * fl));
							cellView.setText(cursor.getString(j));
							// measure(0,0) passes UNSPECIFIED specs, so the height reflects the
							// text wrapped at the width set above, with no height limit.
							cellView.measure(0, 0);
							int h = cellView.getMeasuredHeight();
							// Converts back to dp. For example, at density 2.0 with rowHeight 30,
							// a measured 90 px exceeds 60 px and rowHeight becomes 45.
							if (h > (rowHeight * fl)) rowHeight = Math.round(h / fl);
						}
						// Keeps a floor of 24 dp whatever scaleByRowHeight produced.
						if (rowHeight < 24) rowHeight = 24;
					}

                    // Column 0 is the key and is never drawn; it becomes the tag of each cell
                    // instead.
                    for( int j=1; j<cursor.getColumnCount(); j++ ) {
                    	// Must match the skip in the measurement loop. Orders have 9 cursor
                    	// columns and 7 widths, so drawing j=8 would read width[7] and throw.
                    	if( j==cursor.getColumnCount()-1 &&
								(mode==StringRes.debts ||
								mode==StringRes.orders||
								mode==StringRes.cash) ) continue;
                    	// For these document modes, column 1 is IsPost, drawn as a status icon
                    	// with a hidden selection checkbox stacked below it. Every other mode
                    	// shows column 1 as text.
                    	if( j==1 && (mode==StringRes.backproducts || mode==StringRes.realizations ||mode==StringRes.messages ||
								mode==StringRes.tasks ||mode==StringRes.orders || mode==StringRes.cash ||
								mode==StringRes.merchandising || mode==StringRes.debts ||
								mode==StringRes.routes || mode==StringRes.photos || mode==StringRes.visits ||
                                mode==StringRes.movements) ) {
                        	final LinearLayout cellLayout = new LinearLayout(activity);
                        	// Both this cell and its checkbox carry the row key from column 0 as
                        	// their tag.
                        	cellLayout.setTag(cursor.getString(0));
                        	cellLayout.setOrientation(LinearLayout.VERTICAL);
                        	cellLayout.setGravity(Gravity.CENTER);
							cellLayout.setBackgroundResource(DrawableRes.tableCell);
							cellLayout.setMinimumWidth(
									Math.round(width[j-1]*fl));
							cellLayout.setMinimumHeight(
									Math.round(rowHeight*fl));

							final ImageView icon =
									new ImageView(activity);
                    		try {
                    			// IsPost values 1, 2 and 3 each have their own icon, and any other
                    			// value gets the fallback icon. A failure is logged and the row is
                    			// still built.
                    			if( cursor.getInt(1)==1 )
                    				icon.setImageResource(DrawableRes.isPostOneIcon);
                    			else
									if( cursor.getInt(1)==2 )
										icon.setImageResource(DrawableRes.isPostTwoIcon);
									else
										if( cursor.getInt(1)==3 )
											icon.setImageResource(DrawableRes.isPostThreeIcon);
										else
											icon.setImageResource(DrawableRes.isPostOtherIcon);
                    		} catch( Throwable th ) {
								AppUtils2.sendLogInBackground(
										"Ош.setImageResource InTabActivity: "+
												th.getLocalizedMessage(), activity);
                    		}
                            icon.setScaleType(ImageView.ScaleType.CENTER);
                            // Ids depend only on the row position, e.g. row 4 gets icon 111115 and
                            // checkbox 222226. They are stored at the same index in the activity's
                            // arrays.
                            icon.setId(111111+i);
                            activity.menuIconIds[i] = 111111+i;
                            cellLayout.addView(icon);
                            
                            final CheckBox checkBox =
									new CheckBox(activity);
                            checkBox.setTag(cursor.getString(0));
                            // The checkbox spans the column width less 4 dp, is 30 dp tall and has
                            // a 3 dp left margin.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    				Math.round((width[j-1]-4)*fl),
                    				Math.round(30*fl));
                            lp.leftMargin = Math.round(3*fl);
                            checkBox.setLayoutParams(lp);
                            checkBox.setTextColor(
                                                Color.MAGENTA);
                            checkBox.setButtonDrawable(
                            					DrawableRes.checkBoxButton);
                            // Starts GONE, so it takes no space until something makes it visible.
                            checkBox.setVisibility(View.GONE);
                            checkBox.setId(222222+i);
                            activity.
                            	menuLabelIds[i] = 222222+i;
                        	// Each checkbox gets its own listener holding this task.
                        	checkBox.setOnCheckedChangeListener(new SelectionCheckedListener(this));
                            cellLayout.addView(checkBox);
                    		row.addView(cellLayout);
                        } else {
                        	final TextView cellView =
									new TextView(activity);
                        	// Every text cell also carries the row key as its tag.
                        	cellView.setTag(cursor.getString(0));
                        	cellView.setWidth(
                                            Math.round(width[j-1]*fl));
                        	cellView.setHeight(Math.round(rowHeight*fl));
                        	cellView.setTextColor(Color.BLACK);

							// Debts: the date cell (column 2) uses highlightColor when A014 reads
							// 1. If the column is missing, getColumnIndex returns -1 and the read
							// throws; that is caught and the text stays black.
							if( j==2 && mode==StringRes.debts ) {
								try {
									int q = cursor.getInt(cursor.getColumnIndex("A014"));
									if (q == 1)
										cellView.setTextColor(highlightColor);
								} catch (Exception ignore) {}
							}

							// A return whose TOTAL quantity is 0 is drawn in dark grey in every
							// cell.
							if( mode==StringRes.backproducts )
								if( cursor.getDouble(cursor.getColumnIndex("TOTAL"))==0 )
									cellView.setTextColor(Color.DKGRAY);

							// The current open visit is looked up again for every cell, and a
							// visit whose GUID matches it is drawn in dark green across the row.
							if( mode==StringRes.visits ) {
								if( PrefsTrade.isUseVisitControl(activity) ) {
									final String documentId = cursor.getString(0);
									final String visitGuid = AppUtils2.getTableStringValue(activity,
											"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
									if (visitGuid!=null && visitGuid.equalsIgnoreCase(documentId))
										cellView.setTextColor(Color.rgb(0, 96, 0));
								}
							}

							// A category colour in three-part "r,g,b" form replaces black for
							// every cell of the order or cash row; any other value is ignored.
							if( mode==StringRes.orders || mode==StringRes.cash ) {
								if( cursor.getColumnIndex("COLOR")>=0 ) {
									final String text = cursor.getString(cursor.getColumnIndex("COLOR"));
									if (text!=null && text.split(",").length==3 )
										cellView.setTextColor(AppUtils2.parseColor(text));
								}
							}

							cellView.setGravity(Gravity.LEFT);
							cellView.setBackgroundResource(
													DrawableRes.tableCell);
							cellView.setPadding(pad,
												0, 0, 0);
							// Numeric columns are recognised by their alias: SUM and TOTAL are
							// formatted with activity.decimalFormat and right-aligned with padding
							// on both sides.
							if( cursor.getColumnName(j).equals("SUM") ||
									cursor.getColumnName(j).equals("TOTAL") ) {
								cellView.setText(
													activity.decimalFormat.format(
														cursor.getDouble(j)));
								cellView.setGravity(Gravity.RIGHT);
								cellView.setPadding(pad,
											0, pad, 0);
                            } else
								if( mode==StringRes.routes ) {
									// Route cells go through Html.fromHtml so the weekday markup
									// turns into coloured text; dt, cnt and dw are centred.
									String val = cursor.getString(j);
									if( cursor.getColumnName(j).equals("dt") ||
											cursor.getColumnName(j).equals("cnt") ||
											cursor.getColumnName(j).equals("dw") )
												cellView.setGravity(Gravity.CENTER_HORIZONTAL);
									// If today's day and month, in dd.MM form, appear among the
									// route's point dates, the whole row gets the today
									// background.
									if( cursor.getColumnName(j).equals("dt") ) {
										if( val.contains(new SimpleDateFormat("dd.MM").format(new Date())))
											row.setBackgroundResource(
													DrawableRes.tableRowToday);
									}
									// day-of-week numbers to names, weekend in orange
									if( cursor.getColumnName(j).equals("dw") ) {
										// Sunday (0) has to be replaced first and Saturday (6)
										// last. The inserted colour code contains the digits 8 and
										// 0, and each replace scans the text as it now stands, so
										// replacing 0 after 6 would rewrite Saturday's colour.
										// Replacing 1 to 5 leaves the code unchanged because they
										// are not in it.
										val = val.replace("0","<font color='#FF8000'>"+activity.getString(StringRes.sundayShort)+"</font>");
										val = val.replace("1",activity.getString(StringRes.mondayShort));
										val = val.replace("2",activity.getString(StringRes.tuesdayShort));
										val = val.replace("3",activity.getString(StringRes.wednesdayShort));
										val = val.replace("4",activity.getString(StringRes.thursdayShort));
										val = val.replace("5",activity.getString(StringRes.fridayShort));
										val = val.replace("6","<font color='#FF8000'>"+activity.getString(StringRes.saturdayShort)+"</font>");
									}
									cellView.setText(Html.fromHtml(val));
                                } else
                                	cellView.setText(
                                        			cursor.getString(j));
							// Route points show the 1-based row position i+1, centred, in place of
							// ROWID.
							if( j==1 && mode==StringRes.routePoints ) {
								cellView.setGravity(Gravity.CENTER_HORIZONTAL);
								cellView.setText(Integer.toString(i+1));
							}
							row.addView(cellView);
                        }
                    }
                    // Each row gets fresh listener objects holding this task; the click and
                    // long-click listeners also receive the mode.
                    row.setOnFocusChangeListener(
                    		new NoOpFocusListener(this));
                    row.setOnClickListener(new RowClickListener(this, mode));
                    row.setOnLongClickListener(new RowLongClickListener(this, mode));
					// The running totals read fixed cursor positions, so they depend on the column
					// layout chosen above; for cash, SUM is column 5.
					if( mode==StringRes.cash && !cursor.isNull(5) )
						totalSum += cursor.getDouble(5);
					// Version code 31 queries lack the trade point column, shifting positions down
					// by one: orders use SUM at 4 and TOTAL at 6, and returns use 4, which is
					// their TOTAL quantity. Otherwise orders use SUM at 5 and TOTAL at 7, and
					// returns use SUM at 6. Null cells are skipped.
					if (AppUtils2.getVersionCode(activity)==31) {
						if( mode==StringRes.orders && !cursor.isNull(4) )
							totalSum += cursor.getDouble(4);
						if (mode==StringRes.orders && !cursor.isNull(6))
							totalQty += cursor.getDouble(6);
						if (mode==StringRes.backproducts && !cursor.isNull(4))
							totalSum += cursor.getDouble(4);

					} else {
						if( mode==StringRes.orders && !cursor.isNull(5) )
							totalSum += cursor.getDouble(5);
						if (mode==StringRes.orders && !cursor.isNull(7))
							totalQty += cursor.getDouble(7);
						if (mode==StringRes.backproducts && !cursor.isNull(6))
							totalSum += cursor.getDouble(6);
					}
					// Debts look up SUM by name, so the column shift between version codes does
					// not affect them.
					if( mode==StringRes.debts && !cursor.isNull(cursor.getColumnIndex("SUM")) )
						totalSum += cursor.getDouble(cursor.getColumnIndex("SUM"));
                    table.addView(row, new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    cursor.moveToNext();
                }
				cursor.close();

				// totals row
				if( mode==StringRes.orders || mode==StringRes.cash || mode==StringRes.backproducts || mode==StringRes.debts ) {
					// Totals row for orders, cash, returns and debts, with one cell per title.
					// Cell 0 shows the row count, cell 1 the total label, cell 2 stays empty, and
					// later cells are right-aligned and filled only at the summed columns.
					final TableRow row =
							new TableRow(activity);
					row.setGravity(Gravity.CENTER);
					row.setBackgroundResource(DrawableRes.tableRow);
					for( int i=0; i<titles.length; i++ ) {
						final TextView cellView =
								new TextView(activity);
						cellView.setWidth(Math.round(width[i] * fl));
						cellView.setHeight(Math.round(30 * fl));
						cellView.setTextColor(Color.rgb(28, 152, 208));
						cellView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC),
								Typeface.BOLD_ITALIC);
						cellView.setGravity(Gravity.CENTER);
						cellView.setBackgroundResource(DrawableRes.tableCell);
						cellView.setPadding(pad, 0, 0, 0);
						if( i==0 )
							cellView.setText(Integer.toString(count));
						else
							if( i==1 )
								cellView.setText(activity.getString(StringRes.total));
							else
								if( i>2 ) {
									cellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
									cellView.setPadding(pad, 0, pad, 0);

									// With other version codes, orders show totalSum under title 4
									// and the TOTAL column's sum under title 6. Cash uses title 4,
									// and returns title 5.
									if( AppUtils2.getVersionCode(activity)!=31 ) {

										if (i == 4 && (mode == StringRes.orders || mode == StringRes.cash))
											cellView.setText(activity.decimalFormat.format(totalSum));
										if (i == 5 && mode == StringRes.backproducts)
											cellView.setText(activity.decimalFormat.format(totalSum));
										if (i == 6 && mode == StringRes.orders)
											cellView.setText(activity.decimalFormat.format(totalQty));
									} else {

										// With version code 31, orders and returns put totalSum
										// under title 3 and orders put the TOTAL column's sum
										// under title 5. Cash keeps title 4.
										if (i == 3 && (mode == StringRes.orders || mode == StringRes.backproducts))
											cellView.setText(activity.decimalFormat.format(totalSum));
										if (i == 4 && mode == StringRes.cash)
											cellView.setText(activity.decimalFormat.format(totalSum));
										if (i == 5 && mode == StringRes.orders)
											cellView.setText(activity.decimalFormat.format(totalQty));

									}
									// The debts sum title is at index 4, or at 3 with version code
									// 31, where the trade point column is absent.
									if( i==(AppUtils2.getVersionCode(activity)==31 ? 3 : 4) && mode==StringRes.debts )
										cellView.setText(activity.decimalFormat.format(totalSum));
								}
						row.addView(cellView);
					}
					table.addView(row, new TableLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
            // Reached only when sql was set; 0 for an empty result.
            return count;
			} finally {
				// Runs on every exit, including an exception while building rows, so the cursor is
				// released either way.
				if( cursor!=null ) cursor.close();
			}
		}
		// Reached when no mode block set sql, or when name search had no text. onPostExecute then
		// skips the search toast.
		return null;
	}
}
