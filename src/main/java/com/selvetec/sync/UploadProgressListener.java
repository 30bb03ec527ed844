package com.selvetec.sync;

final class UploadProgressListener extends org.apache.a.b.b.b_2 {
	final FtpUploadTask task;
	
	UploadProgressListener(FtpUploadTask task) {
		this.task = task;
	}

	@Override
	public final void a(long downloadTotal, int packetSize, long downloadedTotal) {
		// Percent of the current file's length, with the first argument taken as bytes sent. For
		// example, 512 of 2048 bytes gives 25.
		int currPercent = Math.round(100*downloadTotal/task.currentFile.length());
		if (currPercent != task.lastPercent) {
			task.lastPercent = currPercent;
			task.showProgress(task.currentFile.getName() + "\r\n" + "Выгружено " + Integer.toString(currPercent) + "%...");
		}
	}
}
