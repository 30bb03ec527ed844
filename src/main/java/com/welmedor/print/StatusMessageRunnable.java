package com.welmedor.print;

import android.widget.Toast;

/**
 * Shows a printer status message; posted to the UI thread.
 */
final class StatusMessageRunnable implements Runnable {
	final PrinterActivity activity;

	private final String message;

	StatusMessageRunnable(final PrinterActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
