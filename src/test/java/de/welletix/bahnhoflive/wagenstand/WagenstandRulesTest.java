/*
 * Unit tests of the formation query parameters and of the app's own JSON form for formations. A
 * train number replaces platform and time. Without one, the request carries the time, the platform
 * unless it is "-", and a sixty-minute window each way. Formations read from the served JSON must
 * survive toJSONArray followed by wagenstandFromSimplifiedJSON.
 */
package de.welletix.bahnhoflive.wagenstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

public class WagenstandRulesTest {

    @Test
    public void aTrainNumberIsSearchedAloneElsePlatformAndTimeWithAnHourEachWay() {
        Map<String, Object> byNumber = WagenstandRequest.buildRequestParameters("12:00", "7", null, "578");
        // Even though a time and a platform are passed, a train number yields a map holding only
        // trainNumber.
        assertEquals(Map.of("trainNumber", "578"), byNumber);

        Map<String, Object> byPlatform = WagenstandRequest.buildRequestParameters("12:00", "7", null, null);
        assertEquals("12:00", byPlatform.get("time"));
        assertEquals("7", byPlatform.get("platform"));
        // The window values are the strings "60", not numbers, since Map.equals compares them with
        // equals.
        assertEquals(Map.of("before", "60", "after", "60"), byPlatform.get("timeOffset"));
        assertFalse(WagenstandRequest.buildRequestParameters("12:00", "-", null, null).containsKey("platform"));
    }

    @Test
    public void theAppsOwnFormKeepsTheFormations() throws Exception {
        List<Wagenstand> served = Wagenstand.fromJSONArray(new JSONArray("[{\"platform\":\"7\",\"time\":\"15:10\",\"subtrains\":["
                + "{\"trainType\":\"ICE\",\"trainNumber\":\"530\",\"destination\":{\"destinationName\":\"Hamburg Hbf\"},"
                + "\"waggons\":[{\"waggonNumber\":\"1\",\"type\":\"1. Klasse\",\"sections\":[\"A\",\"B\"]}]},"
                + "{\"trainType\":\"ICE\",\"trainNumber\":\"1530\",\"destination\":{\"destinationName\":\"Berlin Hbf\"},"
                + "\"waggons\":[{\"waggonNumber\":\"21\",\"type\":\"2. Klasse\",\"sections\":[\"E\"]}]}]}]"));

        List<Wagenstand> again = Wagenstand.wagenstandFromSimplifiedJSON(Wagenstand.toJSONArray(served), "");
        // Comparing both serialized forms checks that the round trip keeps all that the JSON form
        // holds.
        assertEquals(Wagenstand.toJSONArray(served).toString(), Wagenstand.toJSONArray(again).toString());
        // Both subtrain numbers are kept in order, and sections are joined into one string with
        // "|". The waggons of all subtrains form one list, so the second waggon is number 21 of
        // train 1530.
        assertEquals(List.of("530", "1530"), again.get(0).getTrainNumbers());
        assertEquals("A|B", again.get(0).getWaggons().get(0).getSections());
        assertEquals("21", again.get(0).getWaggons().get(1).getNumber());
    }
}
