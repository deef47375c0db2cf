package de.welletix.bahnhoflive;

import android.location.Location;

import com.android.volley.RequestQueue;

import de.welletix.bahnhoflive.requests.stationInfo.StationLookupRequest;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

/**
 * Queues the app's requests on the shared Volley queue.
 */
public class RestHelper {

    private static RestHelper instance;

    public static RestHelper getInstance() {
        if (instance == null) {
            instance = new RestHelper();
        }
        return instance;
    }

    public static RequestQueue getQueue() {
        return BahnhofVolley.getRequestQueue();
    }

    public static void cancelWithTag(Object tag) {
        getQueue().cancelAll(tag);
    }

    /**
     * Stations whose name matches the query; with no query, the stations nearest to the location.
     * The payload is a List of Station.
     */
    public void requestLocationSuggestions(String query, Location location, RestListener listener) {
        getQueue().add(new StationLookupRequest(query, location, listener));
    }

    public void queueDefaultStationsRequest(RestListener listener) {
        getQueue().add(new StationLookupRequest(null, null, listener));
    }
}
