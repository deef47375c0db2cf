package de.welletix.bahnhoflive.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String BACKSPIN_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * Parses a backspin timestamp such as 2026-12-01T10:00:00.000+01:00. Text that is missing or
     * not in this form gives the start of the epoch, never null.
     */
    public static Date parseBackspinTimestamp(String timestamp) {
        if (timestamp != null) {
            try {
                // A new format on each call, as SimpleDateFormat instances are not safe to share
                // between threads. XXX accepts offsets such as +01:00 or Z.
                return new SimpleDateFormat(BACKSPIN_FORMAT, Locale.ENGLISH).parse(timestamp.trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new Date(0);
    }
}
