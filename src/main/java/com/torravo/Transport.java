/*
 * Owns the raw stream pair that channels and the connection check use. openChannel passes this
 * object as both owner and lock, and checkConnection is synchronized on it too, so a check never
 * interleaves with a channel's exchange.
 */
package com.torravo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class Transport {
    InputStream input;
    OutputStream output;

    public Transport(final InputStream in, final OutputStream out) {
        if (in == null) {
            throw new NullPointerException("The in is null");
        }
        if (out == null) {
            throw new NullPointerException("The out is null");
        }

        this.input = in;
        this.output = out;
    }

    public final MultiplexChannel openChannel() {
        return new MultiplexChannel(this, this);
    }

    /**
     * Sends four zero bytes and treats any four bytes back within 500 ms as a live link, without
     * checking their values. End of stream or timeout gives false, and extra bytes are discarded
     * afterwards.
     */
    public final synchronized boolean checkConnection() throws IOException {
        final byte[] buffer = new byte[4 /* command */];
        output.write(buffer);
        output.flush();

        /* Wait for result */
        final long timeout = System.currentTimeMillis() + 500;
        int idx = 0;

        while (idx < buffer.length) {
            if (input.available() > 0) {
                int val = input.read();
                if (val != -1) {
                    buffer[idx] = (byte) (val & 0xFF);
                    idx++;
                } else {
                    /* The end of stream is reached - error */
                    return false;
                }
            } else {
                if (System.currentTimeMillis() > timeout) {
                    return false;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (final InterruptedException e) {
                        // Restoring the interrupt flag lets callers still see the interrupt after
                        // catching the exception.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Interrupted while waiting for the connection reply");
                    }
                }
            }
        }

        while (input.available() > 0) {
            input.read();
        }

        return true;
    }
}
