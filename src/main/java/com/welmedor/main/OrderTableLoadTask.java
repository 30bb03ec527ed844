/*
 * Builds the product table of one order document off the UI thread and places it in the secondary
 * activity's scroll view. onPreExecute shows an optional spinner, finds the primary activity and
 * collects the contractor and trade point GUIDs. doInBackground needs those to sum A06, fit nine
 * column widths to the screen and turn each DOCUMENT_ORDER_PRODUCT row into a TableRow.
 * onPostExecute then publishes the total, the price type fields and the finished TableLayout. Row
 * checkboxes and cell tags built here are read later by OrderRowCheckListener and by the
 * activity's click listeners.
 */
package com.welmedor.main;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.util.ArrayList;
import java.util.List;

final class OrderTableLoadTask extends AsyncTask {

	public OrderTableLoadTask(OrderSecondaryActivity orderSecondaryActivity, boolean showProgress){

		secondaryActivity = orderSecondaryActivity;
		this.showProgress = showProgress;
		total = 0.0;

	}

	/**
	 * One pixel width per displayed cell: index 0 for the number and checkbox cell through index 8
	 * for the A060 cell. onPostExecute reuses index 1 for the header and footer.
	 */
	private int[] columnWidths = new int[9];
	final OrderSecondaryActivity secondaryActivity;
	private boolean showProgress;
	private TableLayout tableLayout;
	/**
	 * Sum of A06 for the document. It stays 0.0 when the SUM query yields null, as SQL SUM does
	 * over a document without rows.
	 */
	private double total;
	private ProgressDialog progressDialog;
	private OrderPrimaryActivity primaryActivity;
	/**
	 * Quoted GUID strings that form the SQL IN list for the X9 join. They are filled in
	 * onPreExecute, so that method must run before doInBackground.
	 */
	private List filters;

