package de.welletix.bahnhoflive;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.welletix.bahnhoflive.bahnpark.BahnparkOccupancyRequest;
import de.welletix.bahnhoflive.bahnpark.BahnparkSite;
import de.welletix.bahnhoflive.requests.stationInfo.StationLookupRequest;
import de.welletix.bahnhoflive.wagenstand.WagenstandAvailabilityRequest;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

/**
 * Queues the app's requests on the shared Volley queue.
 */
public class RestHelper {

    /**
     * Created on first use. The instance holds no state, because every request goes to the shared
     * queue.
     */
    private static RestHelper instance;

    public static RestHelper getInstance() {
        if (instance == null) {
            instance = new RestHelper();
        }
        return instance;
    }

    /**
     * Every method here adds to this one queue. A tag cancelled through cancelWithTag is therefore
     * cancelled for all of them.
     */
    public static RequestQueue getQueue() {
        return BahnhofVolley.getRequestQueue();
    }

    /**
     * Cancels every queued or running request that carries this tag, whichever method queued it.
     */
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
        // The same lookup as requestLocationSuggestions, but with neither a query nor a location.
        getQueue().add(new StationLookupRequest(null, null, listener));
    }

    /**
     * Loads the image into the view through the app's image loader; when it cannot be had, the
     * view is hidden if asked to.
     */
    public void requestImage(String url, final ImageView target, final boolean hideOnError) {
        BahnhofVolley.getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's image loader can answer at once with no bitmap yet. Only a loaded
                // bitmap replaces what the view shows.
                if (response.getBitmap() != null) {
                    target.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Without hideOnError the view keeps whatever image it had.
                if (hideOnError) {
                    target.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The occupancy of the parking site, stored on the site and delivered as its payload.
     */
    public void queueBahnparkOccupancy(String parkraumId, BahnparkSite site, RestListener listener) {
        getQueue().add(new BahnparkOccupancyRequest(parkraumId, site, listener));
    }

    /**
     * Whether the formation service has a formation for the train the parameters name.
     */
    public void requestWagenstandAvailability(String stationCode, Map<String, Object> params,
                                              WagenstandAvailabilityRequest.WagenstandAvailabilityReponseListener listener) {
        // This request takes the listener first, unlike the other requests built here.
        getQueue().add(new WagenstandAvailabilityRequest(listener, stationCode, params));
    }
}
