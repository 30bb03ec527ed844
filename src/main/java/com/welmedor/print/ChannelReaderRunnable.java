package com.welmedor.print;

import com.torravo.MultiplexChannel;

import java.io.IOException;

/**
 * Reads the printer's pending notifications on the channel, so that the listener's status
 * callbacks fire, until the connection fails or is closed.
 */
final class ChannelReaderRunnable implements Runnable {
	final PrinterActivity activity;

	private final MultiplexChannel channel;

	ChannelReaderRunnable(final PrinterActivity activity, final MultiplexChannel channel) {
		this.activity = activity;
		this.channel = channel;
	}

	@Override
	public final void run() {
		try {
			while (activity.networkSocket != null || activity.bluetoothSocket != null) {
				channel.processPending();
				Thread.sleep(50);
			}
		} catch (final IOException e) {
			// The connection is gone.
		} catch (final InterruptedException e) {
			// Stopped.
		}
	}
}
