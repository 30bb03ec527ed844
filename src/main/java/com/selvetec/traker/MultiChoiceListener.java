/*
 * Records which columns to skip while the column dialog's checkboxes are toggled. The list holds
 * the indexes of unchecked columns.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

import java.util.ArrayList;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	
	final etap_2_report activity;
	
	private final ArrayList selected;
	
	MultiChoiceListener(final etap_2_report act, final ArrayList selectedColumnsArrayList) {
		this.activity = act;
		this.selected = selectedColumnsArrayList;
	} // MultiChoiceListener()		
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		
		if(!isChecked) { // unchecked: column is skipped
			this.selected.add(which);
		} // if
		else if(this.selected.contains(which)) { // checked again: column is shown
			// Integer.valueOf makes this call remove(Object) and not remove(int index), so the
			// value is removed and not the entry at that position.
			this.selected.remove(Integer.valueOf(which));
		} // else
		
	} // onClick()
	
} // class MultiChoiceListener
