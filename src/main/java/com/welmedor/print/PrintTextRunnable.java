package com.welmedor.print;

import com.welmedor.main.StringIds2;

import java.io.IOException;

/**
 * Sends one document to the printer: reset, the text in the configured charset, then a paper
 * feed. A failure shows an error and, while the activity is active, reopens the chooser.
 */
final class PrintTextRunnable implements Runnable {
	final PrinterActivity activity;

	private final String text;

	PrintTextRunnable(final PrinterActivity activity, final String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		try {
			activity.printerProtocol.initialize();
			activity.printerProtocol.writeWithCharset(text, activity.charset);
			activity.printerProtocol.feedPaper();
		} catch (final IOException e) {
			activity.reportError(StringIds2.commErrorPrefix, e);
		}
	}
}
