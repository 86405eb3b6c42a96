/*
 * Part of the local stand-in servers (speed-test server, maker's service proxy): reads the head of
 * one HTTP/1.1 message and writes small responses on plain sockets.
 */
package localserver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

final class HttpIo {

    private static final int MAX_LINE = 16 * 1024;

    private HttpIo() {
    }

    /**
     * Start line and header lines of a request or a response.
     */
    static final class Head {
        final String startLine;
        final List<String[]> headers = new ArrayList<>();

        Head(String startLine) {
            this.startLine = startLine;
        }

        String part(int index) {
            String[] parts = startLine.split(" ", 3);
            return index < parts.length ? parts[index] : "";
        }

        String header(String name) {
            for (String[] header : headers) {
                if (header[0].equalsIgnoreCase(name)) {
                    return header[1];
                }
            }
            return null;
        }

        long contentLength() {
            String value = header("Content-Length");
            return value == null ? 0 : Long.parseLong(value.trim());
        }
    }

    /**
     * Returns null when the stream ends before a message starts.
     */
    static Head readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        Head head = new Head(line);
        while (true) {
            String headerLine = readLine(in);
            if (headerLine == null) {
                throw new EOFException("stream ended inside the message head");
            }
            if (headerLine.isEmpty()) {
                return head;
            }
            int colon = headerLine.indexOf(':');
            if (colon > 0) {
                head.headers.add(new String[]{headerLine.substring(0, colon).trim(), headerLine.substring(colon + 1).trim()});
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                int end = line.length();
                if (end > 0 && line.charAt(end - 1) == '\r') {
                    line.setLength(end - 1);
                }
                return line.toString();
            }
            if (line.length() >= MAX_LINE) {
                throw new IOException("header line too long");
            }
            line.append((char) b);
        }
        return line.length() == 0 ? null : line.toString();
    }

    static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long left = length;
        while (left > 0) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read == -1) {
                throw new EOFException("body ended early");
            }
            out.write(buffer, 0, read);
            left -= read;
        }
    }

    /**
     * Robolectric sends the System.nanoTime and currentTimeMillis calls of the classes it loads to
     * its own clock; java.time is left alone, so the servers take their time from it.
     */
    static long realNanos() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1_000_000_000L + now.getNano();
    }

    static ThreadFactory daemonThreads(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    static void writeResponse(OutputStream out, int status, String reason, String contentType, byte[] body,
                              boolean close) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        if (close) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Accepts connections until the server socket closes, each served on the executor. */
    static void acceptLoop(ServerSocket serverSocket, Set<Socket> sockets, ExecutorService executor, Consumer<Socket> serve) {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                executor.execute(() -> serve.accept(socket));
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Closes the server socket and every open connection, and stops the executor. */
    static void closeAll(ServerSocket serverSocket, Set<Socket> sockets, ExecutorService executor) {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        executor.shutdownNow();
    }

    static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
