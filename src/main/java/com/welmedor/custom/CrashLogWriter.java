/*
 * An uncaught exception handler that writes the stack trace to a text file named with a timestamp,
 * in the given directory. It then passes the exception on to the handler that was the default when
 * this one was built.
 */
package com.welmedor.custom;

import java.io.PrintWriter;
import java.util.Calendar;

@SuppressWarnings("unused")
public final class CrashLogWriter implements Thread.UncaughtExceptionHandler {

	private String logDirectory;
	private String appTag;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashLogWriter(String logDirectory, String appTag) {
		this.logDirectory = logDirectory;
		this.appTag = appTag;
		// Captured once at construction. uncaughtException forwards to it after writing the file.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread aThread, Throwable t) {
		final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		final String stamp = sdf.format(Calendar.getInstance().getTime());
		final java.io.StringWriter errors = new java.io.StringWriter();
		PrintWriter pw = new PrintWriter(errors);
	    t.printStackTrace(pw);
		String stacktrace = errors.toString();
	    pw.close();
		// The stamp has second resolution, and FileWriter replaces an existing file with the same
		// name.
		final String filename = "Error_" + stamp + ".txt";

		try {
			// A null directory skips the file, but the exception is still forwarded.
			if(this.logDirectory != null) {
				java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(this.logDirectory + "/" + filename));
				try {
					writer.write(stacktrace);
					writer.flush();
				} finally {
					writer.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		defaultHandler.uncaughtException(aThread, t);
	}
}
