/*
 * Watches the barcode field on each text change. Once the text reaches the configured barcode
 * length, it moves the search field spinner to position 1 if AppUtils2.isLong accepts the text. If
 * automatic code search is on, it then clicks the given button.
 */
package com.welmedor.main;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.Spinner;

import com.welmedor.prefs.PrefsTradeScan;

final class BarcodeTextWatcher implements TextWatcher {
	final OrderSecondaryActivity activity;
	private final Activity activity2;
	private final Spinner spinner;
	private final Button button;
	
	BarcodeTextWatcher(OrderSecondaryActivity activity, Activity activity2, Spinner spinner, Button button) {
		this.activity = activity;
		this.activity2 = activity2;
		this.spinner = spinner;
		this.button = button;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		// The length limit is read from preferences on every change, so a changed setting takes
		// effect at once; shorter text leaves the spinner untouched.
		if ( s.toString().length()>=PrefsTradeScan.getBarcodeLength(activity2) ) {
			if ( AppUtils2.isLong(s.toString()) ) {
				spinner.setSelection(1);
			}
		}
		// Position 1 is checked again here, so if it was chosen by hand the click also fires for
		// text that isLong rejects. Example: limit 13, 13 characters typed, auto search on,
		// position 1 selected, so performClick runs.
		if ( PrefsTradeScan.getAutoCodeSearch(activity2) && s.toString().length()>=PrefsTradeScan.getBarcodeLength(activity2) && spinner.getSelectedItemPosition()==1 ) {
			button.performClick();
		}
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
