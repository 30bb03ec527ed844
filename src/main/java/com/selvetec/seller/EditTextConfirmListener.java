package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Passes the typed text and the stored request code to confirmLoanAction; the text is read at
 * click time.
 */
final class EditTextConfirmListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	private final int requestCode;
	private final EditText input;
	
	EditTextConfirmListener(seller_zayavka_v2 activity, int requestCode, EditText input) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.input = input;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		seller_zayavka_v2.confirmLoanAction(activity, requestCode, input.getText().toString());
	}
}
