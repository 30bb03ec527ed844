/*
 * On a confirmed loan-agreement delivery, records a DeliveryRecord with result "Ok" and an empty
 * comment, then continues into the photo check.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.other.DeliveryRecord;

final class LoanAgreementOkListener implements DialogInterface.OnClickListener {

	final LoanAgreementListener parent;
	
	LoanAgreementOkListener(LoanAgreementListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		parent.activity.dealInfo = new DeliveryRecord(parent.activity.order.offer.name, "Ok", "");
		parent.activity.photoCheckListener.onClick(dialog, which);
		
	}
}
