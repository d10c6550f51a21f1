// Stand-in for the licence server, which can't be had here, on loopback: it always refuses.
// Every request gets 403 and a body that decodes to no config; it counts the requests.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenceServerStandIn implements Closeable {
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    public LicenceServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "refused".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void pointSettingsHere() {
        System.setProperty("dji.sdk.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk?");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
