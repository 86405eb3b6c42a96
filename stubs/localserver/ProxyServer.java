/*
 * Stand-in for the network path from the app to the maker's service and the app store: an HTTP
 * proxy on 127.0.0.1 and a free port, set as http.proxyHost/https.proxyHost. An absolute-form
 * request (GET http://host/path) for a host:port in its routes is forwarded to the local server
 * named there; CONNECT host:port for a route is tunnelled to that local server (the store page's
 * TLS server). Any other host gets 502. One request per client connection.
 */
package localserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProxyServer {

    private static final int TIMEOUT_MS = 30_000;

    private final Map<String, Integer> routes = new HashMap<>();
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool(HttpIo.daemonThreads("proxy"));
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    /**
     * routes: "host:port" as the app addresses it → port of the local server on 127.0.0.1.
     */
    public ProxyServer(Map<String, Integer> routes) throws IOException {
        for (Map.Entry<String, Integer> route : routes.entrySet()) {
            this.routes.put(route.getKey().toLowerCase(Locale.ROOT), route.getValue());
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = HttpIo.daemonThreads("proxy-accept").newThread(() -> HttpIo.acceptLoop(serverSocket, sockets, executor, this::serve));
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        HttpIo.closeAll(serverSocket, sockets, executor);
    }

    private void serve(Socket client) {
        Socket upstream = null;
        try {
            client.setSoTimeout(TIMEOUT_MS);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            HttpIo.Head head = HttpIo.readHead(in);
            if (head == null) {
                return;
            }
            String method = head.part(0);
            String target = head.part(1);
            if (method.equals("CONNECT")) {
                Integer port = routes.get(target.toLowerCase(Locale.ROOT));
                if (port == null) {
                    refuse(out, target);
                    return;
                }
                upstream = connect(port);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                tunnel(in, client, upstream);
                return;
            }
            URI uri;
            try {
                uri = new URI(target);
            } catch (URISyntaxException e) {
                uri = null;
            }
            // Only an absolute http URL is accepted, so an origin-form target, an https URL or a
            // malformed one gets 400 here instead of reaching any server; https traffic has to
            // come through CONNECT instead.
            if (uri == null || !"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
                HttpIo.writeResponse(out, 400, "Bad Request", "text/plain",
                        "absolute http URL expected".getBytes(StandardCharsets.US_ASCII), true);
                return;
            }
            String hostPort = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
            Integer port = routes.get(hostPort.toLowerCase(Locale.ROOT));
            if (port == null) {
                refuse(out, hostPort);
                return;
            }
            upstream = connect(port);
            forward(head, uri, in, out, upstream);
        } catch (IOException ignored) {
            // a side closed or timed out
        } finally {
            sockets.remove(client);
            HttpIo.closeQuietly(client);
            if (upstream != null) {
                sockets.remove(upstream);
                HttpIo.closeQuietly(upstream);
            }
        }
    }

    private Socket connect(int port) throws IOException {
        Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), port);
        sockets.add(upstream);
        upstream.setSoTimeout(TIMEOUT_MS);
        return upstream;
    }

    private void forward(HttpIo.Head head, URI uri, InputStream in, OutputStream out, Socket upstream) throws IOException {
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder request = new StringBuilder();
        request.append(head.part(0)).append(' ').append(path).append(" HTTP/1.1\r\n");
        appendHeaders(request, head);
        OutputStream upstreamOut = new BufferedOutputStream(upstream.getOutputStream());
        upstreamOut.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        HttpIo.copy(in, upstreamOut, head.contentLength());
        upstreamOut.flush();

        InputStream upstreamIn = new BufferedInputStream(upstream.getInputStream());
        HttpIo.Head response = HttpIo.readHead(upstreamIn);
        if (response == null) {
            throw new IOException("no answer from the local server");
        }
        StringBuilder responseHead = new StringBuilder();
        responseHead.append(response.startLine).append("\r\n");
        appendHeaders(responseHead, response);
        out.write(responseHead.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (response.header("Content-Length") != null) {
            HttpIo.copy(upstreamIn, out, response.contentLength());
        } else {
            upstreamIn.transferTo(out);
        }
        out.flush();
    }

    /**
     * Copies the headers but the hop-by-hop ones, and asks for the connection to close after
     * this message.
     */
    private static void appendHeaders(StringBuilder message, HttpIo.Head head) {
        for (String[] header : head.headers) {
            String name = header[0];
            if (name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Proxy-Connection")
                    || name.equalsIgnoreCase("Keep-Alive") || name.equalsIgnoreCase("Proxy-Authorization")) {
                continue;
            }
            message.append(name).append(": ").append(header[1]).append("\r\n");
        }
        // Every forwarded request and response ends with Connection: close, so neither side can
        // keep the link open for a second request, unlike a direct connection that may be reused.
        message.append("Connection: close\r\n\r\n");
    }

    private void tunnel(InputStream clientIn, Socket client, Socket upstream) throws IOException {
        executor.execute(() -> {
            try {
                clientIn.transferTo(upstream.getOutputStream());
            } catch (IOException ignored) {
            } finally {
                HttpIo.closeQuietly(client);
                HttpIo.closeQuietly(upstream);
            }
        });
        upstream.getInputStream().transferTo(client.getOutputStream());
    }

    private static void refuse(OutputStream out, String hostPort) throws IOException {
        HttpIo.writeResponse(out, 502, "Bad Gateway", "text/plain",
                ("no route to " + hostPort).getBytes(StandardCharsets.US_ASCII), true);
    }
}
