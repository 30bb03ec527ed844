/*
 * Applies the column choices from the column dialog when its button is pressed: the given list
 * becomes the activity's skipped columns, the grid adapter re-filters the rows, and the grid loses
 * one column per skipped entry.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ColumnFilterListener implements DialogInterface.OnClickListener {		    
	
	final etap_2_report activity;
	
	private final ArrayList selected;
	
	ColumnFilterListener(final etap_2_report act, final ArrayList selectedColumnsArrayList) {
		this.activity = act;
		this.selected = selectedColumnsArrayList;
	} // ColumnFilterListener()		    
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		activity.skippedColumns = this.selected;
		
		((ReportListAdapter)activity.gridView.getAdapter()).getFilter().filter("");				
		// Example: columnCount 5 with two skipped indexes gives a 3-column grid, which matches the
		// filtered cells, three per row.
		activity.gridView.setNumColumns(activity.columnCount - activity.skippedColumns.size());
		
	} // onClick()
	
} // class ColumnFilterListener
