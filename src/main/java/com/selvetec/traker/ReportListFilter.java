/*
 * Removes skipped columns from the flat cell list. The constraint text is ignored.
 * performFiltering builds the list, and publishResults hands it to the adapter and tells the grid
 * to redraw.
 */
package com.selvetec.traker;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class ReportListFilter extends Filter {
	
	final ReportListAdapter adapter;
	
	ReportListFilter(final ReportListAdapter reportListAdapter) {
		this.adapter = reportListAdapter;
	} // ReportListFilter()
	
	@Override
	protected final FilterResults performFiltering(final CharSequence constraint) {
		
		FilterResults oReturn = new FilterResults();
        final List<String> results = new ArrayList<String>();
        
        // With nothing skipped, the activity's own reportRows list is returned as is, without a
        // copy.
        if(this.adapter.activity.skippedColumns == null || this.adapter.activity.skippedColumns.size() == 0) {
        	oReturn.count = this.adapter.activity.reportRows.size();
        	oReturn.values = this.adapter.activity.reportRows;
        	return oReturn;
        } // if
        
        // Example: columnCount 3 and skipped [1] turn cells a0 a1 a2 b0 b1 b2 into a0 a2 b0 b2,
        // because k wraps to 0 every third cell.
        int i, k = 0;
        
        // k is the column index of the current cell
        for(i = 0; i < this.adapter.activity.reportRows.size(); i++) {				
        	if(k == this.adapter.activity.columnCount) // next row
        		k = 0;				
        	
        	final String column = (String) this.adapter.activity.reportRows.get(i);
        	
        	if(!this.adapter.activity.skippedColumns.contains(k))
        		results.add(column);				       					        	
        	
        	k++;
        } // for
        
        oReturn.count = results.size();
        oReturn.values = results;
        
        return oReturn;
		
	} // performFiltering()
	
	@Override
	protected final void publishResults(final CharSequence constraint, final FilterResults results) {
			
			// Android runs this on the UI thread, so replacing items here cannot race with
			// getView.
			this.adapter.items = (List) results.values;
			this.adapter.notifyDataSetChanged();
		
	} // publishResults()
	
} // class ReportListFilter
