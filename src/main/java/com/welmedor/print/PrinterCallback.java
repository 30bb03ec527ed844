package com.welmedor.print;

import com.torravo.n;
import com.welmedor.main.StringIds2;

/**
 * Maps protocol status changes to messages posted through the activity's handler.
 */
final class PrinterCallback implements n {
	final PrinterActivity activity;

	PrinterCallback(final PrinterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(final boolean state) {
		// For a and b only the true state produces a message; c reports both states.
		if (state) {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag8Message)));
		}
	}

	@Override
	public final void b(final boolean state) {
		if (state) {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag16Message)));
		}
	}

	@Override
	public final void c(final boolean state) {
		if (state) {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag32OnMessage)));
		} else {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag32OffMessage)));
		}
	}

}
