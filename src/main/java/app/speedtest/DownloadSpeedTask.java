/*
 * Measures download throughput on its own thread. run first probes the URL list for one that
 * answers HTTP 200 within a 2 s connect timeout, then streams that URL's body for up to 10 s
 * counted from the start of run, refreshing currentSpeed after every buffer read. When 10 s pass,
 * finalSpeed gets the unrounded megabits per second and finished is set; a stream that ends early
 * is retried once, with the byte count and clock carrying over. Another thread polls isFinished,
 * getCurrentSpeed and getFinalSpeed, which read the volatile fields written here.
 */
package app.speedtest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadSpeedTask extends Thread {

    // Decimal units: bits are divided by 1000 twice to get megabits
    private static final int MEGABYTE = 1000;
    private static final int KILOBYTE = 1000;

    /**
     * Stays 0.0 unless a read happens at or after the 10 s limit; getFinalSpeed rounds it to two
     * places on every call.
     */
    volatile double finalSpeed = 0.0;
    volatile boolean finished = false;
    volatile double currentSpeed = 0.0;

    /**
     * Shared by the probing loop and the download loop in run, each of which reassigns it before
     * use.
     */
    HttpURLConnection connection = null;

    private List<String> urls = new ArrayList<>();

    public DownloadSpeedTask(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Rounds the double's exact binary value HALF_UP, e.g. 5.4567 at 2 places gives 5.46. NaN or
     * infinity, such as a speed divided by zero seconds, makes the BigDecimal constructor throw,
     * and 0.0 is returned instead.
     */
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

    public double getFinalSpeed() {
        return round(finalSpeed, 2);
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Converts bytes to decimal megabits and divides by seconds: 1,250,000 bytes in 2 s is
     * 1,250,000 × 8 / 1000 / 1000 = 10 Mb, so 5.0 Mbps. A negative count, which an int total
     * wrapping past about 2.1 GB would give, yields 0.
     */
    public void updateSpeed(int bytesTransferred, double elapsedSeconds) {
        if (bytesTransferred >= 0) {
            double transferredMb = bytesTransferred * 8.0 / MEGABYTE / KILOBYTE;
            double speedMbps = transferredMb / elapsedSeconds;
            currentSpeed = round(speedMbps, 2);
        } else {
            currentSpeed = 0;
        }
    }

    @Override
    public void run() {
        try {
            final double duration = 10;
            URL url = null;
            // Taken before the URL probing, so probe time counts toward the 10 s test.
            final long startTime = System.currentTimeMillis();

            // Get good URL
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
                    // Runs even after the 200 break, so the probe connection is always closed and
                    // only url survives; the download loop opens a fresh connection to it.
                    if (connection != null) connection.disconnect();
                }
            }

            boolean success = false;

            // Declared outside the attempt loop so a second attempt adds to the same totals and
            // keeps the same clock.
            int bytesTransferred = 0;
            double elapsedSeconds = 0;
            // Attempt the download up to 2 times; stop when the connection fails
            for (int i = 0; i < 2; ++i) {
                int responseCode;
                try {
                    // If no URL string parsed, url is still null here; the resulting exception is
                    // caught below and ends the attempts, and finished is then set by the success
                    // check.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    responseCode = connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    if (responseCode == 200) {
                        // 10 KiB buffer; each read may return fewer bytes, and only the returned
                        // count is added.
                        byte[] byteArray = new byte[1024 * 10];
                        InputStream inputStream = connection.getInputStream();

                        for (; ; ) {
                            final int bytes = inputStream.read(byteArray);
                            if (bytes == -1) {
                                break;
                            }
                            bytesTransferred += bytes;
                            elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
                            updateSpeed(bytesTransferred, elapsedSeconds);
                            // The limit is checked only after a read returns, so the test ends at
                            // the first read that completes at or after 10 s.
                            if (elapsedSeconds >= duration) {
                                final double transferredMb = bytesTransferred * 8.0 / MEGABYTE / KILOBYTE;
                                // Unrounded value, e.g. 12,500,000 bytes at 10.0 s is 100 Mb / 10
                                // s = 10.0 Mbps.
                                finalSpeed = transferredMb / elapsedSeconds;
                                finished = true;
                                success = true;
                                break;
                            }
                        }
                        // Tells a time-limit stop apart from the stream ending first; only the
                        // time-limit case leaves the attempt loop early.
                        if (elapsedSeconds >= duration) {
                            connection.disconnect();
                            inputStream.close();
                            finished = true;
                            break;
                        } else {
                            connection.disconnect();
                            inputStream.close();
                        }
                    } else {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sets finished when both attempts ended before 10 s or failed, so pollers stop
            // waiting; finalSpeed then stays 0.0.
            if (!success) {
                finished = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finished = true;
        }
    }
}
