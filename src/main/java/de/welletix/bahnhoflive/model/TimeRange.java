package de.welletix.bahnhoflive.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opening hours of a day, "from" and "to" as HH:mm. A range whose end is not after its start
 * reaches past midnight into the next day.
 */
public class TimeRange {
    private static final String FROM = "from";
    private static final String TO = "to";

    private int fromMinutes;
    private int toMinutes;

    /**
     * Entries that fail to parse are skipped; a null array gives an empty list.
     */
    public static List<TimeRange> fromJSON(JSONArray ranges) {
        List<TimeRange> result = new ArrayList<>();
        if (ranges != null) {
            for (int i = 0; i < ranges.length(); i++) {
                try {
                    JSONObject range = ranges.getJSONObject(i);
                    TimeRange timeRange = new TimeRange();
                    // "08:30" becomes 8 * 60 + 30 = 510.
                    timeRange.fromMinutes = minutes(range.getString(FROM));
                    timeRange.toMinutes = minutes(range.getString(TO));
                    result.add(timeRange);
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static JSONArray toJSON(List<TimeRange> ranges) {
        JSONArray result = new JSONArray();
        if (ranges != null) {
            for (TimeRange range : ranges) {
                try {
                    result.put(new JSONObject().put(FROM, text(range.fromMinutes)).put(TO, text(range.toMinutes)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        // Values are not range-checked: "24:00" gives 1440.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static String text(int minutes) {
        // 510 becomes "08:30", the inverse of minutes.
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int minutesOfDay(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    private boolean reachesPastMidnight() {
        // Equal start and end count as past midnight, so "00:00" to "00:00" covers the whole day.
        return toMinutes <= fromMinutes;
    }

    /**
     * Whether the time lies in the part of the range on its own day: from its start until its
     * end, or until midnight for a range reaching past midnight.
     */
    public boolean matchesTimeRangeWithUntilBeforeMidnight(Calendar cal) {
        int now = minutesOfDay(cal);
        // For 22:00 to 02:00 (1320 to 120), 23:00 (1380) matches here, and 01:00 (60) matches only
        // matchesTimeRangeAfterMidnight.
        return now >= fromMinutes && (reachesPastMidnight() || now < toMinutes);
    }

    /**
     * Whether the time lies in the part after midnight of a range reaching past midnight.
     */
    public boolean matchesTimeRangeAfterMidnight(Calendar cal) {
        // A range ending on its own day never matches here.
        return reachesPastMidnight() && minutesOfDay(cal) < toMinutes;
    }
}
