/*
 * Dialog button handler that passes the photo screen's videoFile and its comment field's text to
 * AppUtils.saveVideo.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class PhotoSaveClickListener implements DialogInterface.OnClickListener {
    final photo photoScreen;

    PhotoSaveClickListener(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.saveVideo(photoScreen, photoScreen.videoFile, photoScreen.commentEdit.getText().toString());
    }
}
