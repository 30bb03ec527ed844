/*
 * Dispatches a list-dialog choice by item index. Items 0 and 1 reuse the activity's own listeners
 * and pass them a null dialog, so those listeners must not touch it. Item 2 opens the
 * client-location editor only when it is enabled; otherwise item 2, like any other index, just
 * flips the toggle.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;

import com.selvetec.other.LocationItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

final class ActionMenuListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	ActionMenuListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int item) {
		
		// Item 0 flips the toggle first and then starts a GPS search in the background.
		if(item == 0) {
			activity.checkToggleListener.onClick(null, 0);
			activity.syncTaskListener.onClick(null, 0);
		}
		else if(item == 1) {
			activity.startZayavkaListener.onClick(null, 0);
		}
		else if(item == 2 &&
				home.serverIndex != 26 &&
				home.serverIndex != 41 &&
				prefs_trade.isUseEditTt(activity)) {
			//open edit client location activity
			LocationItem selectedLocation = (LocationItem)activity.ttSpinner.getSelectedItem();
			// With no location selected, item 2 does nothing at all, not even the toggle flip.
			if(selectedLocation != null) {
				int index = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT fid FROM clients_tt WHERE cod='" + selectedLocation.getCode().replace("'", "''") + "'");

				Intent formIntent = new Intent(activity, seller_table_edit.class);
				formIntent.putExtra("fid", index);
				formIntent.putExtra("table_name", "clients_tt");
				// Headers and fields are parallel arrays: entry i of each names the same column,
				// for example "ID" pairs with "fid", so both must change together.
				formIntent.putExtra("headers", new String[]{"ID", activity.getString(R.string.net),
						activity.getString(R.string.trade_edit_name),
						activity.getString(R.string.address),
						activity.getString(R.string.trade_edit_comment),
						activity.getString(R.string.tt_code),
						activity.getString(R.string.layout_latitude),
						activity.getString(R.string.layout_longitude)
				});
				formIntent.putExtra("fields", new String[]{"fid", "tradenet_cod", "name", "adress_full", "comment", "cod", "latitude", "longitude"});
				activity.startActivity(formIntent);
				// The activity finishes once the editor has been launched.
				activity.finish();
			}
		}
		else {
			activity.checkToggleListener.onClick(null, 0);
		}
	}
}
