/*
 * Negative button of the photo dialog. android.R.string.no is a positive id, so closeDialog skips
 * the database update but still advances to the next photo.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.view.View;

final class PhotoTtNoListener implements DialogInterface.OnClickListener {
    final PhotoTtSelectTask task;
    private final View view;

    PhotoTtNoListener(PhotoTtSelectTask task, View view) {
        this.task = task;
        this.view = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
        PhotoTtSelectTask.closeDialog(task, this.view, android.R.string.no);
    }
}
