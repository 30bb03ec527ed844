/*
 * Cancel handler for the DateUpdateTask progress dialog: closes the dialog and cancels the task.
 */
package com.selvetec.seller.async;

import android.content.DialogInterface;

final class AboutCloseClickListener implements DialogInterface.OnCancelListener {
    final DateUpdateTask task;

    AboutCloseClickListener(final DateUpdateTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (task.dialog != null) {
            task.dialog.dismiss();
        }
        // Passing true allows the running request thread to be interrupted.
        task.cancel(true);
    }
}
