/*
 * Turns flag-change events from the multiplex channel into status messages, posted to the
 * activity's handler so they run on the thread that created the activity.
 */
package com.welmedor.print;

import com.torravo.ChannelListener;
import com.welmedor.main.StringIds2;

final class PrinterCallback implements ChannelListener {
	final PrinterActivity activity;

	PrinterCallback(final PrinterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFlag8Changed(final boolean state) {
		// For flag 8 and flag 16 only the true state produces a message, flag 32 reports both states.
		if (state) {
			// getString runs on the channel's reader thread; only showing the message is moved to
			// the handler.
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag8Message)));
		}
	}

	@Override
	public final void onFlag16Changed(final boolean state) {
		if (state) {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag16Message)));
		}
	}

	@Override
	public final void onFlag32Changed(final boolean state) {
		if (state) {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag32OnMessage)));
		} else {
			activity.handler.post(new StatusMessageRunnable(activity, activity.getString(StringIds2.flag32OffMessage)));
		}
	}

}
