package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the update servers (http://updates.example/android/MT/ver.html, the version number of the newest
 * build, and http://vendor.example/android/MT/mt.apk, the build itself; neither can be had here). It serves over HTTP
 * the files of a folder: GET /&lt;name&gt; answers the file's bytes, or 404 when there is none. A test puts ver.html
 * (e.g. "2.5") and mt.apk there and points UPDATE_CHECK_URL / UPDATE_APK_URL at {@link #url(String)}.
 */
public class UpdateServerStandIn implements AutoCloseable {
    private final HttpServer http;
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    public UpdateServerStandIn(Path folder) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            requested.add(name);
            Path file = folder.resolve(name).normalize();
            if (!name.isEmpty() && file.startsWith(folder) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        http.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    /** The file names asked for, in order. */
    public List<String> getRequested() {
        return new ArrayList<>(requested);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
