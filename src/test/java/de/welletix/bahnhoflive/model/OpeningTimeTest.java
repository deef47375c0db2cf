/*
 * Checks OpeningTime.matchesDate for a range that runs past midnight: a Friday range from 18:00 to
 * 02:00 must match Friday evening and early Saturday, but not early Friday, Friday before 18:00,
 * Saturday after 02:00 or Thursday night.
 */
package de.welletix.bahnhoflive.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class OpeningTimeTest {

    private static Calendar at(int dayOfWeek, int hour) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        // The minute is fixed at 30, so each check falls inside its hour: SATURDAY with hour 1
        // means 01:30.
        cal.set(2026, Calendar.DECEMBER, 7, hour, 30);
        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return cal;
    }

    @Test
    public void aRangePastMidnightKeepsOpenIntoTheNextDayOnly() throws Exception {
        OpeningTime fridayNight = OpeningTime.fromJSON(new JSONObject("{\"monday\":false,\"tuesday\":false,"
                + "\"wednesday\":false,\"thursday\":false,\"friday\":true,\"saturday\":false,\"sunday\":false,"
                + "\"timeRanges\":[{\"from\":\"18:00\",\"to\":\"02:00\"}]}"));

        assertTrue(fridayNight.matchesDate(at(Calendar.FRIDAY, 23)));
        assertTrue(fridayNight.matchesDate(at(Calendar.SATURDAY, 1)));
        assertFalse(fridayNight.matchesDate(at(Calendar.SATURDAY, 3)));
        assertFalse(fridayNight.matchesDate(at(Calendar.FRIDAY, 1)));
        assertFalse(fridayNight.matchesDate(at(Calendar.FRIDAY, 17)));
        assertFalse(fridayNight.matchesDate(at(Calendar.THURSDAY, 23)));
    }
}
