/*
 * On confirm, opens the work region dialog with code 2 when the held radio button is checked and
 * with code 1 otherwise.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.RadioButton;

final class RadioModeClickListener implements DialogInterface.OnClickListener {

	final seller_main activity;
	private final RadioButton radioButton;

	RadioModeClickListener(seller_main activity, RadioButton radioButton) {
		this.activity = activity;
		this.radioButton = radioButton;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		if (radioButton.isChecked()) {
			seller_main.showWorkRegionDialog(activity, 2);
		} else {
			seller_main.showWorkRegionDialog(activity, 1);
		}
	}
}
