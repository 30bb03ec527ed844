/*
 * Turns FTP byte counts into percent messages for FtpUploadTask, posting only when the percent
 * changes.
 */
package com.selvetec.sync;

final class UploadProgressListener extends org.apache.commons.net.io.CopyStreamAdapter {
	final FtpUploadTask task;
	
	UploadProgressListener(FtpUploadTask task) {
		this.task = task;
	}

	@Override
	public final void bytesTransferred(long downloadTotal, int packetSize, long downloadedTotal) {
		// The first argument is the number of bytes sent so far; for example, 512 of 2048 gives
		// 25.
		int currPercent = Math.round(100*downloadTotal/task.currentFile.length());
		if (currPercent != task.lastPercent) {
			task.lastPercent = currPercent;
			task.showProgress(task.currentFile.getName() + "\r\n" + "Выгружено " + Integer.toString(currPercent) + "%...");
		}
	}
}
