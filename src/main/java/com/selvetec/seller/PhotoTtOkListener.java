/*
 * Positive button of the photo dialog. closeDialog records the spinner's outlet for this photo,
 * then advances to the next photo in the list.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.view.View;

final class PhotoTtOkListener implements DialogInterface.OnClickListener {
    final PhotoTtSelectTask task;
    private final View view;

    PhotoTtOkListener(PhotoTtSelectTask task, View view) {
        this.task = task;
        this.view = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
        PhotoTtSelectTask.closeDialog(task, this.view, android.R.string.yes);
    }
}
