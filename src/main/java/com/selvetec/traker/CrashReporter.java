/*
 * Uncaught-exception handler that writes the crash stack trace to a text file and then passes the
 * exception on to the handler that was the process default when it was constructed. The log
 * directory is fixed at construction and decides whether a file is written at all.
 */
package com.selvetec.traker;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String logDir, appName;

    public CrashReporter(String logDir, String appName) {
	this.logDir = logDir;
	this.appName = appName;
	// Captured once here, so the handler in place at construction time receives each crash that
	// reaches this one.
	defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread t, Throwable exception) {
	String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
		.format(Calendar.getInstance().getTime());
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	exception.printStackTrace(pw);
	String stacktrace = sw.toString();
	pw.close();

	String filename = "Error_" + timestamp + ".txt";

	BufferedWriter writer;

	// With no log directory the file step is skipped, and a write failure is only printed, so the
	// delegation below still runs in both cases.
	if (logDir != null) {
	    try {
		writer = new BufferedWriter(new FileWriter(logDir + "/"
			+ filename));
		writer.write(stacktrace);
		writer.flush();
		writer.close();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	defaultHandler.uncaughtException(t, exception);
    }
}
