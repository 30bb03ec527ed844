package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the tracking servers ("flash", "fort" and binary "SkyBinary") that take the tracker's
 * packets through the native library flashserver (its replacement: stubs/native/flashserver.c, which
 * reads the address from the system properties set by {@link #pointAtMe()}). It checks what it gets and
 * keeps it:
 * - flash port: one connection carries the joined text sentences "SKr,...*cs!" (or "GSr"), the optional
 *   length header "SKi,<imei>,<n>*cs!" first; each sentence whose XOR checksum is right is kept and its
 *   checksum echoed; the answer is the echoed checksums joined (the client marks that many as sent);
 * - fort port: one sentence per line; a right one is kept and answered with its checksum, a wrong one with
 *   "ER" (the client stops there);
 * - binary port: header [len1][len2][device id][text][encrypted], packet id (2), body length (4), body
 *   (AES/ECB/PKCS5 under the 32-byte key of {@link #setKey(String)} when encrypted); the records are
 *   decoded (count, then time s, lon/lat 1e-6 deg, altitude, heading, satellites, speed, params) and
 *   kept; the answer is "well done <id>", or "error: ..." when the packet can't be read.
 */
public class TrackingServerStandIn implements AutoCloseable {

    /** One position record of a binary packet. */
    public static final class Record {
        public final String deviceId;
        public final long timeMillis;
        public final double longitude, latitude;
        public final int altitude, heading, satellites, speed;
        public final List<int[]> params;

        Record(String deviceId, long timeMillis, double longitude, double latitude, int altitude, int heading,
               int satellites, int speed, List<int[]> params) {
            this.deviceId = deviceId;
            this.timeMillis = timeMillis;
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.heading = heading;
            this.satellites = satellites;
            this.speed = speed;
            this.params = params;
        }
    }

    private final ServerSocket flash, fort, binary;
    private final List<String> flashSentences = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> fortSentences = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> rejected = Collections.synchronizedList(new ArrayList<String>());
    private final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    private volatile byte[] key = null;
    private volatile boolean closed = false;

    public TrackingServerStandIn() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        flash = new ServerSocket(0, 10, lo);
        fort = new ServerSocket(0, 10, lo);
        binary = new ServerSocket(0, 10, lo);
        start(flash, "flash");
        start(fort, "fort");
        start(binary, "binary");
    }

    /** Points the native library stand-in (system properties) at this server. */
    public void pointAtMe() {
        System.setProperty("flashserver.host", "127.0.0.1");
        System.setProperty("flashserver.port", Integer.toString(flash.getLocalPort()));
        System.setProperty("fortserver.port", Integer.toString(fort.getLocalPort()));
        System.setProperty("flashserver.binport", Integer.toString(binary.getLocalPort()));
    }

    /** Key (ENCRYPT_KEY of the app) for encrypted binary packets: its chars, zero-padded to 32 bytes. */
    public void setKey(String password) {
        byte[] k = new byte[32];
        for (int i = 0; i < k.length && i < password.length(); i++)
            k[i] = (byte) password.charAt(i);
        key = k;
    }

    public int getFlashPort() { return flash.getLocalPort(); }
    public int getFortPort() { return fort.getLocalPort(); }
    public int getBinaryPort() { return binary.getLocalPort(); }

    /** Text sentences accepted on the flash port, in arrival order. */
    public List<String> getFlashSentences() { synchronized (flashSentences) { return new ArrayList<String>(flashSentences); } }
    /** Text sentences accepted on the fort port. */
    public List<String> getFortSentences() { synchronized (fortSentences) { return new ArrayList<String>(fortSentences); } }
    /** Sentences refused because of a wrong checksum. */
    public List<String> getRejected() { synchronized (rejected) { return new ArrayList<String>(rejected); } }
    /** Records of the binary packets. */
    public List<Record> getRecords() { synchronized (records) { return new ArrayList<Record>(records); } }

    /** XOR of the characters before '*', two lowercase hex digits (as the app computes it). */
    public static String checksum(String sentence) {
        int sum = 0;
        for (int i = 0; i < sentence.length() && sentence.charAt(i) != '*'; i++)
            sum ^= (byte) sentence.charAt(i);
        String s = Integer.toHexString(sum);
        return s.length() == 1 ? "0" + s : s;
    }

    /** The checksum written after '*' when it is right, else null. */
    private static String verified(String sentence) {
        int star = sentence.indexOf('*');
        if (star < 0 || sentence.length() < star + 3)
            return null;
        String given = sentence.substring(star + 1, star + 3);
        return given.equalsIgnoreCase(checksum(sentence)) ? given : null;
    }

    private void start(final ServerSocket socket, final String kind) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!closed) {
                    try {
                        Socket s = socket.accept();
                        try {
                            if (closed) return;   // an accept that ends as close() runs takes nothing more
                            s.setSoTimeout(30000);
                            if (kind.equals("flash")) serveFlash(s);
                            else if (kind.equals("fort")) serveFort(s);
                            else serveBinary(s);
                        } finally {
                            s.close();
                        }
                    } catch (IOException e) {
                        if (closed) return;
                    }
                }
            }
        }, "tracking-" + kind + "-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void serveFlash(Socket s) throws IOException {
        String text = new String(readAll(s.getInputStream()), StandardCharsets.UTF_8).trim();
        StringBuilder answer = new StringBuilder();
        for (String part : text.split("!")) {
            String sentence = part.trim();
            if (sentence.length() == 0)
                continue;
            String sum = verified(sentence);
            if (sum == null) {
                rejected.add(sentence);
                break;
            }
            if (!sentence.startsWith("SKi,"))
                flashSentences.add(sentence + "!");
            answer.append(sum);
        }
        OutputStream out = s.getOutputStream();
        out.write(answer.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private void serveFort(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            String sentence = line.trim();
            if (sentence.endsWith("!"))
                sentence = sentence.substring(0, sentence.length() - 1);
            String sum = verified(sentence);
            if (sum == null) {
                rejected.add(sentence);
                out.write("ER\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                fortSentences.add(sentence + "!");
                out.write((sum + "\n").getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
        }
    }

    private void serveBinary(Socket s) throws IOException {
        String answer;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            int len1 = in.readUnsignedByte();
            int len2 = in.readUnsignedByte();
            byte[] first = new byte[len1];
            in.readFully(first);
            byte[] second = new byte[len2];
            in.readFully(second);
            int encrypted = in.readUnsignedByte();
            int id = in.readUnsignedShort();
            int length = in.readInt();
            byte[] body = new byte[length];
            in.readFully(body);
            if (encrypted == 1) {
                if (key == null)
                    throw new IOException("encrypted packet, no key");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                body = cipher.doFinal(body);
            }
            String deviceId = new String(first, StandardCharsets.US_ASCII);
            ByteBuffer b = ByteBuffer.wrap(body);
            int count = b.getShort() & 0xffff;
            List<Record> got = new ArrayList<Record>();
            for (int i = 0; i < count; i++) {
                long time = (b.getInt() & 0xffffffffL) * 1000L;
                double lon = b.getInt() / 1000000.0;
                double lat = b.getInt() / 1000000.0;
                int alt = b.getShort();
                int heading = b.getShort();
                int sats = b.get() & 0xff;
                int speed = b.getShort() & 0xffff;
                int n = b.get() & 0xff;
                List<int[]> params = new ArrayList<int[]>();
                for (int k = 0; k < n; k++) {
                    int pid = b.get() & 0xff;
                    int plen = b.get() & 0xff;
                    int value = plen == 1 ? b.get() : plen == 4 ? b.getInt() : 0;
                    params.add(new int[] { pid, value });
                }
                got.add(new Record(deviceId, time, lon, lat, alt, heading, sats, speed, params));
            }
            records.addAll(got);
            answer = "well done " + id;
        } catch (Exception e) {
            answer = "error: " + e.getMessage();
        }
        OutputStream out = s.getOutputStream();
        out.write(answer.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        flash.close();
        fort.close();
        binary.close();
    }
}
