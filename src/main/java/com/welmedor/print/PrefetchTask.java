/*
 * Runs the background loop for PrefetchInputStream. While the stream is open, it reads from the
 * source into the free end of the buffer, then shifts unread bytes to the front under the source
 * lock.
 */
package com.welmedor.print;

import java.io.IOException;

final class PrefetchTask implements Runnable {
	final PrefetchInputStream stream;

	PrefetchTask(final PrefetchInputStream aStream) {
		stream = aStream;
	}

	@Override
	public final void run() {
		while (stream.open) {
			// With a full buffer, for example count 2048, it sleeps 1 ms and waits for the reader
			// to consume bytes.
			final int free = stream.buffer.length - stream.count;
			if (free > 0) {
				try {
					final int read = stream.source.read(stream.buffer, stream.count, free);
					if (read > 0) {
						stream.count += read;
					} else if (read < 0) {
						// End of stream is turned into an IOException so the reader sees it
						// through error, and the loop stops.
						throw new IOException("The end of the stream has been reached");
					}
				} catch (final IOException ex) {
					stream.error = ex;
					break;
				}
			} else {
				try {
					Thread.sleep(1);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}

			final Object lock = stream.source;
			// close() sets source to null, so a null here ends the loop instead of locking on
			// null.
			if (lock == null) {
				break;
			}
			synchronized (lock) {
				// Удаление обработанного
				// участка.
				if (stream.position > 0) {
					System.arraycopy(stream.buffer, stream.position, stream.buffer, 0, stream.count - stream.position);
					stream.count -= stream.position;
					stream.position = 0;
				}
			}
		}
	}
}
