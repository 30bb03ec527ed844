/*
 * Sends written bytes over a channel as type 0x02 packets, waiting for the device's reply after
 * each one, while holding the shared transport lock so other exchanges on that transport cannot
 * interleave.
 */
package com.torravo;

import java.io.IOException;
import java.io.OutputStream;

final class ChannelOutputStream extends OutputStream {
    final MultiplexChannel channel;

    private boolean closed;
    /**
     * Allocated on the first single-byte write and reused afterwards.
     */
    private byte[] singleByteBuffer;

    ChannelOutputStream(final MultiplexChannel channel) {
        this.channel = channel;
        closed = false;
    }

    @Override
    public final void close() {
        closed = true;
    }

    @Override
    public final void write(final int oneByte) throws IOException {
        if (singleByteBuffer == null) {
            singleByteBuffer = new byte[1];
        }
        singleByteBuffer[0] = (byte) (oneByte & 0xFF);
        write(singleByteBuffer);
    }

    @Override
    public final void write(final byte[] s) throws IOException {
        write(s, 0, s.length);
    }

    @Override
    public final void write(final byte[] s, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("The stream is closed");
        }

        synchronized (channel.sharedTransport) {
            // Stale input is discarded so that the next packet received is the reply to this
            // write.
            channel.drainInput();

            if (s != null) {
                while (length > 0) {
                    final int paketLength = length > 2048 - 4 ? 2048 - 4 : length;

                    /* Send commnad */
                    channel.sendPacket(0x02, s /* paket data */, offset, paketLength);
                    channel.receivePacket();

                    /* Check busy flag */
                    if ((channel.lastFlags & (1 << 1)) > 0) {
                        try {
                            Thread.sleep(50);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        offset += paketLength;
                        length -= paketLength;
                    }
                }
            }
        }
    }
}
