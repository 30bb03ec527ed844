/*
 * Cancel handler for the WorkUploadTask progress dialog: closes the dialog and cancels the task.
 */
package com.selvetec.seller.async;

import android.content.DialogInterface;

final class BackPressCancelListener implements DialogInterface.OnCancelListener {
    final WorkUploadTask task;

    BackPressCancelListener(final WorkUploadTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (task.dialog != null) {
            task.dialog.dismiss();
        }
        // A cancelled AsyncTask skips onPostExecute, so no result message appears.
        task.cancel(true);
    }
}
