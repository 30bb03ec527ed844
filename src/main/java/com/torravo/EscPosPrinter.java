/*
 * Formats text for an ESC/POS printer and sends it over a caller-supplied stream pair, along with
 * setup, paper feed and status requests. Text passes through writeFormatted, which turns {tag}
 * markup into command bytes in one pass over a copy. It keeps the current print-mode byte so that
 * style tags combine. readStatus sends a query and reads a fixed 32-byte reply byte by byte, with
 * a timeout on each byte. Writes and the status exchange synchronize on the printer, so this
 * object's output cannot land in the middle of a status exchange.
 */
package com.torravo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EscPosPrinter {
    private InputStream input;
    private OutputStream output;
    private PrinterState state;

    public EscPosPrinter(final InputStream in, final OutputStream out) {
        if (in == null) {
            throw new NullPointerException("The in is null");
        }
        if (out == null) {
            throw new NullPointerException("The out is null");
        }

        this.input = in;
        this.output = out;

        this.state = new PrinterState(this);
        this.state.flags = 0x00;
        this.state.retries = 3;
        this.state.timeout = 162;
        this.state.lastStatus = 0;
        this.state.lastError = 0;
    }

    /* Writes text, replacing {tag} / {/tag} markup with ESC/POS commands */
    private void writeFormatted(final byte[] b) throws IOException {
        // Tag names are matched by String.hashCode of the lowercased tag text, so these hashes are
        // computed once per call for the comparison.
        final int brHash = "br".hashCode();
        final int sHash = "s".hashCode();
        final int bHash = "b".hashCode();
        final int hHash = "h".hashCode();
        final int wHash = "w".hashCode();
        final int uHash = "u".hashCode();
        final int iHash = "i".hashCode();
        final int resetHash = "reset".hashCode();
        final int leftHash = "left".hashCode();
        final int centerHash = "center".hashCode();
        final int rightHash = "right".hashCode();
        if (b == null) {
            throw new NullPointerException("The b is null");
        }
        // Six extra bytes hold the reset preamble. Every replacement command is no longer than the
        // tag it overwrites (for example {reset}, 7 bytes, becomes 6), so the output never
        // outgrows the input.
        final byte[] dat = new byte[b.length + 6];
        int idx = 6;
        int start = 0;
        byte mod = 0;

        // Each call starts with ESC ! 0 and ESC I 0, so text begins with no mode bits set
        // regardless of earlier calls, and mod starts at zero to match.
        dat[0] = 0x1B;
        dat[1] = 0x21;
        dat[2] = 0x00;
        dat[3] = 0x1B;
        dat[4] = 0x49;
        dat[5] = 0x00;

        for (int i = 0; i < b.length; i++) {
            final byte ch = b[i];
            dat[idx++] = ch;
            // start points just past the '{' in dat. It stays 0 until the first '{', which is why
            // start > 0 signals an opened tag.
            if (ch == '{') {
                start = idx;
            } else if (ch == '}') {
                // Only tags whose text between the braces, slash included, is at most six bytes
                // are interpreted. Longer or unknown tags stay in dat unchanged as ordinary text.
                if (start > 0 && (idx - 1 - 6) <= start) {
                    boolean on = true;
                    int tagStart = start;
                    if (dat[start] == '/') {
                        on = false;
                        tagStart = start + 1;
                    }
                    // Example: for {/b} at dat[6..9], start is 7, tagStart is 8 and idx is 10, so
                    // tagLength is 1.
                    final int tagLength = idx - 1 - tagStart;
                    int hash = 0;
                    for (int i1 = 0; i1 < tagLength; i1++) {
                        final int d = dat[tagStart + i1] & 0xFF;
                        // Bytes A to Z are folded to lowercase before hashing, so {B} and {b} name
                        // the same tag.
                        hash = hash * 31 + (d >= 0x41 && d <= 0x5A ? d + 0x20 : d);
                    }
                    // Commands overwrite the tag starting at its '{'
                    int pos = start - 1;
                    if (hash == brHash) {
                        dat[pos] = 0x0A;
                        // br writes a line feed over the '{' and rewinds idx to just after it,
                        // dropping the rest of the tag.
                        idx = start;
                    } else if (hash == sHash) {
                        // Style tags set or clear one bit in mod and resend the whole mode byte,
                        // so styles accumulate: {b}{u} sends 0x08 then 0x88, and a following {/b}
                        // sends 0x80.
                        if (on) {
                            mod |= (1 << 0);
                        } else {
                            mod &= (~(1 << 0));
                        }
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x21;
                        dat[pos++] = mod;
                        idx = pos;
                    } else if (hash == bHash) {
                        if (on) {
                            mod |= (1 << 3);
                        } else {
                            mod &= (~(1 << 3));
                        }
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x21;
                        dat[pos++] = mod;
                        idx = pos;
                    } else if (hash == hHash) {
                        if (on) {
                            mod |= (1 << 4);
                        } else {
                            mod &= (~(1 << 4));
                        }
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x21;
                        dat[pos++] = mod;
                        idx = pos;
                    } else if (hash == wHash) {
                        if (on) {
                            mod |= 0x20;
                        } else {
                            mod &= (~(1 << 5));
                        }
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x21;
                        dat[pos++] = mod;
                        idx = pos;
                    } else if (hash == uHash) {
                        if (on) {
                            mod |= 0x80;
                        } else {
                            mod &= (~(1 << 7));
                        }
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x21;
                        dat[pos++] = mod;
                        idx = pos;
                    } else if (hash == iHash) {
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x49;
                        dat[pos++] = (on ? (byte) 1 : 0);
                        idx = pos;
                    } else if (hash == resetHash) {
                        // reset clears mod and both settings, sending the same six bytes as the
                        // preamble.
                        mod = 0x00;

                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x21;
                        dat[pos++] = mod;

                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x49;
                        dat[pos++] = 0x00;
                        idx = pos;
                    } else if (hash == leftHash) {
                        // left, center and right send ESC a with 0, 1 or 2.
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x61;
                        dat[pos++] = 0x00;
                        idx = pos;
                    } else if (hash == centerHash) {
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x61;
                        dat[pos++] = 0x01;
                        idx = pos;
                    } else if (hash == rightHash) {
                        dat[pos++] = 0x1B;
                        dat[pos++] = 0x61;
                        dat[pos++] = 0x02;
                        idx = pos;
                    }
                }
            }
        }

        // Nothing is flushed here. Of these methods, only readStatus flushes the output.
        synchronized (EscPosPrinter.this) {
            output.write(dat, 0, idx);
        }
    }

    private int readByte() throws IOException {
        if (input == null) {
            throw new IOException("The in is null");
        }

        // The five-second deadline applies to each byte separately, polling every 10 ms.
        final long timeout = System.currentTimeMillis() + 5000;
        while (input.available() == 0) {
            if (timeout < System.currentTimeMillis()) {
                throw new IOException("Read timed out");
            }
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
            }
        }

        final int res = input.read();
        if (res == -1) {
            throw new IOException("The end of the stream is reached");
        }

        return res;
    }

    public final StatusPacket readStatus() throws IOException {
        synchronized (EscPosPrinter.this) {
            if (input == null) {
                throw new NullPointerException("The in is null");
            }

            // Leftover input is discarded first, so the 32 bytes read next belong to the reply to
            // this query.
            while (input.available() > 0) {
                input.read();
            }

            output.write(new byte[]{0x1B, 0x5A});
            output.flush();

            final byte[] status = new byte[32];

            status[0] = (byte) readByte();
            for (int i = 1; i < status.length; i++) {
                status[i] = (byte) readByte();
            }

            return new StatusPacket(status);
        }
    }

    public final void write(final String s) throws IOException {
        if (s == null) {
            throw new NullPointerException("The s is null");
        }
        // Encoded with the platform default charset before the markup is scanned, so the tag scan
        // works on those bytes.
        writeFormatted(s.getBytes());
    }

    public final void writeWithCharset(final String s, final String charset) throws IOException {
        if (s == null) {
            throw new NullPointerException("The s is null");
        }
        // An unknown charset name fails here with an IOException before anything is written.
        writeFormatted(s.getBytes(charset));
    }

    public final void initialize() throws IOException {
        final byte[] a = new byte[14];
        int idx = 0;

        a[idx++] = 0x1B;
        // ESC @ resets the printer, ESC 2 selects default line spacing, and ESC I 0 and ESC ! 0
        // clear the settings that writeFormatted's tags change.
        a[idx++] = 0x40;

        a[idx++] = 0x1B;
        a[idx++] = 0x32;

        a[idx++] = 0x1B;
        a[idx++] = 0x49;
        a[idx++] = 0;

        a[idx++] = 0x1B;
        a[idx++] = 0x21;
        a[idx++] = 0;

        // GS L with two zero parameter bytes
        a[idx++] = 0x1D;
        a[idx++] = 0x4C;
        // The second parameter byte is a[13], which is never assigned and so stays zero.
        a[idx++] = 0;

        synchronized (EscPosPrinter.this) {
            output.write(a);
        }
    }

    public final void feedPaper() throws IOException {
        synchronized (EscPosPrinter.this) {
            // ESC J 110 feeds the paper forward by 110 motion units in one command.
            output.write(new byte[]{0x1B, 0x4A, 110});
        }
    }
}
