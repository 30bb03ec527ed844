package com.welmedor.print;

import android.widget.Toast;

/**
 * Shows a connection or printing error; posted to the UI thread.
 */
final class ErrorMessageRunnable implements Runnable {
	final PrinterActivity activity;

	private final String message;

	ErrorMessageRunnable(final PrinterActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
