/*
 * Runs when the outlet-selection dialog is cancelled. Passing 0 to closeDialog frees the preview
 * without linking the photo or moving on to the next one.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.view.View;

final class PhotoTtCancelListener implements DialogInterface.OnCancelListener {
    final PhotoTtSelectTask task;
    private final View view;

    PhotoTtCancelListener(PhotoTtSelectTask task, View view) {
        this.task = task;
        this.view = view;
    }

    public final void onCancel(DialogInterface dialog) {
        PhotoTtSelectTask.closeDialog(task, this.view, 0);
    }
}
