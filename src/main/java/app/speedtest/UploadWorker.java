/*
 * Runs one upload stream: it repeatedly POSTs a fixed 150 KiB buffer of zero bytes to the URL,
 * waits for each response, adds to UploadSpeedTask's shared kilobyte count, and stops once 10 s
 * have passed since its own start.
 */
package app.speedtest;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UploadWorker extends Thread {

    URL url;
    UploadSpeedTask uploadTask;

    public UploadWorker(URL url, UploadSpeedTask uploadTask) {
        this.url = url;
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        byte[] bytes = new byte[1024 * 150];

        DataOutputStream outputStream;
        // Each worker times itself from its own start, not from UploadSpeedTask's startTime.
        final long startTime = System.currentTimeMillis();

        while (true) {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(bytes, 0, 1024 * 150);
                outputStream.flush();

                // Blocks until the server answers, so a POST is counted only after its response
                // has arrived.
                connection.getResponseCode();
                // Adds kilobytes to an int field that several workers update, so the update is
                // synchronised.
                synchronized (UploadSpeedTask.class) {
                    // bytes.length / 1024.0 is 150.0; the compound assignment casts the sum back
                    // to int, so each completed POST adds 150.
                    UploadSpeedTask.kilobytesTransferred += bytes.length / 1024.0;
                }

                final double elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
                // Checked after each completed POST, so the final request can run past 10 s.
                if (elapsedSeconds >= 10) {
                    outputStream.close();
                    connection.disconnect();
                    break;
                }
                outputStream.close();
                connection.disconnect();
            } catch (final Exception e) {
                e.printStackTrace();
                // Stop after the test duration even when uploads keep failing
                if ((System.currentTimeMillis() - startTime) / 1000.0 >= 10) {
                    break;
                }
            }
        }
    }
}
