/*
 * Reads one multiplex channel as a byte stream: when its local buffer is empty, available()
 * fetches the next packet payload through MultiplexChannel.readData, and read() polls every 50 ms
 * until bytes arrive, then returns them one at a time, so read() blocks rather than returning -1.
 */
package com.torravo;

import java.io.IOException;
import java.io.InputStream;

final class ChannelInputStream extends InputStream {
    final MultiplexChannel channel;

    private boolean closed;

    private byte[] buffer;
    private int readPos, available;

    ChannelInputStream(final MultiplexChannel channel) {
        this.channel = channel;
        closed = false;

        // Sized to the largest payload a 2048-byte packet can carry after its 4-byte header, so
        // readData never rejects it.
        buffer = new byte[2048 - 4             /* Paket Header */];
        readPos = 0;
        available = 0;
    }

    @Override
    public final int available() throws IOException {
        if (closed) {
            throw new IOException("The stream is closed");
        } else {
            if (available == 0) {
                readPos = 0;
                available = channel.readData(buffer, buffer.length);
            }
            return available;
        }
    }

    @Override
    public final void close() {
        closed = true;
    }

    @Override
    public final int read() throws IOException {
        while (available() == 0) {
            try {
                Thread.sleep(50);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }

        available--;
        return (int) (buffer[readPos++] & 0xFF);
    }
}
