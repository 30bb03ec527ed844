/*
 * Dialog button handler that only cancels the dialog; it serves as the dismiss choice offered by
 * SpinnerSelectionListener.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final SpinnerSelectionListener spinnerListener;

    CancelClickListener(SpinnerSelectionListener spinnerListener) {
        this.spinnerListener = spinnerListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
