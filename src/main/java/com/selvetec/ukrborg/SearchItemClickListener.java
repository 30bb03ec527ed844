/*
 * Item click handler for the search screen's task list. It moves the list adapter's cursor to the
 * tapped row and passes that row's columns to agent_ub_search.showTaskActions.
 */
package com.selvetec.ukrborg;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final agent_ub_search activity;
	
	SearchItemClickListener(final agent_ub_search parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The cast requires the list adapter to be a StatusImageAdapter. Its cursor is the one the
		// list itself reads, so it is repositioned here before any column is read.
		final Cursor cursor = ((StatusImageAdapter)parent.getAdapter()).getCursor();	
		cursor.moveToPosition(pos);
		agent_ub_search.showTaskActions(activity,
				cursor.getInt(0),
				cursor.getInt(cursor.getColumnIndex("debt_id")),
				cursor.getString(cursor.getColumnIndex("user_debt_id")),
				cursor.getString(cursor.getColumnIndex("debtor")),
				cursor.getString(cursor.getColumnIndex("type_title")),
				cursor.getString(cursor.getColumnIndex("window")),
				cursor.getString(cursor.getColumnIndex("info")),
				cursor.getString(cursor.getColumnIndex("comment")),
				cursor.getString(cursor.getColumnIndex("employee_comment")),
				cursor.getString(cursor.getColumnIndex("priority_title")),
				cursor.getString(cursor.getColumnIndex("status_title")),
				cursor.getString(cursor.getColumnIndex("user_task_id")),
				cursor.getInt(cursor.getColumnIndex("type")),
				cursor.getInt(cursor.getColumnIndex("status"))
				);
	}
}
