/*
 * Confirmation handler for finishing a route: on click, it opens TradeDb's cost dialog for the
 * activity held by the originating MenuItemClickListener.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class FinishRouteConfirmListener implements DialogInterface.OnClickListener {

	final MenuItemClickListener menu;

	FinishRouteConfirmListener(MenuItemClickListener menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TradeDb.showCostDialog(menu.activity, null, true, false);
	}
}
