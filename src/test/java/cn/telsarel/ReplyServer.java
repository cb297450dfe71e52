/*
 * Starts a local HTTP server for tests that records each request and gives every request the same
 * fixed reply.
 */
package cn.telsarel;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Answers every request with one status and body, keeping the path and data header of each. */
public class ReplyServer {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final String url;

    public ReplyServer(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for url. A backlog of
        // 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry is the path, a space and the data header, for example "/sdk/init null"
            // when the header is absent.
            received.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("data"));
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells the server that no body follows, so an empty body sends no
            // content.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
