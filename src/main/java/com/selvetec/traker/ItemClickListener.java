/*
 * Shows the full text of a tapped data cell in a message dialog and ignores taps on header cells.
 */
package com.selvetec.traker;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final etap_2_report activity;
	
	ItemClickListener(final etap_2_report act){
		this.activity = act;
	} // ItemClickListener()
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		
		// The first columnCount positions are the header row. Example: with 4 columns, positions 0
		// to 3 give cellNumber 1 to 4 and are ignored, and position 4 is the first data cell.
		final int cellNumber = position + 1;			

		// Any lookup or cast failure is swallowed, so such a tap does nothing.
		try {
			if(cellNumber > activity.columnCount) { // data cell
				
				final String text = (String) activity.reportRows.get(position);
				
				AppUtils.showMessage(text, activity.getString(R.string.log_all_data), activity);
				
			} // if
		} // try
		catch(Exception e) {						
		} // catch
					
	} // onItemClick
	
} // class ItemClickListener
