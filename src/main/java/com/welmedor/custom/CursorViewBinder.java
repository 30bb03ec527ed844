package com.welmedor.custom;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welmedor.main.ViewIds;

/**
 * Route point rows: the status view shows, from the order count ("cnt"), whether the point was
 * served today (green tick) or not (grey dot); every other view gets its column text as usual.
 */
public class CursorViewBinder implements SimpleCursorAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (view.getId() == ViewIds.route_status && view instanceof TextView) {
			boolean served = cursor.getInt(columnIndex) > 0;
			((TextView) view).setText(served ? "\u2714" : "\u2022");
			((TextView) view).setTextColor(served ? 0xFF008000 : 0xFF888888);
			return true;
		}
		return false;
	}
}
