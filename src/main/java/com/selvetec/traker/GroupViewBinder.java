package com.selvetec.traker;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Shows an object's status (column "image": norm, alarm, no_signal, orange, yellow, blue) as the
 * drawable of the same name; other columns are bound as text by the adapter.
 */
final class GroupViewBinder implements SimpleCursorTreeAdapter.ViewBinder {
	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (!(view instanceof ImageView))
			return false;
		String status = cursor.isNull(columnIndex) ? "" : cursor.getString(columnIndex).trim().toLowerCase();
		int res = R.drawable.norm;
		if (status.equals("alarm")) res = R.drawable.alarm;
		else if (status.equals("no_signal")) res = R.drawable.no_signal;
		else if (status.equals("orange")) res = R.drawable.orange;
		else if (status.equals("yellow")) res = R.drawable.yellow;
		else if (status.equals("blue")) res = R.drawable.blue;
		((ImageView) view).setImageResource(res);
		return true;
	}
}
