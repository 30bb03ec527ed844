package com.torravo;

/**
 * Started when a notification header has bit 1 set; run does nothing.
 */
final class Flag2Notifier implements Runnable {
	final MultiplexChannel channel;
	private final ChannelListener listener;

	Flag2Notifier(final MultiplexChannel channel, final ChannelListener listener) {
		this.channel = channel;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// No listener event is delivered for this flag
		final ChannelListener listener = this.listener;
	}

}
