package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a receipt printer on TCP (the device itself can't be had here). It speaks com.torravo's protocol:
 * the four-byte handshake is echoed; packets are a four-byte header (channel, type, length high, length low) and the
 * payload. Type 0x02 carries print data: it is kept, and an ESC Z in it queues the 32-byte status (model name first)
 * for the next type 0x03 request, which is answered with whatever is queued. Replies carry the channel with the high
 * bit set. Bytes sent outside packets before the handshake are kept too.
 */
public class ReceiptPrinterStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final String model;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Thread thread;

    public ReceiptPrinterStandIn(String model) throws IOException {
        this.model = model;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Everything printed so far (payloads of the data packets). */
    public synchronized byte[] getPrinted() {
        return printed.toByteArray();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                talk(s.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
                // the client went away: wait for the next one
            }
        }
    }

    private void talk(InputStream in, OutputStream out) throws IOException {
        byte[] header = new byte[4];
        ByteArrayOutputStream queued = new ByteArrayOutputStream();
        while (readFully(in, header, 4)) {
            int channel = header[0] & 0xFF, type = header[1] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            if (channel == 0 && type == 0 && length == 0) {
                out.write(header);   // handshake
                out.flush();
                continue;
            }
            byte[] payload = new byte[type == 0x02 ? length : 0];
            if (!readFully(in, payload, payload.length)) {
                return;
            }
            byte[] reply = new byte[0];
            if (type == 0x02) {
                synchronized (this) {
                    printed.write(payload, 0, payload.length);
                }
                for (int i = 0; i + 1 < payload.length; i++) {
                    if (payload[i] == 0x1B && payload[i + 1] == 0x5A) {
                        queued.write(status(), 0, 32);
                    }
                }
            } else if (type == 0x03) {
                reply = queued.toByteArray();
                queued.reset();
            }
            out.write(new byte[]{(byte) (channel | 0x80), 0, (byte) (reply.length >> 8), (byte) reply.length});
            out.write(reply);
            out.flush();
        }
    }

    private byte[] status() {
        byte[] status = new byte[32];
        byte[] name = model.getBytes(StandardCharsets.US_ASCII);
        java.util.Arrays.fill(status, 0, 22, (byte) ' ');
        System.arraycopy(name, 0, status, 0, Math.min(22, name.length));
        return status;
    }

    private static boolean readFully(InputStream in, byte[] b, int n) throws IOException {
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                return false;
            }
            got += r;
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
