/*
 * Runs the search again after every edit of the search field. Trimmed, non-blank text goes to
 * searchDebts or searchTasks, chosen by the activity's isDebt flag; blank text only hides
 * resultText.
 */
package com.selvetec.ukrborg;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
	final agent_ub_search activity;
	
	SearchTextWatcher(final agent_ub_search parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	
	@Override
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	
	@Override
	public final void afterTextChanged(Editable arg0) {
		// Whitespace-only input counts as empty, since "  " trims to length 0; the earlier results
		// are not cleared here.
		if (arg0.toString().trim().length()>0) {
            if (activity.isDebt) agent_ub_search.searchDebts(activity, arg0.toString().trim());
            else agent_ub_search.searchTasks(activity, arg0.toString().trim());
        }
        else {
        	activity.resultText.setVisibility(View.GONE);
        }		
	}	
};
