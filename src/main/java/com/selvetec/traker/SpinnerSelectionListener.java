/*
 * Watches the photo screen's document-type spinner. When the selected item's text contains "911",
 * it asks the user to confirm photographing that type. One dialog choice only closes the dialog,
 * and the other reopens the spinner through RetryClickListener.
 */
package com.selvetec.traker;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final photo photoScreen;

    SpinnerSelectionListener(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items without "911" in their text are accepted without any dialog.
        if (photoScreen.docTypeSpinner.getSelectedItem() != null && (photoScreen.docTypeSpinner.getSelectedItem().toString().contains("911"))) {
            DialogInterface.OnClickListener onCancelListener = new CancelClickListener(this);
            DialogInterface.OnClickListener onRetryListener = new RetryClickListener(this);

            AppUtils.showConfirmDialog(photoScreen, photoScreen.getString(R.string.photo) + " «" + photoScreen.docTypeSpinner.getSelectedItem().toString() + "»?", onCancelListener, onRetryListener, 0);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
