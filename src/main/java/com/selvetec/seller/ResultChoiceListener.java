/*
 * Records the outcome of a loan visit chosen in a dialog. It then closes the visit directly or
 * through the cost dialog, depending on the cost-accounting setting.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.other.DeliveryRecord;
import com.selvetec.traker.R;
import com.selvetec.traker.prefs_trade;

final class ResultChoiceListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	private final int choiceId;
	private final String comment;

	ResultChoiceListener(seller_zayavka_v2 activity, int choiceId, String comment) {
		this.activity = activity;
		this.choiceId = choiceId;
		this.comment = comment;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		// Maps the chosen view id to a result code, so loanTransfer gives "MeetingPostponed". Any
		// id other than the three listed keeps "Ok".
		String result = "Ok";
		if(choiceId == R.id.loanRefuseBank) {
			result = "CourierRejected";
		}
		if(choiceId == R.id.loanRefuseClient) {
			result = "ClientRejected";
		}
		if(choiceId == R.id.loanTransfer) {
			result = "MeetingPostponed";
		}
		activity.dealInfo = new DeliveryRecord(activity.order.offer.name, result, comment);
		if(!prefs_trade.useCostAccounting(activity)) {
			activity.finishWork();
		}
		else {
			TradeDb.showCostDialog(activity, activity.order.offer.name, false, activity.finished);
		}
	}
}
