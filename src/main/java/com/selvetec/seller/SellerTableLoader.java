/*
 * Builds the seller table for one tab off the main thread. doInBackground creates a header row of
 * column titles and a TableLayout with one row per database record. onPostExecute then swaps both
 * into the activity's header layout and scroll view. Only the monitoring tab id has a query and
 * columns; for any other id the header stays empty and the result is null. A non-cancelable
 * progress dialog covers the whole load, and each data row gets listeners that read values stored
 * as tags on its first cell.
 */
package com.selvetec.seller;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class SellerTableLoader extends AsyncTask
{

	private ProgressDialog progressDialog = null;
	private TableRow headerRow = null;
	private TableLayout contentLayout = null;
	/**
	 * Owning activity; doInBackground also writes its docGuid, pendingIds and pendingCounts
	 * fields.
	 */
	final seller_table_new sellerTable;

	private SellerTableLoader(seller_table_new seller_table_new1)
    {
        super();
        sellerTable = seller_table_new1;
    }

    SellerTableLoader(seller_table_new seller_table_new1, byte byte0)
    {
        this(seller_table_new1);
    }

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		// Expects execute to receive an Integer array whose first element is the tab id.
		int iTabId = ((Integer[]) aobj)[0].intValue();
		String strFileContent[] = new String[0];
		Integer intArWidth[] = new Integer[0];
		String strQuery = null;
		int width = 0;
		float scale = sellerTable.getResources().getDisplayMetrics().density;
		// Cell padding of 3 dp converted to pixels, for example 3 × density 2.0 = 6 px.
		width = Math.round(3F * scale);
		if (iTabId == R.string.monitoring)
		{
			// The monitoring document GUID is looked up only when still null, then cached on the
			// activity for later loads.
			if (sellerTable.docGuid == null)
				sellerTable.docGuid = TradeDb.getMonitoringGuid(sellerTable.ttCode);
			strFileContent = (new String[] { sellerTable.getString(R.string.product), sellerTable.getString(R.string.count), sellerTable.getString(R.string.faces), sellerTable.getString(R.string.return_), sellerTable.getString(R.string.price) });
			// Widths are fractions of the screen width summing to 100%: on a 1000 px screen they
			// are 450, 150, 150, 150 and 100 px.
			intArWidth = (new Integer[] { Integer.valueOf((int) ((float) sellerTable.screenWidth * 0.45F)), Integer.valueOf((int) ((float) sellerTable.screenWidth * 0.15F)), Integer.valueOf((int) ((float) sellerTable.screenWidth * 0.15F)), Integer.valueOf((int) ((float) sellerTable.screenWidth * 0.15F)), Integer.valueOf((int) ((float) sellerTable.screenWidth * 0.1F)) });
			// Columns 2 to 4 join each quantity with the unit name for display, and columns 5 to 8
			// repeat the raw PRICE, REST, FACE and REFUND values for the tags and the red-row
			// check.
			strQuery = "SELECT X1.GUID, X2.Name, X1.REST||' '||ifnull(X3.Name,''), X1.FACE||' '||ifnull(X3.Name,''), X1.REFUND||' '||ifnull(X3.Name,''), X1.PRICE AS PRICE, X1.REST AS REST, X1.FACE AS FACE, X1.REFUND AS REFUND  FROM monitoring_goods AS X1 LEFT JOIN goods AS X2 ON X1.GoodGUID=X2.GUID LEFT JOIN goods_units AS X3 ON X2.UnitsGuid=X3.GUID WHERE DocGUID=?";
			strQuery = (new StringBuilder(String.valueOf(strQuery))).append(" LIMIT 5000").toString();
		}
		headerRow = new TableRow(sellerTable);
		// Gravity 17 is Gravity.CENTER.
		headerRow.setGravity(17);
		for (int j = 0; j < strFileContent.length; j++)
		{
			TextView textView = new TextView(sellerTable);
			textView.setWidth(intArWidth[j]);
			textView.setHeight(Math.round(45F * scale));
			textView.setText(strFileContent[j]);
			textView.setTextColor(Color.rgb(28, 152, 208));
			textView.setTextSize(14F);
			// Style 3 is Typeface.BOLD_ITALIC.
			textView.setTypeface(Typeface.defaultFromStyle(3), 3);
			textView.setPadding(3, 3, 3, 3);
			textView.setGravity(17);
			textView.setBackgroundResource(R.drawable.mt_backborderheader);
			headerRow.addView(textView);
		}

		contentLayout = new TableLayout(sellerTable);
		// Gravity 48 is Gravity.TOP.
		contentLayout.setGravity(48);
		if (strQuery != null)
		{
			Integer integer = Integer.valueOf(0);

			android.database.sqlite.SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(strQuery, new String[] { String.valueOf(sellerTable.docGuid) });
			// An empty result leaves the count at 0 and the content layout with no rows.
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				integer = Integer.valueOf(cursor.getCount());
				sellerTable.pendingIds = new int[cursor.getCount()];
				sellerTable.pendingCounts = new int[cursor.getCount()];
				// Declared outside the row loop, so it only grows: later rows inherit the largest
				// height found so far, while earlier rows keep the smaller height they were built
				// with.
				int height = 30;
				for (int i = 0; i < cursor.getCount(); i++)
				{
					// Black by default; monitoring rows whose PRICE and REST are both zero are
					// drawn in red.
					int color = -16777216;
					if (iTabId == R.string.monitoring && cursor.getDouble(5) == 0.0D && cursor.getDouble(6) == 0.0D)
						color = 0xffff0000;
					TableRow row = new TableRow(sellerTable);
					row.setClickable(true);
					row.setFocusable(true);
					row.setBackgroundResource(R.drawable.selector_background);
					// The tallest cell so far sets the height of every cell
					int column = 1;
					do
					{
						// Stops before the last three columns, so the nine query columns give
						// columns 1 to 5, one per header width.
						if (column >= cursor.getColumnCount() - 3)
							break;
						TextView textView1 = new TextView(sellerTable);
						textView1.setWidth(intArWidth[column - 1]);
						textView1.setText(cursor.getString(column));
						// measure(0, 0) uses unspecified specs, giving the height the text needs
						// at the fixed width set above.
						textView1.measure(0, 0);
						int measuredHeight = textView1.getMeasuredHeight();
						// Compares pixels with dp × density: at density 2.0, a 90 px measurement
						// beats 30 dp (60 px) and sets height to 45 dp.
						if ((float) measuredHeight > (float) height * scale)
							height = Math.round((float) measuredHeight / scale);
						column++;
					} while (true);
					column = 1;
					do
					{
						if (column >= cursor.getColumnCount() - 3)
							break;
						TextView textView2 = new TextView(sellerTable);
						// The plain tag holds the GUID; the row listeners read the keyed tags set
						// below.
						textView2.setTag(cursor.getString(0));
						textView2.setGravity(3);
						textView2.setPadding(width, 0, 0, 0);
						textView2.setText(cursor.getString(column));
						if (iTabId == R.string.monitoring)
						{
							textView2.setTag(R.integer.tag1, cursor.getString(0));
							textView2.setTag(R.integer.tag2, cursor.getString(5));
							textView2.setTag(R.integer.tag3, cursor.getString(6));
							textView2.setTag(R.integer.tag4, cursor.getString(1));
							textView2.setTag(R.integer.tag5, cursor.getString(7));
							textView2.setTag(R.integer.tag6, cursor.getString(8));
							// In monitoring rows only the name column stays left-aligned; the
							// other columns are right-aligned (gravity 5), with the padding moved
							// to the right side.
							if (column != 1)
							{
								textView2.setGravity(5);
								textView2.setPadding(0, 0, width, 0);
							}
						}
						textView2.setWidth(intArWidth[column - 1]);
						textView2.setHeight(Math.round((float) height * scale));
						textView2.setTextColor(color);
						textView2.setBackgroundResource(R.drawable.mt_backborder);
						row.addView(textView2);
						column++;
					} while (true);
					// Each listener gets this loader so it can reach sellerTable for dialogs,
					// broadcasts and starting activities.
					row.setOnFocusChangeListener(new RowFocusListener(this));
					row.setOnClickListener(new RowClickListener(this, iTabId));
					row.setOnLongClickListener(new RowLongClickListener(this, iTabId));
					contentLayout.addView(row, new android.widget.TableLayout.LayoutParams(-2, -2));
					cursor.moveToNext();
				}

			}
			if (cursor != null)
				cursor.close();

			// The row count, or 0 when the query returns no rows.
			return integer;
		} else
        {
            return null;
        }
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		// Runs on the UI thread, which is where the views built in the background can be attached.
		super.onPostExecute((Integer)obj);
		if (headerRow != null)
		{
			TableLayout tableLayout = (TableLayout)sellerTable.findViewById(R.id.tableLayoutHeader);
			tableLayout.removeAllViews();
			tableLayout.setGravity(48);
			tableLayout.addView(headerRow, new android.widget.TableLayout.LayoutParams(-2, -2));
		}
		if (contentLayout != null)
		{
			ScrollView scrollView = (ScrollView)sellerTable.findViewById(R.id.verticalScrollViewMain);
			// Old content is removed first because a ScrollView holds a single child.
			scrollView.removeAllViews();
			scrollView.addView(contentLayout, new android.widget.TableLayout.LayoutParams(-2, -1));
		}
		// Wrapped so that an exception while dismissing the dialog does not escape onPostExecute.
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception exception) { }
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = new ProgressDialog(sellerTable);
		progressDialog.setProgressStyle(0);
		progressDialog.setMessage(sellerTable.getString(R.string.wait));
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
