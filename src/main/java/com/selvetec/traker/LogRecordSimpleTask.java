package com.selvetec.traker;

/**
 * Writes one line into the tracker log (sean_log); gps_timer.logAsync runs it on its own thread
 * when called from the main thread.
 */
final class LogRecordSimpleTask implements Runnable {
	private final String text;
	private final int code;

	LogRecordSimpleTask(String text, int code) {
		this.text = text;
		this.code = code;
	}

	@Override
	public final void run() {
		gps_timer.writeLog(this.text);
	}
}
