package com.welmedor.task;

// Reports the upload progress of the current file
final class UploadProgressListener extends org.apache.commons.net.io.CopyStreamAdapter {

	final FtpExchangeTask task;
	
	UploadProgressListener(FtpExchangeTask ftpExchangeTask) {
		this.task = ftpExchangeTask;
	}

	@Override
	public final void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		int curProc = Math.round(100l * totalBytesTransferred / task.currentFile.length());
		if (curProc != task.progress) {
			task.progress = curProc;
			task.reportProgress(task.currentFile.getName () + "\r\nВыгружено " + Integer.toString(curProc) + "%...");
		}
	}
	
}
