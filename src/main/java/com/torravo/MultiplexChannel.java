/*
 * Speaks a packet protocol over a shared stream pair: a channel byte, a type or flags byte, a
 * big-endian 16-bit length, then that many payload bytes. sendPacket and receivePacket share one
 * 2048-byte buffer, so callers hold the sharedTransport lock across a request and its reply and
 * drain stale input first. While waiting, receivePacket consumes status headers carrying flag bits
 * and skips packets addressed to other channels. Flag changes reach the listener on separate
 * threads.
 */
package com.torravo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class MultiplexChannel {
    final Transport transport;
    /**
     * Monitor for every request-reply exchange. Transport.openChannel passes the same object as
     * transport, so all channels from one Transport share it.
     */
    Transport sharedTransport;
    private int channelId;
    private InputStream input;
    private OutputStream output;

    private byte[] buffer; // will be full packet buffer
    private int packetLength; // full packet length
    /**
     * Type or flags byte of the latest accepted reply; ChannelOutputStream reads its bit 1 as
     * busy.
     */
    int lastFlags;

    private ChannelListener listener;

    /**
     * Last reported flag states, so listeners hear only transitions, not every repeat.
     */
    private boolean flag16Active;
    private boolean flag8Active;
    private boolean flag32Active;

    MultiplexChannel(final Transport transport, final Transport sharedTransport) {
        this.transport = transport;
        this.sharedTransport = sharedTransport;

        // Fixed at 1, the system channel, for which receivePacket also checks error and status
        // flags.
        channelId = 1;

        input = sharedTransport.input;
        output = sharedTransport.output;

        buffer = new byte[2048];
        packetLength = 0;
        lastFlags = 0;
        listener = null;
        flag32Active = false;
    }

    /**
     * Requests data with an empty type 0x03 packet and copies the reply payload, possibly zero
     * bytes, into table, returning its length. A payload larger than size is an error.
     */
    final int readData(final byte[] table, final int size) throws IOException {
        synchronized (sharedTransport) {
            drainInput();

            /* Send commnad */
            sendPacket(0x03, null, 0, 0);
            receivePacket();

            final int dataLength = packetLength - 4;

            /* If received packet size larger than in buffer than error */
            if (size < dataLength) {
                throw new IOException("Too much data in protocol packet");
            } else {
                for (int i = 0; i < dataLength; i++) {
                    table[i + 0] = buffer[i + 4];
                }
            }

            return dataLength;
        }
    }

    /**
     * Example header: type 0x02 with 3 bytes on channel 1 gives 01 02 00 03, followed by the data.
     * length must be at most 2044 so the packet fits the buffer; with s null the length field is
     * 0.
     */
    final void sendPacket(final int packetType, final byte[] s, final int offset, final int length)
            throws IOException {

        packetLength = 0;
        buffer[packetLength++] = (byte) channelId;
        buffer[packetLength++] = (byte) packetType;
        buffer[packetLength++] = (byte) (s == null ? 0 : (length >> 8));
        buffer[packetLength++] = (byte) (s == null ? 0 : (length & 0xFF));

        if (s != null && length > 0) {
            System.arraycopy(s, offset, buffer, packetLength, length);
            packetLength += length;
        }

        output.write(buffer, 0, packetLength);
        output.flush();
    }

    private void notifyFlag8Changed(final boolean set) {
        final ChannelListener listener = this.listener;
        if (listener != null) {
            // A new thread per event keeps a slow listener from stalling the reader that holds the
            // transport lock.
            new Thread(new Flag8Notifier(MultiplexChannel.this, listener, set)).start();
        }
    }

    /**
     * Reads exactly length bytes, taking at most what is available on each pass. The 3-second
     * deadline covers the whole call, not each byte. An interrupt restores the interrupt flag and
     * surfaces as InterruptedIOException.
     */
    private void readFully(final byte[] buf, final int offset, final int length) throws IOException {
        final long timeout = System.currentTimeMillis() + 3000;
        int len = 0;

        while (len < length) {
            int av = input.available();

            if (av > 0) {
                av = input.read(buf, len + offset, length - len < av ? length - len : av);
            }

            if (av == -1) {
                throw new IOException("The end of the stream is reached");
            } else if (av > 0) {
                len += av;
            } else {
                if (timeout < System.currentTimeMillis()) {
                    throw new IOException("Protocol read timed out");
                }

                try {
                    Thread.sleep(10);
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Protocol read interrupted");
                }
            }
        }
    }

    private void notifyFlag16Changed(final boolean set) {
        final ChannelListener listener = this.listener;
        if (listener != null) {
            new Thread(new Flag16Notifier(MultiplexChannel.this, listener, set)).start();
        }
    }

    private void notifyFlag32Changed(final boolean set) {
        final ChannelListener listener = this.listener;
        if (listener != null) {
            new Thread(new Flag32Notifier(MultiplexChannel.this, listener, set)).start();
        }
    }

    private void processHeader() throws IOException {
        final int ch;
        final int flags;

        /* Read packet header */
        readFully(buffer, 0, 4);
        packetLength = 4;

        /* Check if this is channel permission packet */
        ch = (buffer[0] & 0xFF);

        // A clear high bit marks a status header: bytes 2 and 3 are flag bits rather than a
        // length, and nothing beyond the header is read.
        if ((ch & 0x80) == 0) {
            flags = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);

            if ((flags & (1 << 0)) > 0) {
                final ChannelListener listener = this.listener;
                if (listener != null) {
                    new Thread(new Flag1Notifier(MultiplexChannel.this, listener)).start();
                }
            }

            if ((flags & (1 << 1)) > 0) {
                final ChannelListener listener = this.listener;
                if (listener != null) {
                    new Thread(new Flag2Notifier(MultiplexChannel.this, listener)).start();
                }
            }

            // flag32Active is true after an off report. So bit 2 reports on only after an off, bit
            // 5 reports off only when the flag is not already off (including at start), and bits
            // 0, 1 and 4 start notifier threads.
            if ((flags & (1 << 2)) > 0) {
                if (flag32Active) {
                    notifyFlag32Changed(true);
                    flag32Active = false;
                }
            }

            if ((flags & (1 << 4)) > 0) {
                final ChannelListener listener = this.listener;
                if (listener != null) {
                    new Thread(new Flag16StatusNotifier(MultiplexChannel.this, listener)).start();
                }
            }

            if ((flags & (1 << 5)) > 0) {
                if (!flag32Active) {
                    notifyFlag32Changed(false);
                    flag32Active = true;
                }
            }
        }
    }

    final void receivePacket() throws IOException {
        int ch;
        int length;
        int flags;

        do {
            /* Read packet header */
            processHeader();

            /* Check if this is channel permission packet */
            ch = (buffer[0] & 0xFF) ^ 0x80;

            // Packets for other channels (high bit set, other id) have their payload read and
            // discarded in chunks of up to 2044 bytes. Status headers fail the id test without
            // payload, so the loop continues.
            if (ch != channelId && (buffer[0] & 0x80) != 0) {
                int skip = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
                while (skip > 0) {
                    final int n = Math.min(skip, buffer.length - 4);
                    readFully(buffer, 4, n);
                    skip -= n;
                }
            }

        } while (ch != channelId);

        /* Receive packet data */
        flags = (buffer[1] & 0xFF);
        length = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);

        if (length > 0) {
            // Only 2044 payload bytes fit after the header.
            if (length > buffer.length - 4) {
                throw new IOException("Packet size is too big");
            }

            readFully(buffer, 4, length);
        }
        packetLength = 4 + length;

        /* Check channel */
        if (ch != channelId) {
            throw new IOException("Wrong packet channel");
        }

        /* Warning, error flags process - only for system channel */
        if (channelId == 1) {
            // Bits 0 and 2 abort with an exception, so the flags below are processed only for
            // replies without them, and lastFlags is then left unchanged.
            if ((flags & (1 << 0)) > 0) {
                throw new IOException("Command failed");
            } else if ((flags & (1 << 2)) > 0) {
                throw new IOException("Invalid command");
            } else {
                if ((flags & (1 << 3)) > 0) {
                    if (!flag8Active) {
                        notifyFlag8Changed(true);
                        flag8Active = true;
                    }
                } else {
                    if (flag8Active) {
                        notifyFlag8Changed(false);
                        flag8Active = false;
                    }
                }

                if ((flags & (1 << 4)) > 0) {
                    if (!flag16Active) {
                        notifyFlag16Changed(true);
                        flag16Active = true;
                    }
                } else {
                    if (flag16Active) {
                        notifyFlag16Changed(false);
                        flag16Active = false;
                    }
                }

                // Mirrors processHeader: bit 5 set is reported as onFlag32Changed(false) and clear
                // as true, each once per transition.
                if ((flags & (1 << 5)) > 0) {
                    if (!flag32Active) {
                        notifyFlag32Changed(false);
                        flag32Active = true;
                    }
                } else {
                    if (flag32Active) {
                        notifyFlag32Changed(true);
                        flag32Active = false;
                    }
                }
            }
        }

        lastFlags = flags;
    }

    final void drainInput() throws IOException {
        // Discards every byte already available without waiting; callers use it before a request
        // so the next packet read is the reply.
        while (input.available() > 0) {
            input.read();
        }
    }

    public final void processPending() throws IOException {
        synchronized (sharedTransport) {
            // Consumes one 4-byte header only when bytes are already waiting, so a caller can poll
            // for status flag changes without sending a request or blocking.
            if (input.available() > 0) {
                processHeader();
            }
        }
    }

    public final void setListener(final ChannelListener listener) {
        this.listener = listener;
    }

    public final InputStream getInputStream() {
        // Each call returns a new stream with its own buffer and closed flag.
        return new ChannelInputStream(this);
    }

    public final OutputStream getOutputStream() {
        return new ChannelOutputStream(this);
    }
}
