/*
 * Dialog button handler that reopens the document-type spinner's choice list by performing a click
 * on it, so another type can be picked.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final SpinnerSelectionListener spinnerListener;

    RetryClickListener(SpinnerSelectionListener spinnerListener) {
        this.spinnerListener = spinnerListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        spinnerListener.photoScreen.docTypeSpinner.performClick();
    }
}
