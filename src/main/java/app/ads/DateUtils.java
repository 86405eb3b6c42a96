package app.ads;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the history rows and the update check. formatDateLong and formatDateFromString
 * give the same pattern, which parseFormattedDate reads back, so a local date and a store date
 * compare as numbers.
 */
public class DateUtils {

    private static final String SHORT_DATE_PATTERN = "dd MMM yyyy";
    private static final String TIME_PATTERN = "hh:mm a";
    private static final String NORMALIZED_DATE_PATTERN = "yyyy-MM-dd";
    // The store writes its "updated" date as e.g. "March 5, 2024"; parsing takes full and short
    // month names.
    private static final String STORE_DATE_PATTERN = "MMMM d, yyyy";

    public static String formatDateShort(long timeInMillis) {
        return new SimpleDateFormat(SHORT_DATE_PATTERN, Locale.getDefault()).format(new Date(timeInMillis));
    }

    public static String formatTime(long timeInMillis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * Returns null when the text is not a store date.
     */
    public static String formatDateFromString(String storeDate) {
        SimpleDateFormat storeFormat = new SimpleDateFormat(STORE_DATE_PATTERN, Locale.US);
        storeFormat.setLenient(false);
        try {
            Date date = storeFormat.parse(storeDate.trim());
            return new SimpleDateFormat(NORMALIZED_DATE_PATTERN, Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateLong(long timeInMillis) {
        return new SimpleDateFormat(NORMALIZED_DATE_PATTERN, Locale.US).format(new Date(timeInMillis));
    }

    /**
     * Returns the start of that day in epoch milliseconds.
     */
    public static long parseFormattedDate(String formattedDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(NORMALIZED_DATE_PATTERN, Locale.US);
        format.setLenient(false);
        return format.parse(formattedDate).getTime();
    }
}
