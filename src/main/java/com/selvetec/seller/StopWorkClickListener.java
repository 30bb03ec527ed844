/*
 * Handles the stop-work button. On server index 26 it asks for confirmation: one button continues
 * to the photo check and the other clears the sync flag. Elsewhere it opens the monitoring tab for
 * the current client.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;

final class StopWorkClickListener implements View.OnClickListener {

	final seller_zayavka_v2 activity;
	
	StopWorkClickListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		if(home.serverIndex == 26) {
			DialogInterface.OnClickListener stopWorkConfirm = new StopWorkConfirmListener(this);
			AppUtils.showConfirmDialog(activity, activity.getString(R.string.trade_stop_work_with_client), activity.photoCheckListener, stopWorkConfirm, 0);
			// The flag is raised as soon as the dialog is shown, and StopWorkConfirmListener
			// lowers it again.
			seller_main.needsSync = true;
		}
		else {
			Intent monitoringIntent = new Intent (activity.getApplicationContext(), seller_table_new.class);
			monitoringIntent.putExtra("tabId",R.string.monitoring);
			
			if(activity.order == null) {
				AppUtils.showMessage(activity, activity.getString(R.string.trade_error), true);
			}
			else {
				monitoringIntent.putExtra("CODE", activity.order.offer.name);
				activity.startActivity(monitoringIntent);
			}
		}
	}
}
