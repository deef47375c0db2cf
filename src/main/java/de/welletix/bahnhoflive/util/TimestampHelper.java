package de.welletix.bahnhoflive.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampHelper {

    /**
     * The current time as the app's screens show it, e.g. "Samstag, 12.12.2026, 15:40 Uhr".
     */
    public static String makeTimestamp() {
        // German day names in the device's default time zone; ' Uhr' is quoted literal text,
        // including its leading space.
        return new SimpleDateFormat("EEEE, dd.MM.yyyy, HH:mm ' Uhr'", Locale.GERMAN).format(new Date());
    }
}
