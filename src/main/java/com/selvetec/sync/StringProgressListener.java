/*
 * Passes each byte-count tick to the photo upload task as progress, truncated to int and formatted
 * as a decimal string.
 */
package com.selvetec.sync;

final class StringProgressListener implements TickListener {
	final PhotoUploadTask task;

	StringProgressListener(PhotoUploadTask task) {
		this.task = task;
	}

	public final void onTick(long ticks) {
		task.publishTransferProgress(Integer.toString((int)ticks));
	}		
}
