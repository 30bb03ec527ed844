package com.selvetec.seller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page (100 rows from table.pageOffset) of table.query from the database table.dbName
 * and shows it under table.headers. Tapping a row selects its id (column 0) for editing.
 */
final class CellRecords extends AsyncTask<Object, Object, List<String[]>> {
	/**
	 * The page size of seller_table.
	 */
	private static final int PAGE_SIZE = 100;

	seller_table table;

	CellRecords(seller_table table) {
		this.table = table;
	}

	@Override
	protected final List<String[]> doInBackground(Object... params) {
		List<String[]> rows = new ArrayList<String[]>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(table.getDatabasePath(table.dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// One row more than a page tells whether a next page exists.
			cursor = db.rawQuery(table.query + " LIMIT ? OFFSET ?",
					new String[] { Integer.toString(PAGE_SIZE + 1), Integer.toString(table.pageOffset) });
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
				rows.add(row);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош.CellRecords: " + e.getLocalizedMessage(), 0);
		}
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		return rows;
	}

	@Override
	protected final void onPostExecute(List<String[]> rows) {
		table.hasNextPage = rows.size() > PAGE_SIZE;
		if (table.hasNextPage)
			rows.remove(PAGE_SIZE);
		table.selectedRow = -1;
		if (table.prevPageItem != null)
			table.prevPageItem.setEnabled(table.pageOffset > 0);
		if (table.nextPageItem != null)
			table.nextPageItem.setEnabled(table.hasNextPage);

		TableLayout layout = (TableLayout) table.findViewById(R.id.tableLayoutCells);
		layout.removeAllViews();
		int padding = Math.round(3F * table.getResources().getDisplayMetrics().density);
		if (table.headers != null) {
			TableRow headerRow = new TableRow(table);
			for (String header : table.headers) {
				TextView cell = new TextView(table);
				cell.setText(header);
				cell.setTypeface(Typeface.DEFAULT_BOLD);
				cell.setTextColor(Color.rgb(28, 152, 208));
				cell.setPadding(padding, padding, padding, padding);
				cell.setBackgroundResource(R.drawable.mt_backborderheader);
				headerRow.addView(cell);
			}
			layout.addView(headerRow);
		}
		for (String[] row : rows) {
			TableRow tableRow = new TableRow(table);
			tableRow.setClickable(true);
			tableRow.setBackgroundResource(R.drawable.selector_background);
			for (String value : row) {
				TextView cell = new TextView(table);
				cell.setText(value);
				cell.setTextColor(Color.BLACK);
				cell.setPadding(padding, padding, padding, padding);
				if (table.rightAlign)
					cell.setGravity(Gravity.RIGHT);
				cell.setBackgroundResource(R.drawable.mt_backborder);
				tableRow.addView(cell);
			}
			tableRow.setOnClickListener(new CellRowClickListener(table, row[0]));
			layout.addView(tableRow);
		}
	}
}
