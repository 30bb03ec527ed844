/*
 * Forwards each written-byte count to the upload task as a code-2 progress update.
 */
package com.selvetec.sync;

final class FileUploadProgressListener implements TickListener {
	final FileUploadTask task;

	FileUploadProgressListener(FileUploadTask task) {
		this.task = task;
	}

	public final void onTick(long ticks) {
		task.publishTransferProgress(2,(int)(ticks));
	}		
}
