/*
 * Turns a tap on a plan list row into the task action dialog by reading the tapped row's columns
 * and passing them to agent_ub_plan.showTaskActions.
 */
package com.selvetec.ukrborg;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class PlanItemClickListener implements AdapterView.OnItemClickListener {
	final agent_ub_plan plan;
	
	PlanItemClickListener(agent_ub_plan plan) {
		this.plan=plan;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		
		// The list's adapter must be a PlanCursorAdapter, and its shared cursor is moved to the
		// tapped position before any column is read. Column 0 is taken as the task id; the rest
		// are looked up by name, so the query must supply every named column.
		Cursor cursor = ((PlanCursorAdapter)parent.getAdapter()).getCursor();
		cursor.moveToPosition(position);
		
		agent_ub_plan.showTaskActions(plan,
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
				cursor.getInt(cursor.getColumnIndex("status")));
		
	} 
}
