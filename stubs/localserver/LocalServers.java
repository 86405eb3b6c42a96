/*
 * Starts the local stand-ins for the app's outside servers (the speed-test server, the maker's ads
 * and consent service, the app store's details page, and the proxy in front of the last two) and
 * sets the system properties that point the app at them:
 *   native.mainHost, native.urlSelection, native.urlArgument, native.downloadUrls,
 *   native.uploadUrls (read by native-lib), http.proxyHost/http.proxyPort,
 *   https.proxyHost/https.proxyPort, javax.net.ssl.trustStore/trustStorePassword/trustStoreType
 *   (a key store made for the run with the JDK's keytool, its certificate for the store host),
 *   and firebase.database.file.
 * Data files are read from stubs/data under the working directory: ads.json, consent.json,
 * store.json, hosts.json (the host:port names the app uses → "maker" or "store"), logos/ and
 * firebase.json.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalServers {

    public static final String DATA_DIR = "stubs/data";
    public static final String URL_SELECTION = "speedtest/";
    public static final String URL_ARGUMENT = "config/";

    private static final String KEY_STORE_FILE = "store-key.p12";
    private static final String TRUST_STORE_FILE = "store-trust.p12";
    private static final String KEY_ALIAS = "store";

    private static LocalServers running;

    private final SpeedTestServer speedTestServer;
    private final MakerService makerService;
    private final StorePageServer storePageServer;
    private final ProxyServer proxyServer;

    private LocalServers(SpeedTestServer speedTestServer, MakerService makerService,
                         StorePageServer storePageServer, ProxyServer proxyServer) {
        this.speedTestServer = speedTestServer;
        this.makerService = makerService;
        this.storePageServer = storePageServer;
        this.proxyServer = proxyServer;
    }

    /**
     * Starts the servers, or returns the ones already running in this class loader, and sets the
     * system properties.
     */
    public static synchronized LocalServers start() throws IOException {
        if (running == null) {
            Path dataDir = Paths.get(DATA_DIR).toAbsolutePath();
            JsonObject hosts = MakerService.readJson(dataDir.resolve("hosts.json"));
            List<String> storeHosts = new ArrayList<>();
            for (Map.Entry<String, JsonElement> host : hosts.entrySet()) {
                if (host.getValue().getAsString().equals("store")) {
                    storeHosts.add(host.getKey().substring(0, host.getKey().lastIndexOf(':')));
                }
            }
            SpeedTestServer speedTestServer = null;
            MakerService makerService = null;
            StorePageServer storePageServer = null;
            try {
                speedTestServer = new SpeedTestServer(URL_SELECTION + URL_ARGUMENT);
                makerService = new MakerService(dataDir);
                storePageServer = new StorePageServer(dataDir.resolve("store.json"), storeSslContext(storeHosts));
                Map<String, Integer> routes = new HashMap<>();
                for (Map.Entry<String, JsonElement> host : hosts.entrySet()) {
                    routes.put(host.getKey(), host.getValue().getAsString().equals("store")
                            ? storePageServer.getPort() : makerService.getPort());
                }
                running = new LocalServers(speedTestServer, makerService, storePageServer, new ProxyServer(routes));
            } catch (IOException | RuntimeException e) {
                if (speedTestServer != null) {
                    speedTestServer.stop();
                }
                if (makerService != null) {
                    makerService.stop();
                }
                if (storePageServer != null) {
                    storePageServer.stop();
                }
                throw e;
            }
        }
        running.setProperties();
        return running;
    }

    private void setProperties() {
        System.setProperty("native.mainHost", speedTestServer.getMainHost());
        System.setProperty("native.urlSelection", URL_SELECTION);
        System.setProperty("native.urlArgument", URL_ARGUMENT);
        System.setProperty("native.downloadUrls", String.join(",", speedTestServer.getDownloadUrls()));
        System.setProperty("native.uploadUrls", String.join(",", speedTestServer.getUploadUrls()));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyServer.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyServer.getPort()));
        System.setProperty("firebase.database.file", Paths.get(DATA_DIR, "firebase.json").toAbsolutePath().toString());
    }

    public List<Map<String, String>> getConsentPosts() {
        return makerService.getConsentPosts();
    }

    /**
     * A JVM keeps the trust store it read first, so a later start in the same JVM (another class
     * loader) reuses the key store made for the first one.
     */
    private static SSLContext storeSslContext(List<String> storeHosts) throws IOException {
        try {
            String trustStore = System.getProperty("javax.net.ssl.trustStore");
            String password = System.getProperty("javax.net.ssl.trustStorePassword");
            Path keyStoreFile;
            if (trustStore != null && password != null && trustStore.endsWith(TRUST_STORE_FILE)
                    && Files.isRegularFile(Paths.get(trustStore).resolveSibling(KEY_STORE_FILE))) {
                keyStoreFile = Paths.get(trustStore).resolveSibling(KEY_STORE_FILE);
            } else {
                Path dir = Files.createTempDirectory("localserver-tls");
                dir.toFile().deleteOnExit();
                keyStoreFile = dir.resolve(KEY_STORE_FILE);
                Path trustStoreFile = dir.resolve(TRUST_STORE_FILE);
                password = new BigInteger(130, new SecureRandom()).toString(32);
                generateKeyPair(keyStoreFile, password, storeHosts);
                keyStoreFile.toFile().deleteOnExit();
                writeTrustStore(keyStoreFile, trustStoreFile, password);
                trustStoreFile.toFile().deleteOnExit();
                System.setProperty("javax.net.ssl.trustStore", trustStoreFile.toString());
                System.setProperty("javax.net.ssl.trustStorePassword", password);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
            KeyStore keyStore = loadPkcs12(keyStoreFile, password);
            // The JVM reads the trust store setting once, at its first TLS connection; when that came
            // before this start (a screen that checked the store), HTTPS connections get it from here.
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(loadPkcs12(Paths.get(System.getProperty("javax.net.ssl.trustStore")), password));
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password.toCharArray());
            // The first provider's TLS: with Conscrypt installed first (as Robolectric does), the
            // JDK's own TLS fails to initialise.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS for the store page", e);
        }
    }

    private static void generateKeyPair(Path keyStoreFile, String password, List<String> hosts) throws IOException {
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hosts) {
            if (san.length() > 4) {
                san.append(',');
            }
            san.append("dns:").append(host);
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", KEY_ALIAS,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + (hosts.isEmpty() ? "localhost" : hosts.get(0)), "-ext", san.toString(),
                "-keystore", keyStoreFile.toString(), "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password, "-noprompt")
                .redirectErrorStream(true)
                .start();
        try (InputStream output = process.getInputStream()) {
            String text = new String(output.readAllBytes());
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("keytool failed: " + text);
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while keytool ran", e);
        }
    }

    private static void writeTrustStore(Path keyStoreFile, Path trustStoreFile, String password)
            throws IOException, GeneralSecurityException {
        KeyStore keyStore = loadPkcs12(keyStoreFile, password);
        KeyStore trustStore = KeyStore.getInstance("PKCS12", "SUN");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(KEY_ALIAS, keyStore.getCertificate(KEY_ALIAS));
        try (OutputStream out = Files.newOutputStream(trustStoreFile)) {
            trustStore.store(out, password.toCharArray());
        }
    }

    private static KeyStore loadPkcs12(Path file, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, password.toCharArray());
        }
        return keyStore;
    }
}
