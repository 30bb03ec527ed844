/*
 * Confirms the work mode choice. It reads which of three radio buttons is checked, starts a route
 * in TradeDb with that mode and the travel method given at construction, then rebuilds the
 * activity's menu.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.RadioButton;

final class RadioChoiceClickListener implements DialogInterface.OnClickListener {

	final seller_main activity;
	private final RadioButton manualButton;
	private final RadioButton exchangeButton;
	private final RadioButton workWithTtButton;
	private final int travelMethod;

	RadioChoiceClickListener(seller_main activity, RadioButton manualButton, RadioButton exchangeButton,
			RadioButton workWithTtButton, int travelMethod) {
		this.activity = activity;
		this.manualButton = manualButton;
		this.exchangeButton = exchangeButton;
		this.workWithTtButton = workWithTtButton;
		this.travelMethod = travelMethod;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		int mode;
		// Later checks override earlier ones, so workWithTtButton (3) wins over exchangeButton
		// (2), which wins over manualButton (1). With none checked the mode is 0.
		if (manualButton.isChecked()) {
			mode = 1;
		} else {
			mode = 0;
		}
		if (exchangeButton.isChecked()) {
			mode = 2;
		}
		if (workWithTtButton.isChecked()) {
			mode = 3;
		}
		TradeDb.startRoute(travelMethod, mode);
		// The menu is rebuilt after startRoute so it reflects the started route.
		activity.buildMenu();
	}
}
