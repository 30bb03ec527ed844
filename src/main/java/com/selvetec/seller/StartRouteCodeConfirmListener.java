/*
 * Confirm handler for starting a route when the travel method is not 0: it restarts GPS search,
 * then opens the work region dialog with that method code.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class StartRouteCodeConfirmListener implements DialogInterface.OnClickListener {

	final MenuItemClickListener menu;
	private final int code;

	StartRouteCodeConfirmListener(MenuItemClickListener menu, int code) {
		this.menu = menu;
		this.code = code;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		seller_main.restartGpsSearch(menu.activity);
		seller_main.showWorkRegionDialog(menu.activity, code);
	}
}
