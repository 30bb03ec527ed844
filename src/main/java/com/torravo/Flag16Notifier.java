/*
 * Runnable that makes one onFlag16Changed call with the value captured at construction; the
 * channel runs each one on a new thread.
 */
package com.torravo;

final class Flag16Notifier implements Runnable {
	final MultiplexChannel channel;
	private final ChannelListener listener;
	private final boolean turnOn;

	Flag16Notifier(final MultiplexChannel channel, final ChannelListener listener, final boolean turnOn) {
		this.channel = channel;
		this.listener = listener;
		this.turnOn = turnOn;
	}

	@Override
	public final void run() {
		listener.onFlag16Changed(this.turnOn);
	}

}
