/*
 * Wraps an input stream so that a background PrefetchTask fills a 2048-byte buffer while read()
 * takes bytes from it. Both sides lock on the source stream object: the reader advances position,
 * and the task appends at count and moves unread bytes to the front. A read error or end of stream
 * is stored in error, and available() and read() rethrow it once the buffer is drained.
 */
package com.welmedor.print;

import java.io.IOException;
import java.io.InputStream;

final class PrefetchInputStream extends InputStream {
	private final Runnable prefetchTask = new PrefetchTask(PrefetchInputStream.this);

	InputStream source;

	/**
	 * Буфер.
	 */
	byte[] buffer;

	/**
	 * Счётчик байтов в буфере.
	 */
	int count;

	/**
	 * Позиция чтения из буфера.
	 */
	int position;

	/**
	 * Вентиль окончания работы.
	 */
	volatile boolean open;

	/**
	 * Информация об ошибке.
	 */
	IOException error;

	public PrefetchInputStream(final InputStream in) {
		super();

		if (in == null) {
			throw new NullPointerException("The in is invalid.");
		}

		source = in;
		buffer = new byte[2048];
		count = 0;
		position = 0;
		open = true;
		error = null;

		final Thread prefetchThread = new Thread(prefetchTask);
		prefetchThread.start();
	}

	@Override
	public final int available() throws IOException {
		if (!open) {
			throw new IOException("The stream is closed");
		}

		// Доступно байтов.
		int res = 0;

		synchronized (source) {
			res = count - position;
			// Buffered bytes are served before the stored error surfaces; for example, with count
			// 10 and position 7 the call returns 3 even after the source has failed.
			if (res == 0 && error != null) {
				throw error;
			}
		}

		return res;
	}

	@Override
	public final void close() throws IOException {
		synchronized (source) {
			if (open) {
				open = false; // Сигнал задаче.
				source.close();
				source = null;
			}
		}
	}

	@Override
	public final int read() throws IOException {
		while (true) {
			synchronized (source) {
				// Для неблокирующего выполнения, проверка на наличие данных.
				if (available() > 0) {
					// Данные есть, видать.
					final int res = buffer[position++] & 0xff;
					return res;
				}
			}
			try {
				// read() polls every millisecond instead of blocking on the source, so it returns
				// as soon as the task has added a byte.
				Thread.sleep(1);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
