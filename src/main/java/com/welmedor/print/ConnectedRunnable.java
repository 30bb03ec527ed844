package com.welmedor.print;

import android.widget.Toast;

import com.welmedor.main.ViewIds;

/**
 * On the UI thread after a connection is set up: enables printing and shows the printer model.
 */
final class ConnectedRunnable implements Runnable {
	final PrinterActivity activity;

	ConnectedRunnable(final PrinterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.findViewById(ViewIds.printButton).setEnabled(true);
		if (activity.printerSession != null) {
			Toast.makeText(activity, activity.printerSession.getModelName(), Toast.LENGTH_SHORT).show();
		}
	}
}
