package com.torravo;

/**
 * Started when a notification header has bit 4 set; run does nothing.
 */
final class Flag16StatusNotifier implements Runnable {
	final MultiplexChannel channel;
	private final ChannelListener listener;

	Flag16StatusNotifier(final MultiplexChannel channel, final ChannelListener listener) {
		this.channel = channel;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// No listener event is delivered for this flag
		final ChannelListener listener = this.listener;
	}

}
