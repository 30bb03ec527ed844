package com.welmedor.task;

import android.os.AsyncTask;

import com.welmedor.main.JournalActivity;

// Delayed Exchange Starter
final class DelayedExchangeStarter implements Runnable {
	
	final FtpExchangeTask task;

    DelayedExchangeStarter(FtpExchangeTask ftpExchangeTask) {
    	this.task = ftpExchangeTask;
    }

    @Override
    public final void run() {
    	JournalActivity.currentTask = new FtpDownloadTask(task.context, "From1C.zip", false);
        ((FtpDownloadTask) JournalActivity.currentTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
