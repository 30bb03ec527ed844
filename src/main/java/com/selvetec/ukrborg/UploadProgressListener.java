/*
 * Turns each byte-count tick from the upload stream into a kind 2 progress update, which
 * onProgressUpdate applies to the transfer bar, casting the count to int.
 */
package com.selvetec.ukrborg;

import com.selvetec.sync.TickListener;

final class UploadProgressListener implements TickListener {
    final UploadMediaTask uploadTask;

    UploadProgressListener(UploadMediaTask _uploadTask) {
        super();
        uploadTask = _uploadTask;
    }

    @Override
    public final void onTick(long numBytes) {
        uploadTask.publishTransferProgress(new Integer[]{2, (int) numBytes});
    }
}