	@Override
	protected final Object doInBackground(Object... params) {

		Double totalSum = AppUtils2.getTableDoubleValue(secondaryActivity, "SELECT SUM(A06) FROM DOCUMENT_ORDER_PRODUCT WHERE DocID='" + primaryActivity.documentGuid + "'");

		if (totalSum != null) total = totalSum;

        // An empty IN () list is not valid SQLite, so a lone '' keeps the X9 join well formed when
        // neither a contractor nor a trade point is set.
        if (filters.size() == 0) filters.add("''");

        String regions = TextUtils.join(",", filters);

		final float scale = secondaryActivity.getResources().getDisplayMetrics().density;

		// Widths are given in dp and scaled by the display density. At density 2 the nine widths
		// sum to 678 dp, or 1356 px.
		columnWidths[0] = Math.round(28 * scale);
		columnWidths[1] = Math.round(140 * scale);
		columnWidths[2] = Math.round(60 * scale);
		columnWidths[3] = Math.round(60 * scale);
		columnWidths[4] = Math.round(70 * scale);
		columnWidths[5] = Math.round(50 * scale);
		columnWidths[6] = Math.round(90 * scale);
		columnWidths[7] = Math.round(90 * scale);
		columnWidths[8] = Math.round(90 * scale);

		DisplayMetrics displayMetrics = new DisplayMetrics();

		secondaryActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		float tw = 0;

		for (int i = 0; i < columnWidths.length; i++) {

			tw = tw + columnWidths[i];

		}

		// Give the spare screen width to the name column
		if (displayMetrics.widthPixels > tw) {

			// At density 2 on a 1600 px wide screen, the 244 spare px are added to 280, so the
			// name column becomes 524 px.
			columnWidths[1] = (int) ((displayMetrics.widthPixels - tw) + columnWidths[1]);

		}

		// Left padding for every data cell; the price columns also get it on the right.
		final int hpadding = Math.round(3 * scale);
		
		// Yields 15 columns: GUID, ROWID, NAME, A04, A05, A06, PRICE_TYPE, two unnamed ifnull
		// columns, A060, then UNITS, both GUIDs, REST and row_color. Only columns 1 to 9 become
		// cells, and the last five are read by name. row_color takes X9's A03 first, then X10's,
		// else '0,0,0'.
		final String SQLite = "SELECT X1.GUID,X1.ROWID,X2.Name||'\r\n'||ifnull(X3.Name,'<Без характеристики>') AS NAME," +
                "X1.A04 AS A04,X1.A05 AS A05,X1.A06 AS A06,X4.Name AS PRICE_TYPE,ifnull(X7.Name,X6.Name)," +
                "ifnull(X8.Name,'Основной'),ifnull(X1.A060,'') AS A060,ifnull(X5.Name,'???') AS UNITS, X2.GUID AS GUID_NOMENCLATURE, " +
                "X3.GUID AS GUID_NOMENCLATURE_INFO, ifnull(X3.A04,X2.A011) AS REST, ifnull(ifnull(X9.A03,X10.A03),'0,0,0') AS row_color " +
                "FROM DOCUMENT_ORDER_PRODUCT AS X1 " +
				"LEFT JOIN CATALOG_NOMENCLATURE AS X2 " +
				"ON X2.GUID=X1.A01 " +
				"LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3 " +
				"ON X3.GUID=X1.A02 " +
				"LEFT JOIN PRICE_TYPE AS X4 " +
				"ON X4.GUID=X1.A015 " +
				"LEFT JOIN CATALOG_UNITS AS X5 " +
				"ON X5.GUID=X1.A03 " +
				"LEFT JOIN DOCUMENT_BARCODE AS X6 " +
				"ON X6.A01=X1.A01 AND X6.A02=X5.GUID " +
				"LEFT JOIN DOCUMENT_BARCODE AS X7 " +
				"ON X7.A01=X1.A02 AND X7.A02=X5.GUID " +
				"LEFT JOIN CATALOG_STORAGE AS X8 " +
				"ON X8.GUID=X1.A011 " +
                "LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X9 " +
                "ON X9.A01 IN (" + regions + ") " +
                "AND (X9.A02=X2.GUID OR X9.A02=X3.GUID) AND X9.A04=0 " +
                "LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X10 " +
                "ON (X10.A02=X2.GUID OR X10.A02=X3.GUID) AND X10.A04=1 " +
				"WHERE X1.DocID='" + primaryActivity.documentGuid + "'";
		
		// Created before the query, so onPostExecute still has a table, if an empty one, to place
		// in the scroll view when no rows come back.
		tableLayout = new TableLayout(secondaryActivity);
		tableLayout.setGravity(Gravity.TOP);
		
		TableRow tableRow;
		
		TextView textView = null;
    	LinearLayout linearLayout = null;
    	
        Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(SQLite, null);
        
        // With no rows the method returns early and leaves secondaryActivity.checkedIds as it was.
        if (cursor == null || cursor.getCount() <= 0) {
        	
        	if (cursor != null) cursor.close();
        	
        	return null;
        	
        }
        
        // Holds one checkbox id per row, indexed by row position.
        secondaryActivity.checkedIds = new int[cursor.getCount()];
        
        cursor.moveToFirst();
        
        for (int i = 0; i < cursor.getCount(); i++) {
        	
        	tableRow = new TableRow(secondaryActivity);
    		tableRow.setClickable(false);
    		tableRow.setFocusable(false);

            // The parsed colour is applied to the text of every cell in the row.
            int rowColor = AppUtils2.parseColor(cursor.getString(cursor.getColumnIndex("row_color")));

            int standardHeight = 45;

            // A non-zero result is used as the row height in dp; 0 switches to measuring the cells
            // below.
            int rowHeight = PrefsTrade.scaleByRowHeight(secondaryActivity, standardHeight);

			// No row height configured: use the height of the tallest cell
			if (rowHeight == 0) {

				// The same nine cells built below are measured here. rowHeight starts at 0, so the
				// first cell sets it and later cells can only raise it.
				for (int j = 1; j < cursor.getColumnCount() - 5; j++) {

					textView = new TextView(secondaryActivity);
					textView.setWidth(columnWidths[j - 1]);
					textView.setText(cursor.getString(j));
					textView.measure(0, 0);

					int textViewHeight = textView.getMeasuredHeight();

					if (textViewHeight > rowHeight * scale) {

						// The height is kept in dp so that multiplying by scale restores pixels: a
						// 90 px cell at density 2 gives 45 dp, and the row becomes 90 px high.
						rowHeight = Math.round(textViewHeight / scale);

					}

				}

			}

        	// columnCount - 5 is 10 for this query, so j covers columns 1 to 9. This skips the
        	// GUID at 0 and the five lookup columns at the end.
        	for (int j = 1; j < cursor.getColumnCount() - 5; j++) {

				textView = new TextView(secondaryActivity);
				textView.setTag(cursor.getString(0));
				textView.setWidth(columnWidths[j - 1]);
				textView.setText(cursor.getString(j));
				textView.setTextColor(rowColor);
				textView.setHeight(Math.round(rowHeight * scale));

        		// Column 1 is ROWID, but its cell shows the 1-based row number instead. The number
        		// is stacked above a checkbox, and each takes half the row height.
        		if (j == 1) {
        			
        			linearLayout = new LinearLayout(secondaryActivity);
        			linearLayout.setTag(cursor.getString(0));
    				linearLayout.setOrientation(LinearLayout.VERTICAL);
    				linearLayout.setBackgroundResource(DrawableIds.rowNumberBackground);
    				
    				textView.setText(Integer.toString(i + 1));
    				textView.setGravity(Gravity.CENTER_HORIZONTAL);
    				textView.setHeight(Math.round((rowHeight * scale) / 2));
    				textView.setPadding(0,0,0,0);
    				linearLayout.addView(textView);
    		    	
    		    	CheckBox checkBox = new CheckBox(secondaryActivity);
    		    	// checkedIds records this id at the row's index, so ids run 666666, 666667 and
    		    	// so on in row order.
    		    	checkBox.setId(666666 + i);
    		    	
    		    	secondaryActivity.checkedIds[i] = 666666 + i;
    		    	
    		    	final int controlPadding = Math.round(1 * scale);
    		    	
    		    	// The width subtracts the 1 dp left margin set below, so that margin plus
    		    	// checkbox still equals the column width.
    		    	LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(columnWidths[j - 1] - controlPadding, 
    		    			Math.round((rowHeight * scale) / 2));
    		    	linearLayoutParams.setMargins(controlPadding, 0, 0, 0);
    		    	
    		    	checkBox.setLayoutParams(linearLayoutParams);
    		    	checkBox.setButtonDrawable(DrawableIds.checkBoxButton);
    		    	checkBox.setTag(cursor.getString(0));
    		    	// The checkbox starts hidden. Its tag is the row GUID, which
    		    	// OrderRowCheckListener adds to or removes from selectedItems.
    		    	checkBox.setVisibility(View.INVISIBLE);
    		    	checkBox.setOnCheckedChangeListener(new OrderRowCheckListener(this));
    		    	
    		    	linearLayout.addView(checkBox);
    		        tableRow.addView(linearLayout);
        			
        		} else {
        			
        			textView.setBackgroundResource(DrawableIds.cellBackground);
        			textView.setClickable(false);
        			textView.setFocusable(false);
            		textView.setFocusable(true);
            		textView.setGravity(Gravity.LEFT);
            		textView.setPadding(hpadding, 0, 0, 0);
            		
  		        	// A05 and A06 are shown as money through priceFormat, right aligned with
  		        	// padding on both sides.
  		        	if (cursor.getColumnName(j).equals("A05") || cursor.getColumnName(j).equals("A06")) {
  		        		
  		        		textView.setText(secondaryActivity.priceFormat.format(cursor.getDouble(j)));
  		        		textView.setGravity(Gravity.RIGHT);
  		        		textView.setPadding(hpadding, 0, hpadding, 0);
  		        		
  		        	}
  		        	
  		        	// Every data cell records its row GUID and column name for the click
  		        	// listeners.
  		        	textView.setTag(TagKeys.rowGuid, cursor.getString(0));
  		        	textView.setTag(TagKeys.columnName, cursor.getColumnName(j));
  		        	
  		        	// The NAME and A04 cells both carry column 3, the A04 quantity, as their
  		        	// column name and value. They also carry units, rest and the nomenclature
  		        	// GUID, and both open refreshClickListener.
  		        	if (cursor.getColumnName(j).equals("A04") || cursor.getColumnName(j).equals("NAME")) {
  		        		
  		        		textView.setTag(TagKeys.columnName, cursor.getColumnName(3));
  		        		textView.setTag(TagKeys.value, cursor.getString(3));

  		        		final int number = cursor.getColumnIndex("UNITS");

  		        		if (cursor.getColumnName(j).equals("A04")) {
  		        			
  		        			// Only the A04 cell shows its units; a quantity 2 is displayed as "2 "
  		        			// followed by the UNITS text.
  		        			textView.setText(cursor.getString(j) + " " + cursor.getString(number));
  		        			
  		        		}
  		        		
  		        		textView.setTag(TagKeys.units, cursor.getString(cursor.getColumnIndex("UNITS")));

                        int restIndex = cursor.getColumnIndex("REST");

                        double rest = 0;

                        // A null REST, meaning both X3.A04 and X2.A011 were null, is passed on as
                        // 0.
                        if (!cursor.isNull(restIndex)) rest = cursor.getDouble(restIndex);

  		        		textView.setTag(TagKeys.rest, rest);
  		        		textView.setTag(TagKeys.nomenclatureGuid, cursor.getString(cursor.getColumnIndex("GUID_NOMENCLATURE")));
  		        		
  		        		textView.setOnClickListener(secondaryActivity.refreshClickListener);
  		        		
  		        	} else if (cursor.getColumnName(j).equals("A060")){
  		        		
  		        		// The A060 cell keeps its own text as its value and opens
  		        		// addClickListener.
  		        		textView.setTag(TagKeys.value, cursor.getString(j));
  		        		textView.setOnClickListener(secondaryActivity.addClickListener);
  		        		
  		        	}
  		        	
        			tableRow.addView(textView);
        			
        		}
            
            }
        	
        	TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	tableLayout.addView(tableRow, layoutParams);
            
            // The loop counts rows by index, so the cursor must advance exactly once per built
            // row.
            cursor.moveToNext();
      
        }
        
        // Closes the cursor once all rows are built.
        if (!cursor.isClosed())	cursor.close();

		return null;

	}

