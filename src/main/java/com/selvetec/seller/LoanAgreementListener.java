/*
 * Items whose offer name starts with "$LoanWF" get a confirm prompt before the photo check; all
 * other items go to the photo check directly.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class LoanAgreementListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	LoanAgreementListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		if(!activity.order.offer.name.startsWith("$LoanWF")) {
			activity.photoCheckListener.onClick(dialog, which);
		}
		else {
			DialogInterface.OnClickListener okListener = new LoanAgreementOkListener(this);
			DialogInterface.OnClickListener cancelListener = new LoanAgreementCancelListener(this);

			String delivered = activity.getString(R.string.agreement_delivered);
			// The seven-character prefix is dropped and the rest is put in at every space of the
			// template, so "$LoanWF42" with the template "A B" gives "A 42 B?".
			AppUtils.showConfirmDialog(activity, delivered.replace(" ", " " + activity.order.offer.name.substring(7) + " ") + "?", okListener, cancelListener, 0);
		}
	}
}
