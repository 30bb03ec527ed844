package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the licence server (setting LICENSE_HOST; the app asks
 * GET http://&lt;LICENSE_HOST&gt;/android/files/android_selvetec_&lt;key&gt;.key and wants "&lt;key&gt;;&lt;valid until&gt;").
 * It always refuses: every key is unknown (404). It keeps the keys it was asked for. A test points LICENSE_HOST
 * at {@link #host()}.
 */
public class LicenseServerStandIn implements AutoCloseable {
    private static final String PREFIX = "/android/files/android_selvetec_";

    private final HttpServer http;
    private final List<String> askedKeys = Collections.synchronizedList(new ArrayList<>());

    public LicenseServerStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PREFIX) && path.endsWith(".key"))
                askedKeys.add(path.substring(PREFIX.length(), path.length() - ".key".length()));
            byte[] body = "key not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** host:port for LICENSE_HOST. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The keys asked for, in order. */
    public List<String> getAskedKeys() {
        return new ArrayList<>(askedKeys);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