	@Override
	protected final void onPreExecute() {
		
		super.onPreExecute();

		// The spinner is shown only when requested and cannot be cancelled by the user.
		if (showProgress) {
			
			progressDialog = new ProgressDialog(secondaryActivity);
	  	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  	    progressDialog.setMessage(secondaryActivity.getString(StringIds2.loading) + "...");
	  	    progressDialog.setCancelable(false);
	  	    progressDialog.show();
			
		}

		// The primary activity is looked up under "tag1" in the parent OrderActivity.
		// doInBackground and onPostExecute both depend on it being set here.
		final OrderActivity parentActivity = (OrderActivity) secondaryActivity.getParent();
		
		primaryActivity = (OrderPrimaryActivity) parentActivity.getLocalActivityManager().getActivity("tag1");

        filters = new ArrayList();

        // Each GUID is wrapped in single quotes so it can go straight into the IN list.
        if (primaryActivity.contractorEdit.getTag() != null) {

            filters.add("'" + primaryActivity.contractorEdit.getTag().toString() + "'");

        }

        if (primaryActivity.tradePointSpinner.getSelectedItem() != null) {

            filters.add("'" + ((SpinnerItem) primaryActivity.tradePointSpinner.getSelectedItem()).getGuid() + "'");

        }
		
	}
	
    @Override
    protected final void onPostExecute(Object result) {
    	
    	super.onPostExecute((Integer) result);
    	
    	secondaryActivity.priceTypeGuid = primaryActivity.pendingValue;
    	secondaryActivity.priceTypeName = primaryActivity.currency;
    	
    	// total was set in doInBackground; here it is shown through the primary activity using
    	// priceFormat.
    	primaryActivity.showTotal(secondaryActivity.priceFormat.format(total));

		TextView headerView = (TextView) secondaryActivity.findViewById(ViewIds.nameHeader);
		TextView footerView = (TextView) secondaryActivity.findViewById(ViewIds.nameFooter);

		// The header and footer name columns take the stretched width so they line up with the
		// table's name cells.
		if (headerView != null) headerView.setMinWidth(columnWidths[1]);
		if (footerView != null) footerView.setMinWidth(columnWidths[1]);

		// Old content is removed first, so a reload replaces the previous table rather than adding
		// a second one.
		secondaryActivity.listScroll.removeAllViews();
		secondaryActivity.listScroll.addView(tableLayout, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        
        try {
        	
        	// Any exception thrown while dismissing the dialog is ignored.
        	if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            
        } catch (Exception exception) {}
        
	}
	
}
