/*
 * Writing, reading and deleting share one private file name, and each call opens and closes the
 * file itself, so nothing is held between calls.
 */
package app.ads;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the ads service's JSON in one file in the app's files directory.
 */
public class DataFileUtils {

    private static final String DATA_FILE_NAME = "ads_data.json";

    public static void writeDataFile(Context context, String data) {
        // MODE_PRIVATE without append replaces the whole file; a failed write is only logged, so
        // the caller cannot tell it happened.
        try (FileOutputStream outputStream = context.openFileOutput(DATA_FILE_NAME, Context.MODE_PRIVATE)) {
            outputStream.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDataFile(Context context) {
        // A missing file is not an error, and the returned result is ignored.
        context.deleteFile(DATA_FILE_NAME);
    }

    /**
     * Returns "" when the file is missing or can't be read.
     */
    public static String readDataFile(Context context) {
        File file = new File(context.getFilesDir(), DATA_FILE_NAME);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            // Reads 8 KB at a time until the end of the stream, then decodes with UTF-8 to match
            // the writer.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
