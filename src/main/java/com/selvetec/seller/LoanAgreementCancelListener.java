/*
 * Handles declining the loan-agreement prompt by calling checkToggleButton on the activity reached
 * through the parent listener.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class LoanAgreementCancelListener implements DialogInterface.OnClickListener {

	final LoanAgreementListener parent;
	
	LoanAgreementCancelListener(LoanAgreementListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		parent.activity.checkToggleButton();
	}
}
