/*
 * Dialog button handler that discards a recording by deleting the photo screen's videoFile.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class PhotoDeleteClickListener implements DialogInterface.OnClickListener {
    final photo photoScreen;

    PhotoDeleteClickListener(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        photoScreen.videoFile.delete();
    }
}
