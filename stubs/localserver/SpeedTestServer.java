/*
 * Stand-in for the outside speed-test server: a small HTTP/1.1 server on 127.0.0.1 and a free port.
 * GET on the server path (native.urlSelection + native.urlArgument) answers the SpeedTest JSON with
 * download, upload and ping URLs on this server; GET /download streams bytes until the client
 * closes (or the stream limit); GET /upload answers 200 and POST /upload reads the whole body;
 * GET /ping answers a tiny body. Every byte is really sent or received.
 * The server paces its side like a network link of fixed capacity, shared by all connections
 * (download 100 Mbit/s, upload 40 Mbit/s): on loopback an unpaced stream passes more than 2 GB in
 * the 10 s test, past the int byte count DownloadSpeedTask keeps.
 */
package localserver;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SpeedTestServer {

    // DownloadSpeedTask reads for 10 s; a stream it leaves open is cut after this.
    private static final long DOWNLOAD_LIMIT_MS = 20_000;
    private static final int IDLE_TIMEOUT_MS = 15_000;
    private static final int CHUNK = 16 * 1024;

    private final Link downloadLink = new Link(100_000_000);
    private final Link uploadLink = new Link(40_000_000);

    private final String serverPath;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool(HttpIo.daemonThreads("speedtest-server"));
    private final ScheduledExecutorService watchdog =
            Executors.newSingleThreadScheduledExecutor(HttpIo.daemonThreads("speedtest-watchdog"));
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final byte[] block = new byte[64 * 1024];

    /**
     * serverPath is the path part of getServerUrl(), e.g. "speedtest/config/".
     */
    public SpeedTestServer(String serverPath) throws IOException {
        this.serverPath = "/" + serverPath;
        new Random().nextBytes(block);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = HttpIo.daemonThreads("speedtest-accept").newThread(() -> HttpIo.acceptLoop(serverSocket, sockets, executor, this::serve));
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * "http://127.0.0.1:port/"
     */
    public String getMainHost() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public List<String> getDownloadUrls() {
        return Collections.singletonList(getMainHost() + "download");
    }

    public List<String> getUploadUrls() {
        return Collections.singletonList(getMainHost() + "upload");
    }

    public String getPingUrl() {
        return getMainHost() + "ping";
    }

    public void stop() {
        HttpIo.closeAll(serverSocket, sockets, executor);
        watchdog.shutdownNow();
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(IDLE_TIMEOUT_MS);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            HttpIo.Head head;
            while ((head = HttpIo.readHead(in)) != null) {
                String method = head.part(0);
                String path = head.part(1);
                int query = path.indexOf('?');
                if (query >= 0) {
                    path = path.substring(0, query);
                }
                long received = receiveBody(in, head.contentLength());
                boolean close = "close".equalsIgnoreCase(head.header("Connection"));
                if (method.equals("GET") && path.equals(serverPath)) {
                    HttpIo.writeResponse(out, 200, "OK", "application/json; charset=utf-8", serverJson(), close);
                } else if (method.equals("GET") && path.equals("/ping")) {
                    HttpIo.writeResponse(out, 200, "OK", "text/plain", "pong".getBytes(StandardCharsets.US_ASCII), close);
                } else if (method.equals("GET") && path.equals("/download")) {
                    streamDownload(socket, out);
                    return;
                } else if (path.equals("/upload") && (method.equals("GET") || method.equals("POST"))) {
                    HttpIo.writeResponse(out, 200, "OK", "text/plain",
                            ("received " + received).getBytes(StandardCharsets.US_ASCII), close);
                } else {
                    HttpIo.writeResponse(out, 404, "Not Found", "text/plain",
                            "not found".getBytes(StandardCharsets.US_ASCII), close);
                }
                if (close) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client closed or timed out
        } finally {
            sockets.remove(socket);
            HttpIo.closeQuietly(socket);
        }
    }

    /**
     * The body has no length: it ends when this server closes the connection.
     */
    private void streamDownload(Socket socket, OutputStream out) throws IOException {
        ScheduledFuture<?> cut = watchdog.schedule(() -> HttpIo.closeQuietly(socket),
                DOWNLOAD_LIMIT_MS + 5_000, TimeUnit.MILLISECONDS);
        try {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            long end = HttpIo.realNanos() + TimeUnit.MILLISECONDS.toNanos(DOWNLOAD_LIMIT_MS);
            int offset = 0;
            while (HttpIo.realNanos() - end < 0) {
                downloadLink.pace(CHUNK);
                out.write(block, offset, CHUNK);
                out.flush();
                offset = (offset + CHUNK) % block.length;
            }
            out.flush();
        } finally {
            cut.cancel(false);
        }
    }

    private long receiveBody(InputStream in, long length) throws IOException {
        byte[] buffer = new byte[CHUNK];
        long left = length;
        while (left > 0) {
            uploadLink.pace(CHUNK);
            int read = in.read(buffer, 0, (int) Math.min(CHUNK, left));
            if (read == -1) {
                throw new IOException("body ended early");
            }
            left -= read;
        }
        return length;
    }

    private byte[] serverJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("download", getDownloadUrls());
        json.put("upload", getUploadUrls());
        json.put("ping", Collections.singletonList(getPingUrl()));
        json.put("game_ping", Collections.singletonList(getPingUrl()));
        json.put("connectivity_detects", new ArrayList<>());
        return new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Hands out transfer slots so that all connections together stay within bitsPerSecond.
     */
    private static final class Link {
        private static final long BURST_NANOS = 20_000_000;
        private final double nanosPerByte;
        private long nextFree;

        Link(long bitsPerSecond) {
            nanosPerByte = 8e9 / bitsPerSecond;
            nextFree = HttpIo.realNanos();
        }

        void pace(int bytes) throws IOException {
            long start;
            synchronized (this) {
                long now = HttpIo.realNanos();
                // A link idle for a while has no credit beyond BURST_NANOS
                if (nextFree - (now - BURST_NANOS) < 0) {
                    nextFree = now - BURST_NANOS;
                }
                start = nextFree;
                nextFree += (long) (bytes * nanosPerByte);
            }
            long wait = start - HttpIo.realNanos();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("interrupted");
                }
            }
        }
    }
}
