package app.speedtest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the round-trip time to the speed test host with a few small HTTP GET requests. The host
 * comes from the "native.mainHost" setting, the same one the native library gives the app; with no
 * host, or when every request fails, the final ping stays 0.
 */
public class PingTask extends Thread {

    private static final int PING_COUNT = 10;
    private static final int TIMEOUT_MS = 1000;
    private static final long INTERVAL_MS = 200;
    // The whole run stops after this long, whatever is left of the requests.
    private static final long MAX_DURATION_MS = 5000;

    private volatile double currentPing = 0.0;
    private volatile double finalPing = 0.0;
    private volatile boolean finished = false;

    public double getCurrentPing() {
        return currentPing;
    }

    public double getFinalPing() {
        return finalPing;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            String host = System.getProperty("native.mainHost");
            if (host == null || host.isEmpty()) {
                return;
            }
            URL url = new URL(host + "ping");
            final long startTime = System.currentTimeMillis();
            double total = 0;
            int count = 0;
            for (int i = 0; i < PING_COUNT; i++) {
                if (System.currentTimeMillis() - startTime >= MAX_DURATION_MS) {
                    break;
                }
                double rtt = measure(url);
                if (rtt >= 0) {
                    currentPing = rtt;
                    total += rtt;
                    count++;
                }
                if (i < PING_COUNT - 1) {
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            if (count > 0) {
                finalPing = total / count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
        }
    }

    /**
     * Returns the time in milliseconds from sending the request to the end of the answer, or -1
     * when the request fails or the answer is not 200.
     */
    private double measure(URL url) {
        HttpURLConnection connection = null;
        try {
            final long start = System.nanoTime();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            if (connection.getResponseCode() != 200) {
                return -1;
            }
            try (InputStream inputStream = connection.getInputStream()) {
                byte[] buffer = new byte[256];
                while (inputStream.read(buffer) != -1) {
                    // The body is read to its end so the answer is complete
                }
            }
            return (System.nanoTime() - start) / 1000000.0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
