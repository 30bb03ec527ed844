/*
 * Starts the barcode search screen from a dialog. On click it packs the trimmed entered text, the
 * chosen search field position and the parent's price type GUID into an Intent for InTabActivity,
 * launches it for a result, and then closes the dialog.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class BarcodeSearchClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	private final Activity activity2;
	private final EditText text;
	private final Spinner spinner;
	private final Dialog dialog;
	
	BarcodeSearchClickListener(OrderSecondaryActivity activity, Activity activity2, EditText text, Spinner spinner, Dialog dialog) {
		this.activity = activity;
		this.activity2 = activity2;
		this.text = text;
		this.spinner = spinner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity2, InTabActivity.class);
		intent.putExtra("barcode", text.getText().toString().trim());
		intent.putExtra("search_field", spinner.getSelectedItemPosition());
		intent.putExtra("header", true);
		intent.putExtra("tabId", StringRes.tabBarcodeSearch);
		intent.putExtra("priceTypeGUID", activity.priceTypeGuid);
		// Because the launch goes through activity2, the result returns to that activity under
		// request code 3; the dialog is dismissed only after the launch has been issued.
		activity2.startActivityForResult(intent, 3);
		dialog.dismiss();
	}
}
