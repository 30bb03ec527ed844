package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the time servers that AppUtils2.getNistTime asks (the NIST daytime servers on TCP port 13 and the
 * HTTP fallback http://time.example/nist.php; both can't be had here). It tells this machine's clock, moved by a
 * given shift, so that a test can see the offset the app takes over:
 * - daytime (RFC 867) in the NIST form "\nJJJJJ YY-MM-DD HH:MM:SS TT L H msADV UTC(NIST) * \n" on {@link #getDaytimePort()};
 * - HTTP GET /nist.php answering "yy-MM-dd HH:mm:ss" (UTC) on {@link #getHttpPort()}.
 * Point the settings TIME_SERVERS=127.0.0.1, TIME_PORT=getDaytimePort(), TIME_URL=getUrl() at it.
 */
public class TimeServerStandIn implements AutoCloseable {
    private final long shiftMillis;
    private final ServerSocket daytime;
    private final HttpServer http;
    private volatile int requests;

    public TimeServerStandIn(long shiftMillis) throws IOException {
        this.shiftMillis = shiftMillis;
        daytime = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serveDaytime, "daytime-stand-in");
        t.setDaemon(true);
        t.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/nist.php", exchange -> {
            requests++;
            byte[] body = format("yy-MM-dd HH:mm:ss").getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public int getDaytimePort() {
        return daytime.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/nist.php";
    }

    /** How many questions (daytime connections and HTTP requests) it has answered. */
    public int getRequests() {
        return requests;
    }

    private String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + shiftMillis));
    }

    private void serveDaytime() {
        while (!daytime.isClosed()) {
            try (Socket s = daytime.accept()) {
                requests++;
                long now = System.currentTimeMillis() + shiftMillis;
                long mjd = now / 86400000L + 40587L;   // modified Julian day
                String line = "\n" + mjd + " " + format("yy-MM-dd HH:mm:ss") + " 00 0 0  50.0 UTC(NIST) * \n";
                OutputStream out = s.getOutputStream();
                out.write(line.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    @Override
    public void close() throws IOException {
        daytime.close();
        http.stop(0);
    }
}
