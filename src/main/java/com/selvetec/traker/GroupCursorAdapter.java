package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Objects of etap_2 by group: the group cursor holds one row per group_x; each group's children
 * are the objects of SOAP_GetAllObjects in that group for the current login, with the columns
 * 0 _id (ID), 1 name, 2 pWhere, 3 image, 4 Lon, 5 Lat (ChildClickListener reads them by
 * position).
 */
final class GroupCursorAdapter extends SimpleCursorTreeAdapter {
	final etap_2 activity;

	GroupCursorAdapter(etap_2 activity, Context context, Cursor cursor, String[] groupFrom, int[] groupTo,
			String[] childFrom, int[] childTo) {
		super(context, cursor, R.layout.contact_group_v2, groupFrom, groupTo, R.layout.contact_entry_v2, childFrom, childTo);
		this.activity = activity;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		String group = groupCursor.getString(groupCursor.getColumnIndex("group_x"));
		return AppUtils.dbHelper.getReadableDatabase().rawQuery(
				"SELECT ID AS _id, name, pWhere, image, Lon, Lat FROM SOAP_GetAllObjects "
						+ "WHERE group_x=? AND login=? ORDER BY name ASC LIMIT 500;",
				new String[] { group == null ? "" : group, prefs.getServerLogin(this.activity.getApplicationContext()) });
	}
}
