/*
 * Confirm handler for starting a route with travel method 0: it restarts GPS search, then asks for
 * the travel method.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class StartRouteConfirmListener implements DialogInterface.OnClickListener {

	final MenuItemClickListener menu;

	StartRouteConfirmListener(MenuItemClickListener menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		seller_main.restartGpsSearch(menu.activity);
		seller_main.showTravelMethodDialog(menu.activity);
	}
}
