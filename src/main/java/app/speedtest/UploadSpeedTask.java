/*
 * Measures upload throughput. run resets the shared kilobyte counter, picks a URL answering HTTP
 * 200 in the same way as the download test, and runs four UploadWorker tasks on a four-thread
 * pool, which POST data concurrently for about 10 s each while adding to the static counter. run
 * polls every 100 ms until the pool terminates, then derives speedMbps from the kilobytes and
 * total time and sets finished. measureSpeed can be called meanwhile for a live figure based on
 * the same counter and startTime.
 */
package app.speedtest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadSpeedTask extends Thread {

    /**
     * Static and incremented by every UploadWorker under the UploadSpeedTask.class lock; run sets
     * it to 0 at the start of each test.
     */
    static int kilobytesTransferred;
    long startTime;

    double durationSeconds = 0;
    // Set when the upload test has finished and speedMbps is worked out
    volatile boolean finished = false;
    double elapsedSeconds = 0;
    double speedMbps = 0;

    private List<String> urls = new ArrayList<>();

    public UploadSpeedTask(List<String> urls) {
        this.urls = urls;
    }

    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = null;
        try {
            bd = new BigDecimal(value);
        } catch (Exception e) {
            return 0.0;
        }
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public double getSpeed() {
        return round(speedMbps, 2);
    }

    /**
     * Live estimate, e.g. 1500 kilobytes after 3 s gives 1.5 × 8 / 3 = 4.0 Mbps. The result goes
     * into a local that shadows the field, so getSpeed is unaffected, while the elapsedSeconds
     * field is overwritten; zero elapsed time makes round return 0.0.
     */
    public double measureSpeed() {
        double speedMbps = 0.0;
        try {
            new BigDecimal(kilobytesTransferred);
        } catch (Exception e) {
            return speedMbps;
        }
        if (kilobytesTransferred >= 0) {
            elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
            speedMbps = kilobytesTransferred / 1000.0 * 8.0 / elapsedSeconds;
            speedMbps = round(speedMbps, 2);
        } else {
            speedMbps = 0;
        }
        return speedMbps;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void run() {
        try {
            URL url = null;
            kilobytesTransferred = 0;
            startTime = System.currentTimeMillis();
            // Four threads for the four workers submitted below, so all of them upload at once.
            ExecutorService executor = Executors.newFixedThreadPool(4);

            // Get URL that is ready for uploads
            HttpURLConnection connection = null;
            for (String u : urls) {
                try {
                    url = new URL(u);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(2 * 1000);
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        break;
                    } else {
                        connection.disconnect();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the probe connection in every case; each worker opens its own
                    // connections to url.
                    if (connection != null) connection.disconnect();
                }
            }

            // Fire 4 threads for uploading
            for (int i = 0; i < 4; i++) {
                // Each worker gets the same URL and runs as a Runnable on a pool thread.
                executor.execute(new UploadWorker(url, this));
            }

            // Accepts no further tasks but lets the four submitted ones finish; isTerminated turns
            // true only after all have returned.
            executor.shutdown();

            while (!executor.isTerminated()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // The interrupt is swallowed and polling continues until the pool ends.
                    e.getStackTrace();
                }
            }

            durationSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
            // E.g. 6000 kilobytes over 12 s gives 6 × 8 / 12 = 4.0 Mbps; the time includes
            // probing, and getSpeed rounds the value.
            speedMbps = ((kilobytesTransferred / 1000.0) * 8.0) / durationSeconds;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so finished is set even when run throws.
        finished = true;
    }
}
