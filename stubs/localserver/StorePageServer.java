/*
 * Stand-in for the app store's details page: an HTTPS server on 127.0.0.1 and a free port that
 * renders /store/apps/details?id=<package> from store.json (version and update date per package)
 * with an "Updated" and a "Current Version" row, each a label div and a value span in one row div,
 * as StoreVersionTask reads them. An unknown package gets 404, as the store answers for an
 * unpublished app. The certificate comes from the key store LocalServers makes for the run; the
 * app reaches this server through ProxyServer's CONNECT tunnel.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class StorePageServer {

    private final JsonObject store;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(HttpIo.daemonThreads("store-page"));

    public StorePageServer(Path storeJson, SSLContext sslContext) throws IOException {
        store = MakerService.readJson(storeJson);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(executor);
        server.createContext("/store/apps/details", this::details);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void details(HttpExchange exchange) throws IOException {
        String id = null;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("id=")) {
                    id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }
        }
        JsonElement app = id == null ? null : store.get(id);
        if (!"GET".equals(exchange.getRequestMethod()) || app == null || !app.isJsonObject()) {
            send(exchange, 404, "<!DOCTYPE html><html><head><title>Not Found</title></head>"
                    + "<body><div>We're sorry, the requested URL was not found on this server.</div></body></html>");
            return;
        }
        JsonObject details = app.getAsJsonObject();
        send(exchange, 200, "<!DOCTYPE html><html><head><title>" + escape(id) + "</title></head><body>"
                + "<div class=\"details\">"
                + "<div class=\"row\"><div>Updated</div><span>" + escape(details.get("updated").getAsString()) + "</span></div>"
                + "<div class=\"row\"><div>Current Version</div><span>" + escape(details.get("version").getAsString()) + "</span></div>"
                + "</div></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
